// Replacement for the base module's relation data row: field values with the row id, and for a save the sheet row index and whether it is deleted.
package kd.epm.epbs.business.relation.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.epbs.business.relation.IRdQueryService;
import kd.epm.epbs.common.util.IDUtils;

public class RdRow {
    private final Map<String, Object> values;
    private final int index;
    private final boolean delete;
    private Long pkId;

    private RdRow(Map<String, Object> values, Long pkId, int index, boolean delete) {
        this.values = values;
        this.pkId = pkId;
        this.index = index;
        this.delete = delete;
    }

    /** A row to insert or, with the id field among the values, to update; index is its sheet row. */
    public static RdRow buildRow(Map<String, Object> values, int index) {
        return new RdRow(values, IDUtils.toLong(values.get(IRdQueryService.ID_FIELD)), index, false);
    }

    /** A row to delete, shown at the sheet row index. */
    public static RdRow buildRow(Long id, int index) {
        return new RdRow(new LinkedHashMap<>(), id, index, true);
    }

    /** A row to delete that is no longer shown. */
    public static RdRow buildRow(Long id) {
        return buildRow(id, -1);
    }

    /** A stored row with the selected fields. */
    public static RdRow fromStored(DynamicObject stored, List<String> selects) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (String field : selects) {
            values.put(field, stored.get(field));
        }
        return new RdRow(values, (Long) stored.getPkValue(), -1, false);
    }

    public Long getPkId() {
        return pkId;
    }

    public void setPkId(Long pkId) {
        this.pkId = pkId;
    }

    public boolean isDelete() {
        return delete;
    }

    public int getIndex() {
        return index;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public String getString(String field) {
        Object v = values.get(field);
        return v == null ? null : v.toString();
    }

    /** The value as stored: a number, a text or a date, by the field's type. */
    public Object getValueByType(String field) {
        return values.get(field);
    }
}
