package kd.epm.emr.formplugin.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

class TemplateListTemplatesTest {
    @Test
    void templatesAreDeletedOnConfirmAndAVersionOpensInTheDesigner() {
        TemplateFixture data = new TemplateFixture();
        ListView list = (ListView) data.openList();
        for (String number : new String[]{"T1", "T2"}) {
            FormView designer = TemplateDesignFlowTest.newTemplate(list, number);
            TemplateDesignFlowTest.save(designer);
            designer.close();
        }
        assertEquals(2, list.getRows().size());
        Object t1 = list.getRows().get(0).getPkValue();
        Object t2 = list.getRows().get(1).getPkValue();

        list.select(t1);
        list.getControl("toolbarap").itemClick("btn_deltemplate", "");
        list.answerConfirm(MessageBoxResult.Yes);
        assertEquals("删除成功。", list.lastMessage("success"));
        assertEquals(1, list.getRows().size());

        list.select(t2);
        list.getControl("toolbarap").itemClick("btn_version", "");
        FormView versions = list.lastShownForm();
        assertEquals("emr_tplversionlist", versions.getFormShowParameter().getFormId());
        versions.returnDataToParent(t2);
        versions.close();
        FormView designer = list.lastShownForm();
        assertEquals("emr_templateprocess", designer.getFormShowParameter().getFormId());
        assertEquals("T2", ((TemplateProcessPlugin) designer.getPlugins().get(0)).getTemplateBaseInfo().getNumber());

        list.getControl("toolbarap").itemClick("btn_showhistory", "");
        assertTrue(list.isVisible("btn_hidehistory"));
    }
}
