// Replacement for the base module's property bean (emr_propertydefined) with its values.
package kd.epm.epbs.common.model.bean;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class PropBean extends BaseBean {
    private static final long serialVersionUID = 1L;
    private final Map<String, PropValueBean> values = new LinkedHashMap<>();

    public PropBean(DynamicObject row) {
        super(row);
    }

    public void addPropValue(PropValueBean value) {
        values.put(value.getNumber(), value);
    }

    /** The value of this number, or null. */
    public PropValueBean getPropValue(String number) {
        return values.get(number);
    }
}
