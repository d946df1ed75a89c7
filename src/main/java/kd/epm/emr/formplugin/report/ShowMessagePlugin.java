/*
 * Message dialog plugin that shows the text passed in the "showmessage" custom parameter inside a
 * code editor control.
 */
package kd.epm.emr.formplugin.report;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.CodeEdit;
import kd.epm.epbs.formplugin.AbstractBaseFormPlugin;

import org.apache.commons.lang3.StringUtils;

public class ShowMessagePlugin extends AbstractBaseFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Object param = this.getFormCustomParam(IReportConstant.SHOWMESSAGE_FP);
        String crossDimInfo = ResManager.loadKDString("无信息", "ShowMessagePlugin_0", IReportConstant.EPM_EPBS_FORMPLUGIN, new Object[] {});
        // A missing or empty parameter keeps the localized no-information text as the shown
        // default.
        if (param != null && StringUtils.isNotEmpty(param.toString())) {
            crossDimInfo = param.toString();
        }
        // The control key is the same as the parameter key.
        CodeEdit edit = (CodeEdit) this.getControl(IReportConstant.SHOWMESSAGE_FP);
        edit.setText(crossDimInfo);
    }


}
