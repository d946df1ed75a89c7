// Replacement for the base module's member-scope form base: a button opens the member picker, the chosen members go to the form.
package kd.epm.epbs.formplugin.model;

import java.util.EventObject;
import java.util.stream.Collectors;

import kd.bos.form.CloseCallBack;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.epm.epbs.business.member.f7.NewF7Utils;
import kd.epm.epbs.business.model.f7.MemberF7Parameter;
import kd.epm.epbs.common.member.f7.AbstractMemberF7Parameter;
import kd.epm.epbs.formplugin.AbstractBaseFormPlugin;
import kd.epm.epbs.formplugin.model.memberf7.bean.MultiF7Result;

public abstract class AbstractMemberScopeFormPlugin extends AbstractBaseFormPlugin {
    public static final String BTN_MEMBER = "btn_member";
    /** The chosen members as "memberId:viewId" pairs split by ";", and their names. */
    public static final String FIELD_MEMBERS = "members";
    public static final String FIELD_MEMBER_NAMES = "membernames";

    /** The picker's parameter; null when the picker may not open. */
    protected abstract AbstractMemberF7Parameter getMemberF7Paramter();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(BTN_MEMBER);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if (BTN_MEMBER.equals(((Control) evt.getSource()).getKey())) {
            AbstractMemberF7Parameter parameter = getMemberF7Paramter();
            if (parameter instanceof MemberF7Parameter) {
                NewF7Utils.openF8(getView(), (MemberF7Parameter) parameter, new CloseCallBack(this, BTN_MEMBER));
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        if (BTN_MEMBER.equals(e.getActionId()) && e.getReturnData() instanceof MultiF7Result) {
            MultiF7Result result = (MultiF7Result) e.getReturnData();
            getModel().setValue(FIELD_MEMBERS, result.getSelectedMemberList().stream()
                    .map(m -> m.getId() + ":" + m.getViewId()).collect(Collectors.joining(";")));
            getModel().setValue(FIELD_MEMBER_NAMES, result.toString());
        }
    }
}
