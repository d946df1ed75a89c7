// Replacement for the base module's member picker opener: opens the picker form through the host with its parameter.
package kd.epm.epbs.business.member.f7;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.epm.epbs.business.model.f7.MemberF7Parameter;
import kd.epm.epbs.common.util.ObjectSerialUtil;
import kd.epm.epbs.formplugin.member.f7.face.IMemberF7Parameter;

public final class NewF7Utils {
    private NewF7Utils() {
    }

    /** The show parameter of the picker for this parameter (checked and filled in from the model). */
    public static FormShowParameter newShowParameter(MemberF7Parameter parameter) {
        parameter.check();
        parameter.loadData();
        FormShowParameter show = new FormShowParameter();
        show.setFormId(parameter.getF7FormId());
        show.setCustomParam(IMemberF7Parameter.F7_PARAMETER, ObjectSerialUtil.toByteSerialized(parameter));
        show.getOpenStyle().setShowType(ShowType.Modal);
        show.setMultiSelect(parameter.isMultiSelect());
        return show;
    }

    /** Opens the picker; its result (a MultiF7Result, or a ListSelectedRow for a single choice) goes to the callback. */
    public static void openF7(IFormView view, MemberF7Parameter parameter, CloseCallBack callBack) {
        FormShowParameter show = newShowParameter(parameter);
        show.setCloseCallBack(callBack);
        view.showForm(show);
    }

    /** Opens the picker for one member or many, as the parameter says. */
    public static void openF8(IFormView view, MemberF7Parameter parameter, CloseCallBack callBack) {
        openF7(view, parameter, callBack);
    }

    /** Opens the picker for many members with its float settings shown. */
    public static void openF8Float(IFormView view, MemberF7Parameter parameter, CloseCallBack callBack) {
        parameter.setFloat(true);
        openF8(view, parameter, callBack);
    }

    /** A field's picker opens as the member picker (the event's show parameter becomes the picker's); the field takes its choice. */
    public static void openF7(BeforeF7SelectEvent evt, MemberF7Parameter parameter) {
        FormShowParameter picker = newShowParameter(parameter);
        FormShowParameter show = evt.getFormShowParameter();
        if (show == null) {
            evt.setFormShowParameter(picker);
            return;
        }
        show.setFormId(picker.getFormId());
        show.setCustomParam(IMemberF7Parameter.F7_PARAMETER, picker.getCustomParam(IMemberF7Parameter.F7_PARAMETER));
        show.setMultiSelect(picker.isMultiSelect());
    }

    /** A field's picker opens as the member picker; the callback hears the choice. */
    public static void openF7(BeforeF7SelectEvent evt, MemberF7Parameter parameter, CloseCallBack callBack) {
        FormShowParameter show = newShowParameter(parameter);
        evt.setCancel(true);
        show.setCloseCallBack(callBack);
        ((Control) evt.getSource()).getView().showForm(show);
    }
}
