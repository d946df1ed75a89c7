// Replacement for the base module's dynamic page area: the elements shown in one panel.
package kd.epm.epbs.business.page.model;

import java.util.ArrayList;
import java.util.List;

public class Area {
    private final String sign;
    private final List<Element> elements = new ArrayList<>();

    public Area(String sign) {
        this.sign = sign;
    }

    /** The key of the panel. */
    public String getSign() {
        return sign;
    }

    public void addElement(Element element) {
        elements.add(element);
    }

    public List<Element> getElementListList() {
        return elements;
    }
}
