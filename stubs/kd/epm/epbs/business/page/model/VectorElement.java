// Replacement for the base module's icon button element of a dynamic page.
package kd.epm.epbs.business.page.model;

import java.util.Map;

import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.control.VectorAp;

public class VectorElement extends Element {
    private final String fontClass;

    public VectorElement(String key, String fontClass) {
        super(null, key, null);
        this.fontClass = fontClass;
    }

    @Override
    public String getControlType() {
        return "Button";
    }

    @Override
    protected ControlAp newAp() {
        return new VectorAp();
    }

    @Override
    public Map<String, Object> toMetadata() {
        Map<String, Object> meta = super.toMetadata();
        meta.put("fontClass", fontClass);
        return meta;
    }
}
