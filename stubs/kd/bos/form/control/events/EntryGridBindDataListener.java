// Stand-in for the host platform's entry grid data-bind listener (the stand-in binds no data to a client).
package kd.bos.form.control.events;

import java.util.EventObject;

public interface EntryGridBindDataListener {
    default void bindData(EventObject e) {
    }
}
