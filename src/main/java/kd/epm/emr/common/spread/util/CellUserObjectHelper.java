package kd.epm.emr.common.spread.util;

import kd.epm.emr.common.spread.sheet.Cell;

/** The user objects a cell carries, under their keys. */
public class CellUserObjectHelper {
    private static final String LOCK = "lock";
    private static final String RELATION_DATA_ID = "rdid";

    public static boolean isLock(Cell cell) {
        return Boolean.TRUE.equals(cell.getUserObject(LOCK));
    }

    public static void setLock(Cell cell, Boolean lock) {
        // False and null both remove the key, so only TRUE is ever stored.
        cell.setUserObject(LOCK, Boolean.TRUE.equals(lock) ? Boolean.TRUE : null);
    }

    /** The id of the relation-model row that a relation area's row shows. */
    public static Long getAutoFloatRelationDataId(Cell cell) {
        Object id = cell.getUserObject(RELATION_DATA_ID);
        // The id is read through its text, so a stored Long, or a number or string read back from
        // JSON, gives the same id.
        return id == null ? null : Long.valueOf(id.toString());
    }

    public static void setAutoFloatRelationDataId(Cell cell, Long id) {
        cell.setUserObject(RELATION_DATA_ID, id);
    }
}
