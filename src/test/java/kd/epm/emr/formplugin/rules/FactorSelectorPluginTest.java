/*
 * Exercises the factor, scope and field selectors that the rule designer opens in reply to its
 * client control's events. Most tests open the designer on stored rule 1, send
 * EVENT_FACTOR_SELECTOR or EVENT_DIM_F7 with a rule logic from WebRulePluginTest.logic, and then
 * work in the form the designer shows last. Selector rows come from the fixture's business model,
 * from a relation model stored by the test, or from the scope and factors already in the logic. OK
 * in a factor selector hands the choice back, and the designer forwards it to its client control,
 * where lastSent reads it. openFieldSelector opens the field selector on its own through custom
 * parameters.
 */
package kd.epm.emr.formplugin.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.ComboEdit;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.emr.business.rules.models.Constants.RequestType;
import kd.epm.emr.formplugin.ModelData;

class FactorSelectorPluginTest {
    private final RuleFixture data = new RuleFixture();

    /**
     * Reads one field of each row of the form's entryentity, in row order.
     */
    private static List<String> column(FormView view, String key) {
        return view.getModel().getEntryEntity("entryentity").stream().map(r -> r.getString(key)).collect(Collectors.toList());
    }

    @Test
    void factorRowsGetMembersFromThePickerAndOkReturnsThemToTheDesigner() {
        FormView designer = WebRulePluginTest.openStored(data.rule1);
        // With factorFrom "To" the selector gets the target caption. It lists the business model's
        // two dimensions, Entity and Product, in the fixture's dimentry order.
        WebRulePluginTest.send(designer, RequestType.EVENT_FACTOR_SELECTOR, "primaryKey", "MuiltiDimF1", "factorFrom", "To",
                "ruleLogic", WebRulePluginTest.logic(data, "71", "C1", true));
        FormView selector = designer.lastShownForm();
        assertEquals("多维-目标", selector.getFormShowParameter().getCaption());
        assertEquals(List.of("Entity", "Product"), column(selector, "number"));

        // Selecting row 0 first makes the members button open the picker for the Entity row.
        selector.<EntryGrid>getControl("entryentity").rowClick(0);
        selector.getControl("members").click();
        FormView picker = selector.lastShownForm();
        // E2 and E1 are both chosen, yet the row's members cell afterwards reads only E1's name,
        // and E1 is the first member sent back.
        ModelData.choose(picker, data.modelData.id("E2"), data.modelData.id("E1"));
        picker.getControl("btn_sure").click();
        assertEquals("name of E1", column(selector, "members").get(0));

        selector.getControl("btnok").click();
        assertTrue(selector.isClosed());
        assertEquals("DATA_FACTOR_SELECTOR", WebRulePluginTest.lastSent(designer).dataType);
        // The sent data is written to JSON and parsed again, so its model and factors can be read
        // by key whatever object type carries them.
        JSONObject sent = JSON.parseObject(JSON.toJSONString(WebRulePluginTest.lastSent(designer).data));
        assertEquals("BM", sent.getJSONObject("model").getString("number"));
        assertEquals("E1", sent.getJSONArray("factors").getJSONObject(0).getJSONArray("members").getJSONObject(0).getString("number"));
    }

    @Test
    void theScopePickerLeavesOutTheTargetDimensionsAndTheFactorPickerTheScopeDimensions() {
        FormView designer = WebRulePluginTest.openStored(data.rule1);
        // replaceFirst on "}$" swaps the logic's final brace for a scope array holding Entity and
        // an expression whose target factor is Product, then closes the object again.
        String logic = WebRulePluginTest.logic(data, "71", "C1", true).replaceFirst("}$",
                ",\"scope\":[{\"id\":\"" + data.modelData.id("Entity") + "\"}],\"expressions\":[{\"factorFlag\":\"To\",\"ruleFactors\":[{\"id\":\""
                        + data.modelData.id("Product") + "\"}]}]}");
        WebRulePluginTest.send(designer, RequestType.EVENT_DIM_F7, "primaryKey", "ScopedF7_1", "ruleLogic", logic);
        // The scope picker leaves out Product, which is already a target factor, and lists only
        // Entity. The factor selector below leaves out the scoped Entity and lists only Product.
        assertEquals(List.of("Entity"), column(designer.lastShownForm(), "number"));
        WebRulePluginTest.send(designer, RequestType.EVENT_FACTOR_SELECTOR, "primaryKey", "MuiltiDimF1", "factorFrom", "To", "ruleLogic", logic);
        assertEquals(List.of("Product"), column(designer.lastShownForm(), "number"));
    }

    /** The rule designer, its factor selector open on a source factor of a stored relation business model with one field of these values. */
    private FormView designerWithRelationFactor(Object... fieldValues) {
        DynamicObject relation = BusinessDataServiceHelper.newDynamicObject("emr_bizmodel");
        relation.set("number", "RM");
        relation.set("model", data.model);
        // Unlike the fixture's business model of type "1", this model has type "2" and one field
        // entry row in place of dimension rows.
        relation.set("type", "2");
        DynamicObject field = relation.getDynamicObjectCollection("fieldentry").addNew();
        // Values are read as property/value pairs. An odd count fails at fieldValues[i + 1] with
        // an index out of bounds.
        for (int i = 0; i < fieldValues.length; i += 2) {
            field.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{relation});
        FormView designer = WebRulePluginTest.openStored(data.rule1);
        // The expression names the relation model by id, and factorFrom "From" gives the source
        // caption.
        WebRulePluginTest.send(designer, RequestType.EVENT_FACTOR_SELECTOR, "primaryKey", "F3", "factorFrom", "From",
                "ruleLogic", WebRulePluginTest.logic(data, "71", "C1", true),
                "expression", "{\"model\":{\"id\":\"" + relation.getPkValue() + "\",\"number\":\"RM\"}}");
        return designer;
    }

    @Test
    void aRelationFieldFactorTakesTheFieldChosenInTheFieldSelector() {
        FormView designer = designerWithRelationFactor("fieldnumber", "amount", "fieldname", "金额", "fielddatatype", "1");
        FormView selector = designer.lastShownForm();
        assertEquals("关系-来源", selector.getFormShowParameter().getCaption());
        assertEquals(List.of("amount"), column(selector, "number"));
        // The field row has no dimension, so its members cell is disabled, and the value is set
        // through the field button instead.
        assertFalse(selector.isEnabled("members", 0));

        selector.getControl("field").click();
        FormView fields = selector.lastShownForm();
        // The field's datatype "1" reaches the field selector as its dataType parameter.
        assertEquals("1", fields.getFormShowParameter().getCustomParam("dataType"));
        fields.<EntryGrid>getControl("entryentity").rowClick(0);
        fields.getControl("btnok").click();
        // The field selector's only row is chosen, so the cell shows "所有" and ALL is the member
        // sent back.
        assertEquals("所有", column(selector, "field").get(0));

        selector.getControl("btnok").click();
        JSONObject sent = JSON.parseObject(JSON.toJSONString(WebRulePluginTest.lastSent(designer).data));
        assertEquals("ALL", sent.getJSONArray("factors").getJSONObject(0).getJSONArray("members").getJSONObject(0).getString("number"));
    }

    @Test
    void theMemberPickerOfADimensionFieldOffersOnlyTheMembersSetOnTheField() {
        // fieldmembers holds two ids joined by a colon, and the member picker's tree offers only
        // E2.
        FormView selector = designerWithRelationFactor("fieldnumber", "org", "fielddimension", data.modelData.id("Entity"),
                "fieldmembers", data.modelData.id("E2") + ":" + data.modelData.id("EntityView")).lastShownForm();
        selector.<EntryGrid>getControl("entryentity").rowClick(0);
        selector.getControl("members").click();
        assertEquals(List.of(String.valueOf(data.modelData.id("E2"))), ModelData.treeMemberIds(selector.lastShownForm()));
    }

    @Test
    void okInTheScopeSelectorWithNothingChosenShowsTheError() {
        FormView designer = WebRulePluginTest.openStored(data.rule1);
        WebRulePluginTest.send(designer, RequestType.EVENT_DIM_F7, "primaryKey", "ScopedF7_1",
                "ruleLogic", WebRulePluginTest.logic(data, "71", "C1", true));
        FormView selector = designer.lastShownForm();
        assertEquals(List.of("Entity", "Product"), column(selector, "number"));
        // With no members chosen, OK shows an error and the scope selector stays open.
        selector.getControl("btnok").click();
        assertEquals("未设置任何内容，无法添加范围。", selector.lastMessage("error"));
        assertFalse(selector.isClosed());
    }

    /**
     * Opens the field selector directly, always with name "金额" and dataType "1". A null fieldstr
     * gives it no stored conditions.
     */
    private static FormView openFieldSelector(String primaryKey, String fieldStr) {
        return RuleRows.open("emr_rule_field_select", "primaryKey", primaryKey, "fieldstr", fieldStr, "name", "金额", "dataType", "1");
    }

    @Test
    void fieldSelectorEditsScopeConditionsOrPicksTheWholeField() {
        // With a ScopedF7_2 key, the fieldstr JSON becomes one row per member and one per except,
        // typed "0" then "1".
        FormView scope = openFieldSelector("ScopedF7_2", "{\"members\":[{\"number\":\"0\",\"range\":\"100\"}],\"excepts\":[{\"number\":\"1\",\"range\":\"9\"}]}");
        assertEquals(List.of("0", "1"), column(scope, "type"));
        assertEquals("金额", scope.getModel().getValue("textfield"));
        // The third option of the type combo is offered but disabled.
        assertFalse(scope.<ComboEdit>getControl("type").getComboItems().get(2).isEnable());
        // addrow adds a third row, so OK returns a collection of three rows.
        scope.getControl("addrow").click();
        scope.getControl("btnok").click();
        assertEquals(3, ((DynamicObjectCollection) ((JSONObject) scope.getReturnData()).get("collection")).size());

        // With an ExpansionF2 key and no fieldstr, the only row is ALL, and the condition and
        // except areas are hidden.
        FormView factor = openFieldSelector("ExpansionF2", null);
        assertEquals(List.of("ALL"), column(factor, "number"));
        assertFalse(factor.isVisible("condition") || factor.isVisible("except"));
        // OK with no row selected leaves the selector open. After row 0 is clicked, OK returns
        // ALL.
        factor.getControl("btnok").click();
        assertFalse(factor.isClosed());
        factor.<EntryGrid>getControl("entryentity").rowClick(0);
        factor.getControl("btnok").click();
        assertEquals("ALL", ((DynamicObjectCollection) ((JSONObject) factor.getReturnData()).get("collection")).get(0).getString("number"));
    }
}
