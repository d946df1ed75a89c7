// Stand-in for the host platform's control: a keyed part of a view that fires its listeners.
package kd.bos.form.control;

import kd.bos.host.FormHost;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

public class Control {
    private String key;
    private IFormView view;
    private final List<ClickListener> clickListeners = new ArrayList<>();
    private final List<ItemClickListener> itemClickListeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void addClickListener(ClickListener listener) {
        if (!clickListeners.contains(listener)) {
            clickListeners.add(listener);
        }
    }

    public void addItemClickListener(ItemClickListener listener) {
        if (!itemClickListeners.contains(listener)) {
            itemClickListeners.add(listener);
        }
    }

    /** A user's click: beforeClick to every listener (any may cancel), then click. */
    public void click() {
        FormHost.request(view, () -> {
            BeforeClickEvent before = new BeforeClickEvent(this);
            for (ClickListener l : new ArrayList<>(clickListeners)) {
                l.beforeClick(before);
            }
            if (!before.isCancel()) {
                for (ClickListener l : new ArrayList<>(clickListeners)) {
                    l.click(new EventObject(this));
                }
            }
        });
    }

    /** A user's click on an item of this toolbar: beforeItemClick (any may cancel), then itemClick. */
    public void itemClick(String itemKey, String operationKey) {
        FormHost.request(view, () -> {
            BeforeItemClickEvent before = new BeforeItemClickEvent(this, itemKey, operationKey);
            for (ItemClickListener l : new ArrayList<>(itemClickListeners)) {
                l.beforeItemClick(before);
            }
            if (!before.isCancel()) {
                for (ItemClickListener l : new ArrayList<>(itemClickListeners)) {
                    l.itemClick(new ItemClickEvent(this, itemKey, operationKey));
                }
            }
        });
    }

    /** Forgets every listener: a new request registers its own (see FormView.nextRequest). */
    public void clearListeners() {
        clickListeners.clear();
        itemClickListeners.clear();
    }
}
