// Replacement for the base module's member bean: one stored member of a dimension, in one view.
package kd.epm.epbs.common.model.bean;

import kd.bos.dataentity.entity.DynamicObject;

public class MemberBean extends BaseBean {
    private static final long serialVersionUID = 1L;
    private final Long viewId;
    private final Long parentId;
    private final String longNumber;
    private final String shortName;

    public MemberBean(DynamicObject row) {
        super(row);
        this.viewId = row.getLong("view_id");
        this.parentId = row.getLong("parent_id");
        this.longNumber = row.getString("longnumber");
        this.shortName = row.getString("simplename");
    }

    public Long getViewId() {
        return viewId;
    }

    public Long getParentId() {
        return parentId;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public String getShortName() {
        return shortName;
    }

    /** The member this one stands for in its base tree: members are kept once, so it is the member itself. */
    public MemberBean getBaseMemberBean() {
        return this;
    }
}
