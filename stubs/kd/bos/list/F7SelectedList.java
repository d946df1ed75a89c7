// Stand-in for the host platform's selection list control: the items it shows; the user removes one (no remove-all reaches the stand-in).
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ValueTextItem;
import kd.bos.form.control.Control;
import kd.bos.list.events.F7SelectedListRemoveEvent;
import kd.bos.list.events.F7SelectedListRemoveListener;

public class F7SelectedList extends Control {
    private final List<ValueTextItem> items = new ArrayList<>();
    private final List<F7SelectedListRemoveListener> removeListeners = new ArrayList<>();
    private final List<F7SelectedListRemoveListener> removeAllListeners = new ArrayList<>();

    public void addItems(List<ValueTextItem> added) {
        items.addAll(added);
    }

    public void removeAllItems() {
        items.clear();
    }

    public void addF7SelectedListRemoveListener(F7SelectedListRemoveListener listener) {
        removeListeners.add(listener);
    }

    public void addF7SelectedListRemoveAllListener(F7SelectedListRemoveListener listener) {
        removeAllListeners.add(listener);
    }

    /** The user removes the item of this value. */
    public void remove(String value) {
        items.removeIf(i -> i.getValue().equals(value));
        for (F7SelectedListRemoveListener l : new ArrayList<>(removeListeners)) {
            l.RemoveClick(new F7SelectedListRemoveEvent(this, value));
        }
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        removeListeners.clear();
        removeAllListeners.clear();
    }
}
