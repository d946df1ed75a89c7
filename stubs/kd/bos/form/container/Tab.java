// Stand-in for the host platform's tab container: choosing a tab page fires its select listeners.
package kd.bos.form.container;

import kd.bos.host.FormHost;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Control {
    private final List<TabSelectListener> listeners = new ArrayList<>();

    public void addTabSelectListener(TabSelectListener listener) {
        listeners.add(listener);
    }

    /** A user's choice of the tab page of this key. */
    public void selectTab(String tabKey) {
        FormHost.request(getView(), () -> {
            TabSelectEvent event = new TabSelectEvent(this, tabKey);
            for (TabSelectListener l : new ArrayList<>(listeners)) {
                l.tabSelected(event);
            }
        });
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        listeners.clear();
    }
}
