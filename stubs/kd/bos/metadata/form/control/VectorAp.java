// Stand-in for the host platform's icon button layout metadata.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class VectorAp extends ControlAp {
    public void setForeColor(String color) {
        properties.put("foreColor", color);
    }
}
