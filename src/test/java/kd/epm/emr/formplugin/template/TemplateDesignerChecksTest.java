/*
 * Checks the template designer's refusals and edits. It covers the base-info name and number
 * rules, an area viewpoint dimension that needs a member before save, and area deletion with the
 * unsaved-changes prompt on close. It also checks how typed headers, a swapped dimension and an
 * inserted row change the area. Each test builds its model with TemplateFixture and reuses
 * TemplateDesignFlowTest's helpers, which fire spread client events and answer the plugin's client
 * requests.
 */
package kd.epm.emr.formplugin.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.MessageBoxResult;
import kd.bos.form.spread.Spread;
import kd.bos.form.spread.SpreadPostDataInfo;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.MemoryStore;
import kd.epm.emr.formplugin.ModelData;

class TemplateDesignerChecksTest {
    @Test
    void baseInfoNeedsANameAndANumberUnusedInTheModel() {
        TemplateFixture data = new TemplateFixture();
        FormView list = data.openList();
        // T1 is saved first so its number already exists in the model when the second base info
        // tries it.
        TemplateDesignFlowTest.save(TemplateDesignFlowTest.newTemplate(list, "T1"));
        list.getControl("toolbarap").itemClick("btn_addtemplate", "");
        FormView baseInfo = list.lastShownForm();
        // Both fields are still empty here, and the tip expected is the one about the missing
        // name.
        baseInfo.getControl("btnok").click();
        assertEquals("名称不能为空。", baseInfo.lastMessage("tip"));
        baseInfo.getModel().setValue("name", "second");
        baseInfo.getModel().setValue("number", "T1");
        baseInfo.getControl("btnok").click();
        assertEquals("编码已存在。", baseInfo.lastMessage("tip"));
        assertFalse(baseInfo.isClosed());
    }

    @Test
    void anAreaViewpointWithoutAMemberStopsTheSave() {
        FormView designer = accountViewpointDropped(new TemplateFixture("Account"));
        TemplateDesignFlowTest.save(designer);
        // B2:C3 comes from newArea's zero-based selection of rows 1 to 2 and columns 1 to 2. When
        // the save is refused, no row reaches emr_templateentity.
        assertEquals("数据区域[B2:C3]中未设置区域隐藏维成员，请设置完整后再保存。", designer.lastMessage("error"));
        assertTrue(MemoryStore.get().rows("emr_templateentity").isEmpty());
    }

    @Test
    void anAreaViewpointDroppedGetsItsMemberFromItsPicker() {
        TemplateFixture data = new TemplateFixture("Account");
        FormView designer = accountViewpointDropped(data);
        // The control of a dimension in the area viewpoint panel is keyed by member table,
        // dimension number, panel and index, the same pattern as the drop payload. Clicking it
        // opens the member picker.
        designer.getControl("emr_structofent!account!areaviewpanel!1").click();
        FormView picker = designer.lastShownForm();
        ModelData.choose(picker, data.ids.get("X1"));
        picker.getControl("btn_sure").click();
        TemplateDesignFlowTest.save(designer);
        assertEquals("模板保存成功。", designer.lastMessage("success"));
    }

    /** A new template's designer: an area B2:C3 of rows Entity, columns Product, and Account dropped into its viewpoint panel. */
    private static FormView accountViewpointDropped(TemplateFixture data) {
        FormView designer = TemplateDesignFlowTest.newTemplate(data.openList(), "T1");
        TemplateDesignFlowTest.layout(designer, "entity", "product", "account");
        TemplateDesignFlowTest.newArea(designer, 1, 1, 2, 2);
        // As in the layout helper, the drop target comes before '#' and the dragged dimension
        // after it. Here Account is dragged into the area viewpoint panel without a member.
        designer.fireCustomEvent("areaviewpanel", "drop", "areaviewpanel#emr_structofent!account!coldimpanel!1");
        return designer;
    }

    @Test
    void anAreaIsDeletedOnConfirmAndUnsavedChangesAreAskedOnClose() {
        TemplateFixture data = new TemplateFixture();
        FormView designer = TemplateDesignFlowTest.newTemplate(data.openList(), "T1");
        TemplateDesignFlowTest.layout(designer, "entity", "product");
        TemplateDesignFlowTest.newArea(designer, 1, 1, 2, 2);
        designer.getControl("toolbarap").itemClick("btn_del_areasetting", "");
        // Deletion waits for a confirmation, and only Yes removes the area from the sheet manager.
        designer.answerConfirm(MessageBoxResult.Yes);
        assertEquals("删除成功。", designer.lastMessage("success"));
        assertTrue(((TemplateProcessPlugin) designer.getPlugins().get(0)).getSheetManager().getAreaRanges().isEmpty());

        // After the area was added and deleted, the first close is held by a confirmation; the
        // form closes only once Yes is answered.
        designer.close();
        assertFalse(designer.isClosed());
        designer.answerConfirm(MessageBoxResult.Yes);
        assertTrue(designer.isClosed());
    }

    @Test
    void headersTypedOrSwappedAndRowsInsertedAboveMoveTheArea() {
        TemplateFixture data = new TemplateFixture();
        FormView designer = TemplateDesignFlowTest.newTemplate(data.openList(), "T1");
        TemplateDesignFlowTest.layout(designer, "entity", "product");
        TemplateDesignFlowTest.newArea(designer, 1, 1, 2, 2);

        // Typing E2 at row 2, column 0 of the row-header spread hits the area's second row, which
        // starts at row 1, so the value lands at header object index 1.
        SpreadPostDataInfo typed = new SpreadPostDataInfo();
        LinkedHashMap<String, Object> value = new LinkedHashMap<>();
        value.put("r", 2);
        value.put("c", 0);
        value.put("v", "E2");
        typed.setValues(new ArrayList<>(List.of(value)));
        ((Spread) designer.getControl("rowspreadap")).fireClientEvent("updateCellValue", typed);
        assertEquals("E2", ((TemplateProcessPlugin) designer.getPlugins().get(0)).getMultiAreaSetting().getRowHeaders().get(0).getHeaderObjects().get(1).getNumber());

        // Entity is dragged from the row panel onto the column panel while Product is the only
        // column dimension.
        designer.fireCustomEvent("coldimpanel", "drop", "coldimpanel#emr_structofent!entity!rowdimpanel!1");
        // the lone row and column dimensions swap
        assertEquals(List.of("Product"), ((TemplateProcessPlugin) designer.getPlugins().get(0)).getMultiAreaSetting().getRowdims());
        assertEquals(List.of("Entity"), ((TemplateProcessPlugin) designer.getPlugins().get(0)).getMultiAreaSetting().getColdims());

        // Inserting a row at index 0 is above the area, so B2:C3 moves one row down to B3:C4.
        SpreadPostDataInfo insert = new SpreadPostDataInfo();
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("method", "insertRow");
        params.put("data", new ArrayList<>(List.of(0)));
        insert.setInvokeParams(params);
        ((Spread) designer.getControl("spreadap")).fireClientEvent("askExecute", insert);
        assertEquals("B3:C4", ((TemplateProcessPlugin) designer.getPlugins().get(0)).getSheetManager().getAreaRanges().get(0).getAreaRange());
    }
}
