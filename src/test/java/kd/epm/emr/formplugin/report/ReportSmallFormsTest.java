/*
 * Covers three small report forms. The cell information viewer shows its text parameter, or a
 * default text meaning "no information" when the parameter is empty. The report scheme list's add
 * button opens emr_rptscheme in ADDNEW status with ReportSchemeEditPlugin when a model id
 * parameter is present, and otherwise shows a tip asking for a system to be chosen first.
 */
package kd.epm.emr.formplugin.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.CodeEdit;
import kd.bos.host.FormHost;
import kd.bos.mvc.form.FormView;
import kd.epm.emr.formplugin.report.scheme.ReportSchemeEditPlugin;

class ReportSmallFormsTest {
    private static FormView open(String formId, String key, Object value) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        // A null key opens the form with no custom parameter at all, which the no-model test
        // relies on.
        if (key != null) {
            parameter.setCustomParam(key, value);
        }
        return FormHost.open(parameter);
    }

    @Test
    void cellInfoViewerShowsItsTextOrTheDefault() {
        FormView given = open("epbs_crossdiminfo", "showmessage", "Account: Cash");
        assertEquals("Account: Cash", ((CodeEdit) given.getControl("showmessage")).getText());
        FormView empty = open("epbs_crossdiminfo", "showmessage", "");
        // An empty string counts as no text, so the viewer falls back to its default.
        assertEquals("无信息", ((CodeEdit) empty.getControl("showmessage")).getText());
    }

    @Test
    void schemeListAddOpensTheSchemeFormOfItsModel() {
        // The key is the literal text "KEY_MODEL_ID" with the value 42. No model row is stored, so
        // the add path is reached from the parameter alone.
        FormView list = open("emr_rptscheme_list", "KEY_MODEL_ID", 42L);
        // The click is a toolbar item event with item key btn_add and operation key "new".
        list.getControl("toolbar").itemClick("btn_add", "new");
        FormView scheme = list.lastShownForm();
        assertEquals("emr_rptscheme", scheme.getFormShowParameter().getFormId());
        assertEquals(OperationStatus.ADDNEW, scheme.getFormShowParameter().getStatus());
        // The class itself is compared, not its name.
        assertEquals(ReportSchemeEditPlugin.class, scheme.getPlugins().get(0).getClass());
    }

    @Test
    void schemeListAddWithNoModelShowsTheTip() {
        FormView list = open("emr_rptscheme_list", null, null);
        list.getControl("toolbar").itemClick("btn_add", "new");
        // Without a model id, no scheme form is shown and only the tip appears.
        assertNull(list.lastShownForm());
        assertEquals("请先选择体系。", list.lastMessage("tip"));
    }
}
