// Stand-in for the host platform's list plug-in events.
package kd.bos.list;

import kd.bos.form.events.SetFilterEvent;

public interface IListPlugin {
    default void setFilter(SetFilterEvent e) {
    }
}
