// Replacement for the base module's pop-up window plug-in: the OK button runs clickBtnOk, cancel closes.
package kd.epm.epbs.formplugin;

import java.util.EventObject;

import kd.bos.form.control.Control;

public abstract class AbstractStandardPopWindowPlugin extends AbstractBaseFormPlugin {
    protected static final String BTN_OK = "btnok";
    protected static final String BTN_CANCEL = "btncancel";

    @Override
    public void registerListener(EventObject e) {
        addClickListeners(BTN_OK, BTN_CANCEL);
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if (BTN_OK.equals(key)) {
            clickBtnOk();
        } else if (BTN_CANCEL.equals(key)) {
            getView().close();
        }
    }

    protected void clickBtnOk() {
    }
}
