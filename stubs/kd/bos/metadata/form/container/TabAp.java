// Stand-in for the host platform's tab container metadata: its pages, turned into the control's client metadata.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class TabAp {
    private String key;
    private LocaleString name;
    private int grow;
    private final List<TabPageAp> items = new ArrayList<>();

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setGrow(int grow) {
        this.grow = grow;
    }

    public List<TabPageAp> getItems() {
        return items;
    }

    /** {@code key, name, grow, items: [{key, name}]}. */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new HashMap<>();
        control.put("key", key);
        control.put("name", name == null ? null : name.toString());
        control.put("grow", grow);
        List<Map<String, Object>> pages = new ArrayList<>();
        for (TabPageAp page : items) {
            Map<String, Object> p = new HashMap<>();
            p.put("key", page.getKey());
            p.put("name", page.getName() == null ? null : page.getName().toString());
            pages.add(p);
        }
        control.put("items", pages);
        return control;
    }
}
