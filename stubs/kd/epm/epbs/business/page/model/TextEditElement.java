// Replacement for the base module's text field element of a dynamic page (clicked to pick members).
package kd.epm.epbs.business.page.model;

import java.util.Map;

public class TextEditElement extends Element {
    private int fieldStyle;
    private int editStyle = 1;

    public TextEditElement(String name, String sign, String entity) {
        super(name, sign, entity);
    }

    public void setFieldStyle(int fieldStyle) {
        this.fieldStyle = fieldStyle;
    }

    /** 0: read only text, 1: editable. */
    public void setEditStyle(int editStyle) {
        this.editStyle = editStyle;
    }

    @Override
    public String getControlType() {
        return "TextEdit";
    }

    @Override
    public Map<String, Object> toMetadata() {
        Map<String, Object> meta = super.toMetadata();
        meta.put("fieldStyle", fieldStyle);
        meta.put("editStyle", editStyle);
        return meta;
    }
}
