// Stand-in for the host platform's field layout metadata.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp {
    public void setShowTitle(boolean showTitle) {
        properties.put("showTitle", showTitle);
    }

    public void setFieldBackColor(String color) {
        properties.put("fieldBackColor", color);
    }
}
