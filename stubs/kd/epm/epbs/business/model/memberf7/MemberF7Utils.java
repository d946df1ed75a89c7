// Replacement for the base module's older member picker opener: the same picker as NewF7Utils.
package kd.epm.epbs.business.model.memberf7;

import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.epm.epbs.business.member.f7.NewF7Utils;
import kd.epm.epbs.business.model.f7.MemberF7Parameter;

public final class MemberF7Utils {
    private MemberF7Utils() {
    }

    public static void openF8(IFormView view, MemberF7Parameter parameter, CloseCallBack callBack) {
        NewF7Utils.openF8(view, parameter, callBack);
    }
}
