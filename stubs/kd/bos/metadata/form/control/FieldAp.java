// Stand-in for the host platform's field layout metadata.
package kd.bos.metadata.form.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp {
    public void setShowTitle(boolean showTitle) {
        properties.put("showTitle", showTitle);
    }

    public void setFieldBackColor(String color) {
        properties.put("fieldBackColor", color);
    }

    public void setQuickAddNew(boolean quickAddNew) {
        properties.put("quickAddNew", quickAddNew);
    }

    /** The field tells the server of each change as it is made. */
    public void setFireUpdEvt(boolean fireUpdEvt) {
        properties.put("fireUpdEvt", fireUpdEvt);
    }

    public void setFieldTextAlign(String align) {
        properties.put("fieldTextAlign", align);
    }

    public void setAlignSelf(String align) {
        properties.put("alignSelf", align);
    }

    public void setLabelWidth(LocaleString width) {
        properties.put("labelWidth", width.getLocaleValue());
    }

    public void setFieldFontSize(int size) {
        properties.put("fieldFontSize", size);
    }

    /** "h": the label beside the field. */
    public void setLabelDirection(String direction) {
        properties.put("labelDirection", direction);
    }
}
