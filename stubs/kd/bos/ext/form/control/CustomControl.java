// Stand-in for the host platform's custom (client-side) control: what the code sends to the client is recorded.
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

public class CustomControl extends Control {
    private final List<Object> sent = new ArrayList<>();

    /** Sends data to the client control; the client's answers come back as customEvent (FormView.fireCustomEvent). */
    public void setData(Object data) {
        sent.add(data);
    }

    /** The data sent to the client so far, in order. */
    public List<Object> getSentData() {
        return sent;
    }
}
