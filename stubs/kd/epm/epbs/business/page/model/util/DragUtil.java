// Replacement for the base module's drag helper: the client may drag the page's fields into the drop panels and tells of a drop.
package kd.epm.epbs.business.page.model.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.epm.epbs.business.page.model.Area;
import kd.epm.epbs.business.page.model.Element;
import kd.epm.epbs.business.page.model.Page;

public final class DragUtil {
    /** Between the target and the dragged key in a drop message ("drop" custom event). */
    public static final String SEPARATOR = "#";

    private DragUtil() {
    }

    /** Turns on dragging of every field of the page; the panels of the set accept drops. */
    public static void allDrag(IFormView view, Page page, Set<String> dropPanels) {
        List<String> keys = new ArrayList<>();
        for (Area area : page.getAreaList()) {
            for (Element e : area.getElementListList()) {
                keys.add(e.getSign());
            }
        }
        view.getService(IClientViewProxy.class).invokeControlMethod(null, "allDrag", keys, dropPanels);
    }

    /** The drop message: the target (panel or field) and the dragged field. */
    public static String[] translateMessage(String message) {
        int at = message.indexOf(SEPARATOR);
        return new String[]{message.substring(0, at), message.substring(at + SEPARATOR.length())};
    }
}
