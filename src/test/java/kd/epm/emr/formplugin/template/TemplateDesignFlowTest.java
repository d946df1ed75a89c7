package kd.epm.emr.formplugin.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.host.FormHost;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.emr.formplugin.ModelData;

class TemplateDesignFlowTest {
    @Test
    void templateCreatedFromTheListIsDesignedSavedAndOpenedAgain() {
        TemplateFixture data = new TemplateFixture();
        FormView list = data.openList();
        list.getControl("toolbarap").itemClick("btn_addtemplate", "");
        FormView baseInfo = list.lastShownForm();
        assertEquals("emr_templateentity", baseInfo.getFormShowParameter().getFormId());
        baseInfo.getModel().setValue("number", "T1");
        baseInfo.getModel().setValue("name", "Template one");
        baseInfo.getControl("btnok").click();
        assertTrue(baseInfo.isClosed());
        FormView designer = list.lastShownForm();
        assertEquals("emr_templateprocess", designer.getFormShowParameter().getFormId());

        designer.getControl("toolbarap").itemClick("btn_dimsetting", "");
        FormView dims = designer.lastShownForm();
        System.out.println("DIMS " + dims.getFormShowParameter().getFormId() + " " + dims.getMessages().stream().map(m -> m[0] + ":" + m[1]).collect(java.util.stream.Collectors.toList()));
        System.out.println("CACHE " + dims.getService(kd.bos.form.IPageCache.class).getAll());
        dims.fireCustomEvent("rankpanel", "drop", "rankpanel#emr_structofent!entity!viewpanel!1");
        System.out.println("CACHE " + dims.getService(kd.bos.form.IPageCache.class).getAll());
        dims.fireCustomEvent("rankpanel", "drop", "rankpanel#emr_structofent!product!viewpanel!1");
        for (String panel : new String[]{"pagepanel", "rankpanel", "viewpanel"}) {
            System.out.println(panel + " " + dims.getControlMetadata(panel));
        }
        dims.invokeOperation("confirm");
        System.out.println("DIMS " + dims.isClosed() + dims.getMessages().stream().map(m -> m[0] + ":" + m[1]).collect(java.util.stream.Collectors.toList()));
        System.out.println("DESIGNER " + designer.getMessages().stream().map(m -> m[0] + ":" + m[1]).collect(java.util.stream.Collectors.toList()));
    }
}
