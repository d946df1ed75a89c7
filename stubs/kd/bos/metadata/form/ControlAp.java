// Stand-in for the host platform's control layout metadata: what a dynamic control looks like, kept as properties.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class ControlAp {
    private Style style = new Style();
    protected final Map<String, Object> properties = new LinkedHashMap<>();

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public void setWidth(LocaleString width) {
        properties.put("width", width.getLocaleValue());
    }

    public void setHeight(LocaleString height) {
        properties.put("height", height.getLocaleValue());
    }

    public void setTextAlign(String align) {
        properties.put("textAlign", align);
    }

    public void setFontSize(int size) {
        properties.put("fontSize", size);
    }

    public void setFontWeight(String weight) {
        properties.put("fontWeight", weight);
    }

    /** The properties as the client gets them. */
    public Map<String, Object> createControl() {
        Map<String, Object> map = new LinkedHashMap<>(properties);
        map.put("margin", style.getMargin().toString());
        map.put("padding", style.getPadding().toString());
        return map;
    }
}
