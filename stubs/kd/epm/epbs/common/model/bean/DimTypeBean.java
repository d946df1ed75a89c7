// Replacement for the base module's dimension type bean (epbs_dimtype): its kind and the entity of its members.
package kd.epm.epbs.common.model.bean;

import kd.bos.dataentity.entity.DynamicObject;

public class DimTypeBean extends BaseBean {
    private static final long serialVersionUID = 1L;
    private final String type;
    private final String srcApp;
    private final String memberTreemodel;

    public DimTypeBean(DynamicObject row) {
        super(row);
        this.type = row.getString("type");
        this.srcApp = row.getString("srcapp");
        this.memberTreemodel = row.getString("membertreemodel");
    }

    public String getType() {
        return type;
    }

    public String getSrcApp() {
        return srcApp;
    }

    /** The entity that holds the members of dimensions of this type. */
    public String getMemberTreemodel() {
        return memberTreemodel;
    }
}
