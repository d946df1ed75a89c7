// Stand-in for the host platform's tab container layout metadata: its pages go into the control's client metadata.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.ControlAp;

public class TabAp extends ControlAp {
    private final List<TabPageAp> items = new ArrayList<>();

    public void setKey(String key) {
        properties.put("key", key);
    }

    public void setName(LocaleString name) {
        properties.put("name", name.getLocaleValue());
    }

    public void setGrow(int grow) {
        properties.put("grow", grow);
    }

    public List<TabPageAp> getItems() {
        return items;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        List<Map<String, Object>> pages = new ArrayList<>();
        items.forEach(page -> pages.add(page.createControl()));
        control.put("items", pages);
        return control;
    }
}
