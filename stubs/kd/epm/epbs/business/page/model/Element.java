// Replacement for the base module's dynamic page element: one field a page adds to a panel at run time.
package kd.epm.epbs.business.page.model;

import java.util.Map;
import java.util.function.Consumer;

import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.control.FieldAp;

public class Element {
    private final String name;
    private final String sign;
    private final String entity;
    private String lock;
    private Consumer<ControlAp> customStyle;

    public Element(String name, String sign, String entity) {
        this.name = name;
        this.sign = sign;
        this.entity = entity;
    }

    /** The key of the field and of its control. */
    public String getSign() {
        return sign;
    }

    public String getEntity() {
        return entity;
    }

    /** The statuses ("new,edit,view") in which the field is locked. */
    public void setLock(String lock) {
        this.lock = lock;
    }

    public String getLock() {
        return lock;
    }

    public void setCustomStyle(Consumer<ControlAp> customStyle) {
        this.customStyle = customStyle;
    }

    /** The host control type of the field. */
    public String getControlType() {
        return "Control";
    }

    protected ControlAp newAp() {
        return new FieldAp();
    }

    /** The control metadata of the field: its layout after the custom style, type and caption. */
    public Map<String, Object> toMetadata() {
        ControlAp ap = newAp();
        if (customStyle != null) {
            customStyle.accept(ap);
        }
        Map<String, Object> meta = ap.createControl();
        meta.put("type", getControlType());
        meta.put("caption", name);
        meta.put("entity", entity);
        return meta;
    }
}
