// Replacement for the base module's data permission helpers: a grid cell read back into a permission cell.
package kd.epm.epbs.business.permission.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.epbs.business.permission.bean.PermMemberBean;

public final class DataRoleUtils {
    public static final Log LOG = LogFactory.getLog(DataRoleUtils.class);
    /** The fields of column i of the grid are these prefixes followed by "dim" and i. */
    public static final String NAME = "number_";
    public static final String MEMBER_ID = "memberid_";
    public static final String MEMBER_NUMBER = "membernumber_";
    public static final String ENTITY = "entity_";
    public static final String RANGE = "range_";
    public static final String VIEW_NAME = "viewname_";

    private DataRoleUtils() {
    }

    /** The cell of column index of a grid row; an empty cell for no row. */
    public static PermMemberBean transformMemberBean(DynamicObject row, int index) {
        PermMemberBean bean = new PermMemberBean();
        if (row != null) {
            String dim = "dim" + index;
            bean.setName(row.getString(NAME + dim));
            bean.setMemberid(row.getString(MEMBER_ID + dim));
            bean.setDimnumber(row.getString(MEMBER_NUMBER + dim));
            bean.setEntityNumber(row.getString(ENTITY + dim));
            bean.setScope(row.getInt(RANGE + dim));
            bean.setViewName(row.getString(VIEW_NAME + dim));
        }
        return bean;
    }
}
