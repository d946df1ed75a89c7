/*
 * Exercises the dialogs the template designer opens and reads each result back from
 * TemplateProcessPlugin, the designer's first plugin. The dialogs covered are the dimension
 * layout's ranking filter, the property picker for row headers, and the base-info editor reached
 * from the designer. A relation area built from a relation business model's fields is also
 * covered. After a dialog changes an area, the test answers the showAreaSetting request with the
 * sheet JSON, so the sheet manager holds the rebuilt area before it is inspected.
 */
package kd.epm.emr.formplugin.template;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.formplugin.ModelData;

class TemplateDialogsTest {
    @Test
    void rankingFilterChosenInTheLayoutReachesTheTemplateModel() {
        TemplateFixture data = new TemplateFixture();
        FormView designer = TemplateDesignFlowTest.newTemplate(data.openList(), "T1");
        designer.getControl("toolbarap").itemClick("btn_dimsetting", "");
        FormView dims = designer.lastShownForm();
        dims.fireCustomEvent("rankpanel", "drop", "rankpanel#emr_structofent!entity!viewpanel!1");
        dims.fireCustomEvent("rankpanel", "drop", "rankpanel#emr_structofent!product!viewpanel!1");
        // a dimension dropped on itself stays where it is
        dims.fireCustomEvent("rankpanel", "drop", "emr_structofent!entity!rankpanel!1#emr_structofent!entity!rankpanel!1");
        dims.getControl("setfilterdim").click();
        FormView filter = dims.lastShownForm();
        // Filter rows follow the ranking order, so row 1 is Product because Entity was dropped
        // before it and the self-drop moved nothing.
        assertEquals("Product", filter.getModel().getValue("number", 1));
        ((EntryGrid) filter.getControl("entryentity")).selectRows(1);
        filter.getControl("btnok").click();
        dims.invokeOperation("confirm");
        assertEquals(List.of("Product"), ((TemplateProcessPlugin) designer.getPlugins().get(0)).getTemplateModel().getFilterDims());
    }

    @Test
    void propertiesChosenForTheRowsBecomeRowHeaders() {
        TemplateFixture data = new TemplateFixture();
        // The Entity dimension gets one defined property, Color, for the property dialog to offer.
        ModelData.row("emr_propertydefined", "Color", "model", data.ids.get("model"), "dimension", data.ids.get("Entity"));
        FormView designer = TemplateDesignFlowTest.newTemplate(data.openList(), "T1");
        TemplateDesignFlowTest.layout(designer, "entity", "product");
        TemplateDesignFlowTest.newArea(designer, 1, 1, 2, 2);
        designer.getControl("addrowproplab").click();
        FormView props = designer.lastShownForm();
        TreeView tree = props.getControl("dimtree");
        // Clicking the first child of the tree's first node fills the property grid, and its first
        // row is then chosen.
        tree.treeNodeClick(null, tree.getNodes().get(0).getChildren().get(0).getId());
        ((EntryGrid) props.getControl("propertyentity")).rowClick(0);
        props.getControl("btnok").click();
        TemplateDesignFlowTest.reply(designer, "showAreaSetting", TemplateDesignFlowTest.spreadJson(designer));
        IDataAreaSetting area = ((TemplateProcessPlugin) designer.getPlugins().get(0)).getSheetManager().getAreaRanges().get(0);
        // Each row header is rendered as type:number; the Entity dimension header stays first and
        // the chosen property follows it.
        assertEquals(List.of("Dimension:Entity", "Property:Color"),
                area.getRowHeaders().stream().map(h -> h.getType() + ":" + h.getNumber()).collect(Collectors.toList()));
    }

    @Test
    void baseInfoEditedFromTheDesignerUpdatesItsTemplateInfo() {
        TemplateFixture data = new TemplateFixture();
        ListView list = (ListView) data.openList();
        FormView designer = TemplateDesignFlowTest.newTemplate(list, "T1");
        designer.getControl("toolbarap").itemClick("btn_baseinfo", "");
        FormView baseInfo = designer.lastShownForm();
        assertEquals("T1", baseInfo.getModel().getValue("number"));
        // Opening the base info from the designer also opens the epbs_template_param_base form
        // over it.
        assertEquals("epbs_template_param_base", baseInfo.lastShownForm().getFormShowParameter().getFormId());
        baseInfo.getModel().setValue("name", "renamed");
        baseInfo.getControl("btnok").click();
        assertEquals("renamed", ((TemplateProcessPlugin) designer.getPlugins().get(0)).getTemplateBaseInfo().getNameString());
        TemplateDesignFlowTest.layout(designer, "entity", "product");
        TemplateDesignFlowTest.save(designer);
        designer.close();
        // The list row shows the new name once the designer has saved and closed.
        assertEquals("renamed", list.getRows().get(0).getString("name"));
    }

    @Test
    void relationAreaTakesTheFieldsOfTheChosenRelationModel() {
        TemplateFixture data = new TemplateFixture();
        // The relation model is enabled and of type 2, unlike the fixture's type 1 business model.
        // Its fields are Qty (dseq 1, must input) and Remark (dseq 2).
        long relation = ModelData.row("emr_bizmodel", "RM", "model", data.ids.get("model"), "type", "2", "enable", true);
        ModelData.row("emr_relationmodelentity", "Qty", "bizmodel", relation, "type", "0", "dseq", 1, "mustinput", true);
        ModelData.row("emr_relationmodelentity", "Remark", "bizmodel", relation, "type", "0", "dseq", 2);
        FormView designer = TemplateDesignFlowTest.newTemplate(data.openList(), "T1");
        // Rows 1 to 3 and columns 1 to 2 are selected, which is the range B2:C4 named in the later
        // error.
        TemplateDesignFlowTest.select(designer, "spreadap", 1, 1, 3, 2);
        designer.getControl("toolbarap").itemClick("btn_rela_areasetting", "");
        FormView select = designer.lastShownForm();
        select.getControl("toolbarap").itemClick("btn_confirm", "");
        // Confirming before a business model is chosen is refused and leaves the dialog open.
        assertEquals("请选择业务模型。", select.lastMessage("error"));
        select.getModel().setValue("bizmodel", relation);
        select.getControl("toolbarap").itemClick("btn_confirm", "");
        TemplateDesignFlowTest.reply(designer, "showAreaSetting", TemplateDesignFlowTest.spreadJson(designer));
        IDataAreaSetting area = ((TemplateProcessPlugin) designer.getPlugins().get(0)).getSheetManager().getAreaRanges().get(0);
        // With no columns picked yet, every field of the relation model becomes a column, in dseq
        // order.
        assertEquals(List.of("Qty", "Remark"), area.getRelationAreaInfo().getCols());

        // the columns chosen from the relation model's fields; without its must-input field the save is refused
        designer.getControl("addcolfieldlab").click();
        ListView fields = (ListView) designer.lastShownForm();
        // Row 1 of the field list is Remark; only Remark is returned, so the columns lose Qty, the
        // must-input field.
        ListSelectedRow remark = new ListSelectedRow(fields.getRows().get(1).getPkValue());
        remark.setNumber("Remark");
        ListSelectedRowCollection chosen = new ListSelectedRowCollection();
        chosen.add(remark);
        fields.returnDataToParent(chosen);
        fields.close();
        TemplateDesignFlowTest.reply(designer, "showAreaSetting", TemplateDesignFlowTest.spreadJson(designer));
        area = ((TemplateProcessPlugin) designer.getPlugins().get(0)).getSheetManager().getAreaRanges().get(0);
        assertEquals(List.of("Remark"), area.getRelationAreaInfo().getCols());
        TemplateDesignFlowTest.save(designer);
        // The save is refused because Qty, marked mustinput, is no longer among the area's
        // columns.
        assertEquals("数据区域[B2:C4]中未设置完整的必录字段，请设置完整后再保存。", designer.lastMessage("error"));
    }
}
