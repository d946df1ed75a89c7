// Stand-in for the host platform's search box: the text entered and who hears it.
package kd.bos.form.control;

import kd.bos.host.FormHost;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {
    private final List<SearchEnterListener> listeners = new ArrayList<>();
    private String searchKey;

    public void addEnterListener(SearchEnterListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public String getSearchKey() {
        return searchKey;
    }

    /** A user types this text and presses enter. */
    public void enter(String text) {
        FormHost.request(getView(), () -> {
            this.searchKey = text;
            for (SearchEnterListener l : new ArrayList<>(listeners)) {
                l.search(new SearchEnterEvent(this, text));
            }
        });
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        listeners.clear();
    }
}
