// Replacement for the base module's dimension view bean (epbs_dimensionview).
package kd.epm.epbs.common.model.bean;

import kd.bos.dataentity.entity.DynamicObject;

public class ViewBean extends BaseBean {
    private static final long serialVersionUID = 1L;
    private final Long dimensionId;

    public ViewBean(DynamicObject row) {
        super(row);
        this.dimensionId = row.getLong("dimension_id");
    }

    public Long getDimensionId() {
        return dimensionId;
    }
}
