// Replacement for the base module's property value bean (emr_propertydefinedvalue).
package kd.epm.epbs.common.model.bean;

import kd.bos.dataentity.entity.DynamicObject;

public class PropValueBean extends BaseBean {
    private static final long serialVersionUID = 1L;
    private final Long propId;

    public PropValueBean(DynamicObject row) {
        super(row);
        this.propId = row.getLong("propertyid_id");
    }

    public Long getPropId() {
        return propId;
    }
}
