package kd.epm.emr.formplugin.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.control.EntryGrid;
import kd.bos.form.spread.Spread;
import kd.bos.form.spread.SpreadPostDataInfo;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.epm.emr.business.template.ISheetManager;
import kd.epm.emr.business.template.TemplateModelJSONUtil;
import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.common.spread.model.StatusBarModel;
import kd.epm.emr.formplugin.ModelData;

class TemplateDesignFlowTest {
    @Test
    void templateCreatedFromTheListIsDesignedSavedAndOpenedAgain() {
        TemplateFixture data = new TemplateFixture();
        FormView list = data.openList();
        FormView designer = newTemplate(list, "T1");

        // Entity and Product are placed by dragging, and confirming the layout closes it.
        assertTrue(layout(designer, "entity", "product").isClosed());

        // The area covers rows 1–2 and columns 1–2. Its row headers sit in column 0 and its column
        // headers in row 0 at the same indexes.
        newArea(designer, 1, 1, 2, 2);
        pickHeader(designer, "rowspreadap", 1, 0, data.ids.get("E1"));
        pickHeader(designer, "rowspreadap", 2, 0, data.ids.get("E2"));
        pickHeader(designer, "colspreadap", 0, 1, data.ids.get("P1"));
        pickHeader(designer, "colspreadap", 0, 2, data.ids.get("P2"));

        // the status bar names the members of a selected cell; the save shortcut shows the model
        select(designer, "spreadap", 1, 1, 1, 1);
        // Element 2 of the call is the status bar model. Cell 1,1 lies under row header E1 and
        // column header P1.
        assertEquals("Entity:E1;Product:P1", ((StatusBarModel) lastCall(designer, "spreadap", "setDisplayContent")[2]).getCellNameStr());
        reply(designer, "templateDataSave", null);
        assertEquals("epbs_textmsg", designer.lastShownForm().getFormShowParameter().getFormId());

        // a float on the area's last row, its Entity members E1 and E2 floating
        select(designer, "rowspreadap", 2, 0, 2, 0);
        designer.getControl("toolbarap").itemClick("btn_floatsetting", "");
        FormView floats = designer.lastShownForm();
        floats.getControl("toolbaraprowpartion").itemClick("newentry", "newentry");
        floats.invokeOperation("newentry");
        // Selecting row 2 again fills the new float's range. Zero-based row 2 and column 0 read as
        // sheet cell A3.
        select(designer, "rowspreadap", 2, 0, 2, 0);
        assertEquals("A3:A3", floats.getModel().getValue("floatrange", 0));
        ((EntryGrid) floats.getControl("entryentity")).cellClick("dim0", 0);
        floats.getControl("dim0").click();
        FormView floatPicker = floats.lastShownForm();
        ModelData.choose(floatPicker, data.ids.get("E1"), data.ids.get("E2"));
        floatPicker.getControl("btn_sure").click();
        // its sort: one rule added in the sort dialog
        ((EntryGrid) floats.getControl("entryentity")).cellClick("sortrule", 0);
        floats.getControl("sortrule").click();
        FormView sort = floats.lastShownForm();
        sort.getControl("advcontoolbarap").itemClick("bar-add", "");
        sort.getControl("btn-confirm").click();
        assertTrue(sort.isClosed());
        floats.getControl("btn_confirm").click();
        assertTrue(floats.isClosed());
        // the float's settings opened again and confirmed unchanged keep its row floating
        select(designer, "rowspreadap", 2, 0, 2, 0);
        designer.getControl("toolbarap").itemClick("btn_floatsetting", "");
        FormView floatsAgain = designer.lastShownForm();
        floatsAgain.getControl("btn_confirm").click();
        assertTrue(floatsAgain.isClosed());
        // Header object 1 is the one at row 2, the row the float was set on. Reconfirming without
        // changes must keep it floating.
        assertTrue(((TemplateProcessPlugin) designer.getPlugins().get(0)).getSheetManager().getAreaRanges().get(0)
                .getRowHeaders().get(0).getHeaderObjects().get(1).isFloat());
        // no new area beside the rows of a row float
        select(designer, "spreadap", 1, 4, 2, 5);
        designer.getControl("toolbarap").itemClick("btn_areasetting", "");
        assertEquals("已存在行浮动的数据区域，不允许横向再设置数据区域。", designer.lastMessage("error"));

        // Taken before saving, so it can be compared with the sheet of the reopened designer.
        String sheet = spreadJson(designer);
        save(designer);
        assertEquals("模板保存成功。", designer.lastMessage("success"));
        ISheetManager saved = ((TemplateProcessPlugin) designer.getPlugins().get(0)).getSheetManager();
        IDataAreaSetting area = saved.getAreaRanges().get(0);
        assertEquals("E1", area.getRowHeaders().get(0).getHeaderObjects().get(0).getNumber());
        assertEquals("P1", area.getColHeaders().get(0).getHeaderObjects().get(0).getNumber());
        assertEquals(1, area.getFloatInfos().size());
        assertEquals(1, area.getFloatInfos().get(0).getSortDimInfos().size());
        designer.close();

        ((ListView) list).clickHyperLink("number", ((ListView) list).getRows().get(0).getPkValue());
        TemplateProcessPlugin reopened = (TemplateProcessPlugin) list.lastShownForm().getPlugins().get(0);
        assertEquals(sheet, spreadJson(list.lastShownForm()));
        // The sheet managers are compared through their JSON form.
        assertEquals(TemplateModelJSONUtil.toJsonSheetManager(saved), TemplateModelJSONUtil.toJsonSheetManager(reopened.getSheetManager()));
        assertEquals(List.of("Entity", "Product"), reopened.getTemplateModel().getRowcolDims());
    }

    /** From the list: a new template's base info (number, name), then its designer. */
    static FormView newTemplate(FormView list, String number) {
        list.getControl("toolbarap").itemClick("btn_addtemplate", "");
        FormView baseInfo = list.lastShownForm();
        baseInfo.getModel().setValue("number", number);
        baseInfo.getModel().setValue("name", "template " + number);
        baseInfo.getControl("btnok").click();
        return list.lastShownForm();
    }

    /** The dimension layout: these dimensions dragged to the rows and columns, then confirmed. */
    static FormView layout(FormView designer, String... dims) {
        designer.getControl("toolbarap").itemClick("btn_dimsetting", "");
        FormView layout = designer.lastShownForm();
        for (String dim : dims) {
            // One drop event per dimension, in the order given.
            layout.fireCustomEvent("rankpanel", "drop", "rankpanel#emr_structofent!" + dim + "!viewpanel!1");
        }
        layout.invokeOperation("confirm");
        return layout;
    }

    /** The user selects cells of the sheet and defines a data area on them. */
    static void newArea(FormView designer, int r1, int c1, int r2, int c2) {
        select(designer, "spreadap", r1, c1, r2, c2);
        designer.getControl("toolbarap").itemClick("btn_areasetting", "");
        designer.lastShownForm().getControl("toolbarap").itemClick("btn_confirm", "");
        // The area is completed only when the client answers showAreaSetting with the current
        // sheet JSON.
        reply(designer, "showAreaSetting", spreadJson(designer));
    }

    static void save(FormView designer) {
        designer.getControl("toolbarap").itemClick("btn_save", "");
        // The save completes only when the client answers saveSpreadJson with the sheet JSON.
        reply(designer, "saveSpreadJson", spreadJson(designer));
    }

    /** The user selects these cells of a spread. */
    static void select(FormView view, String spread, int r1, int c1, int r2, int c2) {
        SpreadPostDataInfo data = new SpreadPostDataInfo();
        // Both ends are included: 1, 2 selects rows 1 and 2.
        data.setSelRows(range(r1, r2));
        data.setSelCols(range(c1, c2));
        ((Spread) view.getControl(spread)).fireClientEvent("selectedSpread", data);
    }

    private static List<Integer> range(int from, int to) {
        List<Integer> list = new ArrayList<>();
        // Both ends are included. from > to gives an empty list.
        for (int i = from; i <= to; i++) {
            list.add(i);
        }
        return list;
    }

    /** The user clicks a header cell of the row or column spread and picks a member. */
    static void pickHeader(FormView designer, String spread, int r, int c, long member) {
        LinkedHashMap<String, Object> cell = new LinkedHashMap<>();
        cell.put("r", r);
        cell.put("c", c);
        ((Spread) designer.getControl(spread)).fireClientEvent("f7Click", post("cell", cell));
        FormView picker = designer.lastShownForm();
        ModelData.choose(picker, member);
        picker.getControl("btn_sure").click();
    }

    /** The client answers a request tagged with a plug-in method, with this data. */
    static void reply(FormView view, String method, Object data) {
        SpreadPostDataInfo post = post("invokemethod", method);
        post.getInvokeParams().put("data", data);
        ((Spread) view.getControl("spreadap")).fireClientEvent("invokePluginMethod", post);
    }

    private static SpreadPostDataInfo post(String key, Object value) {
        SpreadPostDataInfo post = new SpreadPostDataInfo();
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put(key, value);
        post.setInvokeParams(params);
        return post;
    }

    /** The sheet's JSON as the client holds it: what the designer last built it from. */
    static String spreadJson(FormView designer) {
        // A call holds the control key, the method name, then its arguments, so element 2 is the
        // first argument.
        return (String) lastCall(designer, "spreadap", "rebuildSpread")[2];
    }

    /** The last call of this method made to a control of the client. */
    static Object[] lastCall(FormView view, String key, String method) {
        // Stays null when no such call was made. Callers index the result without checking.
        Object[] last = null;
        for (Object[] call : view.getClientProxy().getCalls()) {
            // A later match replaces an earlier one, so the most recent call wins.
            if (key.equals(call[0]) && method.equals(call[1])) {
                last = call;
            }
        }
        return last;
    }
}
