// Replacement for the base module's dynamic page: panels of fields added at run time, put on a view.
package kd.epm.epbs.business.page.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.property.BasedataProp;
import kd.bos.form.IFormView;

public class Page {
    private final List<Area> areas = new ArrayList<>();
    private boolean changeable;

    public void setChangeable(boolean changeable) {
        this.changeable = changeable;
    }

    public void addArea(Area area) {
        areas.add(area);
    }

    public List<Area> getAreaList() {
        return areas;
    }

    /**
     * Puts the fields on the view: each element becomes a control of its type in its panel (its
     * layout and lock in the control metadata); a panel's list of fields is replaced.
     */
    public void updatePage(IFormView view) {
        for (Area area : areas) {
            List<String> keys = new ArrayList<>();
            for (Element e : area.getElementListList()) {
                // A reference field is a field of the form's data: its value is a row of its entity.
                if (e instanceof BaseEditElement && view.getModel().getProperty(e.getSign()) == null) {
                    view.getModel().getDataEntityType().registerProperty(new BasedataProp(e.getSign(), e.getEntity()));
                }
                Map<String, Object> meta = e.toMetadata();
                meta.put("panel", area.getSign());
                view.updateControlMetadata(e.getSign(), meta);
                String lock = e.getLock();
                view.setEnable(lock == null || !lock.contains("edit"), e.getSign());
                keys.add(e.getSign());
            }
            view.updateControlMetadata(area.getSign(), Map.of("items", keys));
        }
    }
}
