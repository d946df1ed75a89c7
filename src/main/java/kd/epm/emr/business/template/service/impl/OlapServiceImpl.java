/*
 * Runs the report's cube reads and writes through OlapServiceHelper against the cube number of the
 * ReportContext given at construction. A keyed query comes back as a map from joined member
 * numbers to one measure's value. The two builder queries share one reading routine and differ
 * only in the result set they fill, one row per returned cell.
 */
package kd.epm.emr.business.template.service.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.olap.OlapServiceHelper;
import kd.bos.olap.common.CellSet;
import kd.bos.olap.dataSources.SaveCommandInfo;
import kd.bos.olap.dataSources.SelectCommandInfo;
import kd.epm.emr.business.template.ReportContext;
import kd.epm.emr.business.template.service.IOlapService;
import kd.epm.epbs.business.olap.SQLBuilder;
import kd.epm.epbs.business.olap.VerifyResult;
import kd.epm.epbs.business.olap.bean.IMDResultSet;
import kd.epm.epbs.business.olap.bean.MDResultSet;
import kd.epm.epbs.business.olap.bean.MDResultSetReader;
import kd.epm.epbs.business.olap.bean.Row;

public class OlapServiceImpl implements IOlapService {
    private final ReportContext context;

    public OlapServiceImpl(ReportContext context) {
        this.context = context;
    }

    @Override
    public VerifyResult saveData(SaveCommandInfo command, CellSet cells, boolean check, boolean log) {
        OlapServiceHelper.saveData(context.getCubeNum(), command, cells);
        return new VerifyResult();
    }

    @Override
    public Map<String, Object> queryData(SelectCommandInfo query) {
        Map<String, Object> result = new LinkedHashMap<>();
        // Only the first measure is read, so the query must name at least one; an empty measure
        // list throws.
        String measure = query.getMeasures().get(0);
        OlapServiceHelper.queryData(context.getCubeNum(), query).forEach(cell -> {
            List<String> key = new ArrayList<>();
            // Key parts follow the order of query.getDims(): dims [Entity, Account] and a cell at
            // E1, A1 give "E1|A1"; a later cell with the same key replaces the earlier value.
            query.getDims().forEach(dim -> key.add(cell.getKey().get(dim)));
            result.put(String.join("|", key), cell.getValue().get(measure));
        });
        return result;
    }

    @Override
    public IMDResultSet queryData(SQLBuilder sql, boolean withZero) {
        return read(sql, new MDResultSet());
    }

    @Override
    public IMDResultSet queryDataReader(SQLBuilder sql) {
        return read(sql, new MDResultSetReader());
    }

    /**
     * An MDResultSetReader is filled here as an MDResultSet; each Row gets the select fields, the
     * cell's members in that field order and the cell's whole measure map.
     */
    private static MDResultSet read(SQLBuilder sql, MDResultSet resultSet) {
        List<String> fields = sql.getSelectFields();
        OlapServiceHelper.queryData(sql.getCubeNumber(), sql.toSelectCommand()).forEach(cell -> {
            List<String> members = new ArrayList<>();
            fields.forEach(field -> members.add(cell.getKey().get(field)));
            resultSet.addRow(new Row(fields, members, cell.getValue()));
        });
        return resultSet;
    }
}
