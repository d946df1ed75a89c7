// Replacement for the base module's cube result row: a member per read field, and the values by measure.
package kd.epm.epbs.business.olap.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Row implements Serializable {
    private static final long serialVersionUID = 1L;
    private final List<String> fields;
    private final List<String> members;
    private final Map<String, Object> values;

    public Row(List<String> fields, List<String> members, Map<String, Object> values) {
        this.fields = fields;
        this.members = members;
        this.values = values;
    }

    /** The member of the dimension. */
    public String getString(String dim) {
        int index = getColIndex(dim);
        return index < 0 ? null : members.get(index);
    }

    public int getColIndex(String dim) {
        return fields.indexOf(dim);
    }

    public Object getValue(int index) {
        return members.get(index);
    }

    public Object getOriginalValue(String measure) {
        return values.get(measure);
    }
}
