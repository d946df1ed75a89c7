package kd.epm.emr.formplugin.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.spread.Spread;
import kd.bos.form.spread.SpreadPostDataInfo;
import kd.bos.host.FormHost;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.emr.business.template.TemplateModelJSONUtil;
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

        select(designer, "spreadap", 1, 1, 2, 2);
        designer.getControl("toolbarap").itemClick("btn_areasetting", "");
        FormView area = designer.lastShownForm();
        System.out.println("AREA " + area.getFormShowParameter().getFormId() + " " + area.getModel().getValue("area") + designer.getMessages().stream().map(m -> m[0] + ":" + m[1]).collect(java.util.stream.Collectors.toList()));
        area.getControl("toolbarap").itemClick("btn_confirm", "");
        System.out.println("AREA closed " + area.isClosed() + designer.getMessages().stream().map(m -> m[0] + ":" + m[1]).collect(java.util.stream.Collectors.toList()));
        System.out.println("CALLS " + lastCall(designer, "spreadap", "getSpreadJson"));
        reply(designer, "showAreaSetting", (String) lastCall(designer, "spreadap", "rebuildSpread")[2]);
        System.out.println("AFTER " + designer.getMessages().stream().map(m -> m[0] + ":" + m[1]).collect(java.util.stream.Collectors.toList()));
        System.out.println("rowdimpanel " + designer.getControlMetadata("rowdimpanel") + " coldimpanel " + designer.getControlMetadata("coldimpanel"));

        pickHeader(designer, "rowspreadap", 1, 0, data.ids.get("E1"));
        pickHeader(designer, "rowspreadap", 2, 0, data.ids.get("E2"));
        pickHeader(designer, "colspreadap", 0, 1, data.ids.get("P1"));
        pickHeader(designer, "colspreadap", 0, 2, data.ids.get("P2"));
        System.out.println("HEADERS " + designer.getMessages().stream().map(m -> m[0] + ":" + m[1]).collect(java.util.stream.Collectors.toList()));
        designer.getControl("toolbarap").itemClick("btn_save", "");
        reply(designer, "saveSpreadJson", (String) lastCall(designer, "spreadap", "rebuildSpread")[2]);
        System.out.println("SAVE " + designer.getMessages().stream().map(m -> m[0] + ":" + m[1]).collect(java.util.stream.Collectors.toList()));
        String saved = TemplateModelJSONUtil.toJsonSheetManager(((TemplateProcessPlugin) designer.getPlugins().get(0)).getSheetManager());
        designer.close();
        System.out.println("CLOSE " + designer.isClosed() + " " + ((ListView) list).getRows().size());
        Object id = ((ListView) list).getRows().get(0).getPkValue();
        ((ListView) list).clickHyperLink("number", id);
        FormView reopened = list.lastShownForm();
        System.out.println("REOPEN " + reopened.getFormShowParameter().getFormId() + reopened.getMessages().stream().map(m -> m[0] + ":" + m[1]).collect(java.util.stream.Collectors.toList()));
        TemplateProcessPlugin plugin = (TemplateProcessPlugin) reopened.getPlugins().get(0);
        assertEquals(saved, TemplateModelJSONUtil.toJsonSheetManager(plugin.getSheetManager()));
        assertEquals(List.of("Entity", "Product"), plugin.getTemplateModel().getRowcolDims());
    }

    /** The user selects these cells of a spread. */
    static void select(FormView view, String spread, int r1, int c1, int r2, int c2) {
        SpreadPostDataInfo data = new SpreadPostDataInfo();
        data.setSelRows(range(r1, r2));
        data.setSelCols(range(c1, c2));
        ((Spread) view.getControl(spread)).fireClientEvent("selectedSpread", data);
    }

    private static List<Integer> range(int from, int to) {
        List<Integer> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(i);
        }
        return list;
    }

    /** The user clicks a header cell of the row or column spread and picks a member. */
    static void pickHeader(FormView designer, String spread, int r, int c, long member) {
        SpreadPostDataInfo post = new SpreadPostDataInfo();
        LinkedHashMap<String, Object> cell = new LinkedHashMap<>();
        cell.put("r", r);
        cell.put("c", c);
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("cell", cell);
        post.setInvokeParams(params);
        ((Spread) designer.getControl(spread)).fireClientEvent("f7Click", post);
        FormView picker = designer.lastShownForm();
        ModelData.choose(picker, member);
        picker.getControl("btn_sure").click();
    }

    /** The client answers a request tagged with a plug-in method, with this data. */
    static void reply(FormView view, String method, Object data) {
        SpreadPostDataInfo post = new SpreadPostDataInfo();
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("invokemethod", method);
        params.put("data", data);
        post.setInvokeParams(params);
        ((Spread) view.getControl("spreadap")).fireClientEvent("invokePluginMethod", post);
    }

    /** The last call of this method made to a control of the client. */
    static Object[] lastCall(FormView view, String key, String method) {
        Object[] last = null;
        for (Object[] call : view.getClientProxy().getCalls()) {
            if (key.equals(call[0]) && method.equals(call[1])) {
                last = call;
            }
        }
        return last;
    }
}
