/*
 * Drives the template list form end to end. Each test opens a list over a TemplateFixture, saves
 * templates through the designer steps of TemplateDesignFlowTest, then clicks toolbar items and
 * checks the forms and messages that follow. The first test deletes a confirmed selection, follows
 * a version list's returned value into the designer and shows history. The second opens the same
 * form in report mode and checks that a double click opens the report of that row.
 */
package kd.epm.emr.formplugin.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.FormHost;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

class TemplateListTemplatesTest {
    @Test
    void templatesAreDeletedOnConfirmAndAVersionOpensInTheDesigner() {
        TemplateFixture data = new TemplateFixture();
        ListView list = (ListView) data.openList();
        saveTemplates(list, "T1", "T2");
        assertEquals(2, list.getRows().size());
        // Rows 0 and 1 are taken as T1 and T2 in save order; the designer check below relies on
        // row 1 being T2.
        Object t1 = list.getRows().get(0).getPkValue();
        Object t2 = list.getRows().get(1).getPkValue();

        list.select(t1);
        list.getControl("toolbarap").itemClick("btn_deltemplate", "");
        // The delete only asks first, so nothing is gone until the confirm box is answered Yes;
        // the message and row count are checked after that.
        list.answerConfirm(MessageBoxResult.Yes);
        assertEquals("删除成功。", list.lastMessage("success"));
        assertEquals(1, list.getRows().size());

        list.select(t2);
        list.getControl("toolbarap").itemClick("btn_version", "");
        // The version list is read as the newest shown form right after the click.
        FormView versions = list.lastShownForm();
        assertEquals("emr_tplversionlist", versions.getFormShowParameter().getFormId());
        // Returning the id and closing the version list is what leads the list to open the
        // designer, which then becomes the newest shown form.
        versions.returnDataToParent(t2);
        versions.close();
        FormView designer = list.lastShownForm();
        assertEquals("emr_templateprocess", designer.getFormShowParameter().getFormId());
        // The designer's first plug-in is cast to TemplateProcessPlugin, so the order of its
        // plug-ins matters here.
        assertEquals("T2", ((TemplateProcessPlugin) designer.getPlugins().get(0)).getTemplateBaseInfo().getNumber());

        list.getControl("toolbarap").itemClick("btn_showhistory", "");
        assertTrue(list.isVisible("btn_hidehistory"));
    }

    @Test
    void fromAReportTheListOpensTheReportOfTheRowDoubleClicked() {
        TemplateFixture data = new TemplateFixture();
        ListView list = (ListView) data.openList();
        saveTemplates(list, "T1", "T2");
        // A second list over the same model, opened straight from a show parameter; fromReport
        // switches it to the report buttons checked below.
        FormShowParameter p = new FormShowParameter();
        p.setFormId("emr_templatelist");
        p.setCustomParam("KEY_MODEL_ID", data.ids.get("model"));
        p.setCustomParam("fromReport", true);
        ListView reports = (ListView) FormHost.open(p);
        assertTrue(reports.isVisible("btn_openreport") && !reports.isVisible("btn_addtemplate"));
        Object t2 = reports.getRows().get(1).getPkValue();
        reports.doubleClickRow(t2);
        FormView report = reports.lastShownForm();
        assertEquals("emr_reportprocess", report.getFormShowParameter().getFormId());
        assertEquals(t2, report.getFormShowParameter().getCustomParam("KEY_TEMPLATE_ID"));
    }

    /**
     * Each designer is saved and closed before the next number is made.
     */
    private static void saveTemplates(FormView list, String... numbers) {
        for (String number : numbers) {
            FormView designer = TemplateDesignFlowTest.newTemplate(list, number);
            TemplateDesignFlowTest.save(designer);
            designer.close();
        }
    }
}
