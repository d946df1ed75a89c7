// Stand-in for the host platform's text field control: its caption and its visibility.
package kd.bos.form.field;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public class TextEdit extends Control {
    /** The caption shown beside the field. */
    public void setCaption(LocaleString caption) {
        getView().updateControlMetadata(getKey(), Map.of("caption", caption.getLocaleValue()));
    }

    /** Shows or hides the field (the first argument names a row of an entry; null: the field itself). */
    public void setVisible(String rowKey, boolean visible) {
        getView().setVisible(visible, getKey());
    }
}
