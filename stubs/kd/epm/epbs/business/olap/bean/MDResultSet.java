// Replacement for the base module's cube result set: its rows, read one after another.
package kd.epm.epbs.business.olap.bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.epm.epbs.business.olap.SQLBuilder;

public class MDResultSet implements IMDResultSet {
    private final List<Row> rows = new ArrayList<>();
    private int cursor = -1;

    public void addRow(Row row) {
        rows.add(row);
    }

    public boolean next() {
        return ++cursor < rows.size();
    }

    public Row getRow() {
        return rows.get(cursor);
    }

    public int getCount() {
        return rows.size();
    }

    @Override
    public void makeup(SQLBuilder sql, List<String> rowColDims) {
        List<String> fields = sql.getSelectFields();
        List<List<String>> combinations = new ArrayList<>();
        combinations.add(new ArrayList<>());
        for (String field : fields) {
            List<String> members = sql.getFilters().getOrDefault(field, Collections.emptyList());
            List<List<String>> next = new ArrayList<>();
            for (List<String> combination : combinations) {
                for (String member : members) {
                    List<String> longer = new ArrayList<>(combination);
                    longer.add(member);
                    next.add(longer);
                }
            }
            combinations = next;
        }
        combinations.forEach(members -> rows.add(new Row(fields, members, Collections.emptyMap())));
    }
}
