/*
 * Drives the rule designer form through two channels. Toolbar items make it send a typed data
 * event to its custom client control. Client events fired back with JSON payloads save, check or
 * change the stored rule. openNew opens the designer for a new rule under the leaf category, and
 * openStored opens a stored rule passed in as JSON, while logic builds one rule logic that belongs
 * to the fixture's business model. Most steps come in pairs: a toolbar click whose sent dataType
 * the test checks, then the matching client event carrying the items, after which the stored rule,
 * the last message or the last shown form is read.
 */
package kd.epm.emr.formplugin.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.FormHost;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.orm.query.QFilter;
import kd.epm.emr.business.rules.models.Constants.RequestType;
import kd.epm.emr.business.rules.utils.RuleSaveHelper;
import kd.epm.epbs.business.rules.models.PluginCallbackEvent;
import kd.epm.epbs.common.util.JSONUtils;

class WebRulePluginTest {
    private final RuleFixture data = new RuleFixture();

    /**
     * The category is passed by id, name and entity, and a rule saved from this form is assigned
     * to it, as the save check below queries.
     */
    static FormView openNew(RuleFixture data) {
        return RuleRows.open("emr_rule_edit", "model", data.model.getPkValue(), "domain", data.domain.getPkValue(),
                "categoryId", data.leaf.getPkValue().toString(), "categoryName", "汇总", "categoryEntity", "emr_rule_category");
    }

    /**
     * The rule is loaded again from the store and turned into the designer's JSON by
     * RuleSaveHelper, so the designer opens in edit status on the saved state rather than on the
     * fields of the object passed in.
     */
    static FormView openStored(DynamicObject rule) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("emr_rule_edit");
        parameter.setStatus(OperationStatus.EDIT);
        parameter.setCustomParam("rule", JSONUtils.toString(RuleSaveHelper.fromDynamicObject(
                BusinessDataServiceHelper.loadSingle(rule.getPkValue(), "emr_rule_entity"))));
        return FormHost.open(parameter);
    }

    /** What the designer sent to its client control last. */
    static PluginCallbackEvent<?> lastSent(FormView designer) {
        List<Object> sent = designer.<CustomControl>getControl("customcontrolap").getSentData();
        // Takes the last element, so it may only be called after the designer has sent something;
        // an empty list throws here.
        return (PluginCallbackEvent<?>) sent.get(sent.size() - 1);
    }

    /** The client control sends an event with its JSON payload. */
    static void send(FormView designer, RequestType event, Object... pairs) {
        JSONObject payload = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            // Pairs are read as key/value in turn, and an odd count fails with an index out of
            // bounds.
            payload.put((String) pairs[i], pairs[i + 1]);
        }
        // The event is fired under the enum constant's name with the payload as a JSON string.
        designer.fireCustomEvent("customcontrolap", event.name(), payload.toJSONString());
    }

    /**
     * For example, logic(data, "71", "C1", true) gives id "71", logicName "L-C1", logicCode "C1",
     * an unquoted isEnable true and a logicBelong whose value is the business model's id.
     */
    static String logic(RuleFixture data, String id, String code, boolean enable) {
        return "{\"id\":\"" + id + "\",\"logicName\":\"L-" + code + "\",\"logicCode\":\"" + code + "\",\"sequence\":\"1\",\"isEnable\":" + enable
                + ",\"logicBelong\":{\"value\":\"" + data.bizModel.getPkValue() + "\",\"label\":\"业务模型\",\"number\":\"BM\"}}";
    }

    private DynamicObject stored(FormView designer) {
        // ruleid holds the stored rule's id once the designer has saved it.
        return BusinessDataServiceHelper.loadSingle(designer.getModel().getValue("ruleid"), "emr_rule_entity");
    }

    @Test
    void designsSavesAndChangesARule() {
        FormView designer = openNew(data);
        assertEquals("DATA_INIT", lastSent(designer).dataType);
        // Adding a segment sends DATA_NEW_RULE, whose belong value is the business model's id. Its
        // id is reused for the logic saved below.
        designer.getControl("toolbarap").itemClick("bar_addsegment", "new");
        JSONObject added = (JSONObject) lastSent(designer).data;
        assertEquals("DATA_NEW_RULE", lastSent(designer).dataType);
        assertEquals(data.bizModel.getPkValue().toString(), JSON.parseObject(JSON.toJSONString(added.get("belong"))).getString("value"));
        String logicId = added.getString("id");

        designer.getModel().setValue("rulenumber", "R9");
        designer.getModel().setValue("rulename", "新规则");
        // Save only sends DATA_SAVE, and the rule is stored by the client's EVENT_SAVE reply with
        // the items. It gets sequence 3, after R1 and R2.
        designer.getControl("toolbarap").itemClick("bar_save", "save");
        assertEquals("DATA_SAVE", lastSent(designer).dataType);
        send(designer, RequestType.EVENT_SAVE, "items", "[" + logic(data, logicId, "C1", true) + "]");
        assertEquals("保存成功。", designer.lastMessage("success"));
        DynamicObject rule = stored(designer);
        assertEquals(3, rule.getInt("sequence"));
        assertEquals(1, rule.getDynamicObjectCollection("entryentity").size());
        assertEquals(data.leaf.getPkValue(), QueryServiceHelper.queryOne("emr_rule_assigncategory", "category",
                new QFilter("rule", "=", rule.getPkValue()).toArray()).getLong("category"));

        // A logic with an empty logicCode is refused with an error. The disable event that follows
        // stores the logic with isEnable false.
        send(designer, RequestType.EVENT_LOGIC_SAVE, "ruleLogic", logic(data, logicId, "", true));
        assertEquals("逻辑编码不能为空。", designer.lastMessage("error"));
        send(designer, RequestType.EVENT_LOGIC_DISABLED, "ruleLogic", logic(data, logicId, "C1", false));
        assertEquals("禁用成功。", designer.lastMessage("success"));
        assertFalse(RuleSaveHelper.fromDynamicObject(stored(designer)).getLogics().get(0).getIsEnable());

        // Enable sends primaryKey "1", and the reply carrying the stored logics sets the rule's
        // status to "1".
        designer.getControl("toolbarap").itemClick("bar_enabled", "enable");
        assertEquals("1", lastSent(designer).primaryKey);
        send(designer, RequestType.EVENT_SWITCH_ENABLE, "primaryKey", "1",
                "items", JSONUtils.toString(RuleSaveHelper.fromDynamicObject(stored(designer)).getLogics()));
        assertEquals("1", stored(designer).getString("status"));

        designer.getControl("toolbarap").itemClick("bar_debug", "debug");
        assertEquals("调试成功。", designer.lastMessage("success"));
        // Debugging a logic opens a form whose ruleId parameter is the designer's rule id.
        send(designer, RequestType.EVENT_LOGIC_DEBUG, "ruleLogic", logic(data, logicId, "C1", true));
        assertEquals(designer.getModel().getValue("ruleid"), designer.lastShownForm().getFormShowParameter().getCustomParam("ruleId"));

        // Deleting a logic sends DATA_LOGIC_DELETE and removes its stored entry. Exit with empty
        // items then closes the designer.
        send(designer, RequestType.EVENT_LOGIC_DELETE, "ruleLogic", logic(data, logicId, "C1", true));
        assertEquals("DATA_LOGIC_DELETE", lastSent(designer).dataType);
        assertTrue(stored(designer).getDynamicObjectCollection("entryentity").isEmpty());
        send(designer, RequestType.EVENT_EXIT, "items", "[]");
        assertTrue(designer.isClosed());
    }

    @Test
    void picksTheBusinessModelAndRefreshesAfterAsking() {
        FormView designer = openStored(data.rule1);
        // For a stored rule the init data names its category entity under RuleCategory.
        assertEquals("emr_rule_category", ((JSONObject) lastSent(designer).data).get("RuleCategory"));

        send(designer, RequestType.EVENT_DIM_F7, "primaryKey", "BizModelF7_1");
        FormView picker = designer.lastShownForm();
        // The id the picker returns comes back as DATA_DIM_F7_RESULT, tagged with the primaryKey
        // that was sent.
        picker.returnDataToParent(data.bizModel.getPkValue());
        picker.close();
        assertEquals("DATA_DIM_F7_RESULT", lastSent(designer).dataType);
        assertEquals("BizModelF7_1", lastSent(designer).primaryKey);

        // After an unsaved name change, refresh asks for confirmation, and answering No reloads
        // the stored name.
        designer.getModel().setValue("rulename", "改过");
        send(designer, RequestType.EVENT_REFRESH, "items", "[]");
        designer.answerConfirm(MessageBoxResult.No);
        assertEquals("刷新成功。", designer.lastMessage("success"));
        assertEquals("规则1", designer.getModel().getValue("rulename"));
    }

    @Test
    void submitsReordersAndCopiesTheLogicsOfAStoredRule() {
        FormView designer = openStored(data.rule1);
        // Submitting a logic stores it with a Submited marker in the serialized logics.
        send(designer, RequestType.EVENT_LOGIC_SUBMIT, "ruleLogic", logic(data, "81", "C1", true));
        assertEquals("提交成功。", designer.lastMessage("success"));
        String items = JSONUtils.toString(RuleSaveHelper.fromDynamicObject(stored(designer)).getLogics());
        assertTrue(items.contains("Submited"), items);

        designer.getControl("toolbarap").itemClick("bar_setorder", "order");
        assertEquals("DATA_CHANGE_SEQ_CHECK", lastSent(designer).dataType);
        // A check with empty items reports unsaved content. With the stored items it passes and
        // DATA_CHANGE_SEQ is sent.
        send(designer, RequestType.EVENT_CHANGE_SEQ_CHECK, "items", "[]");
        assertEquals("存在未保存的内容，请先执行保存。", designer.lastMessage("error"));
        send(designer, RequestType.EVENT_CHANGE_SEQ_CHECK, "items", items);
        assertEquals("DATA_CHANGE_SEQ", lastSent(designer).dataType);

        designer.getControl("toolbarap").itemClick("bar_copylogic", "copy");
        assertEquals("R1", ((JSONObject) lastSent(designer).data).getString("ruleNumber"));
        designer.getControl("toolbarap").itemClick("bar_submit", "submit");
        assertEquals("DATA_SUBMIT_ALL", lastSent(designer).dataType);
        // Submitting both logics leaves two stored entries, logic 81 submitted earlier plus 82.
        send(designer, RequestType.EVENT_SUBMIT_ALL, "items", "[" + logic(data, "81", "C1", true) + "," + logic(data, "82", "C2", true) + "]");
        assertEquals("全部提交成功。", designer.lastMessage("success"));
        assertEquals(2, stored(designer).getDynamicObjectCollection("entryentity").size());

        // The log form receives rule 1's id as its ruleId parameter.
        designer.getControl("toolbarap").itemClick("bar_executelog", "log");
        assertEquals(data.rule1.getPkValue().toString(), designer.lastShownForm().getFormShowParameter().getCustomParam("ruleId"));
    }
}
