// Replacement for the base module's model bean: one stored model (epbs_model).
package kd.epm.epbs.common.bean;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.epbs.common.model.bean.BaseBean;

public class ModelBean extends BaseBean {
    private static final long serialVersionUID = 1L;
    private final String srcAppNum;

    public ModelBean(DynamicObject row) {
        super(row);
        this.srcAppNum = row.getString("srcappnum");
    }

    public String getSrcAppNum() {
        return srcAppNum;
    }
}
