/*
 * Checks that the execution record list narrows its rows by one custom parameter, with each shown
 * row reduced to its message field for comparison. A model id keeps the records whose rule belongs
 * to that model, and a rule id keeps that rule's records. The store is emptied before each test,
 * so only the rows the test stores can appear.
 */
package kd.epm.emr.formplugin.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.FormHost;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.MemoryStore;

class EmrRuleExecRecordListPluginTest {
    @BeforeEach
    void clearStore() {
        MemoryStore.get().clear();
    }

    /**
     * Opens the list over emr_rule_executerecord with one custom parameter name and value. It
     * returns the message of each shown row in list order, so a test can compare the result with a
     * literal list.
     */
    private static List<Object> recordsShown(String param, Object value) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("emr_rule_execrecordlist");
        parameter.setBillFormId("emr_rule_executerecord");
        parameter.setCustomParam(param, value);
        ListView list = (ListView) FormHost.open(parameter);
        return list.getRows().stream().map(r -> r.getString("message")).collect(Collectors.toList());
    }

    @Test
    void recordsAreNarrowedToTheModelOrTheRule() {
        // Two models and three rules, each rule with one record: R1 and R2 belong to M1 and R3 to
        // M2, so narrowing by M1 must leave out r3.
        DynamicObject model = RuleRows.store("epbs_model", "number", "M1");
        DynamicObject other = RuleRows.store("epbs_model", "number", "M2");
        DynamicObject rule1 = RuleRows.store("emr_rule_entity", "number", "R1", "model", model);
        DynamicObject rule2 = RuleRows.store("emr_rule_entity", "number", "R2", "model", model);
        DynamicObject rule3 = RuleRows.store("emr_rule_entity", "number", "R3", "model", other);
        RuleRows.store("emr_rule_executerecord", "rule", rule1, "message", "r1");
        RuleRows.store("emr_rule_executerecord", "rule", rule2, "message", "r2");
        RuleRows.store("emr_rule_executerecord", "rule", rule3, "message", "r3");

        assertEquals(List.of("r1", "r2"), recordsShown("model", model.getPkValue()));
        // The rule id is passed as the string form of the primary key, while the model id above is
        // passed as the key value itself.
        assertEquals(List.of("r2"), recordsShown("ruleId", rule2.getPkValue().toString()));
        // A model id of 0 narrows nothing here, so all three records are shown, including r3 under
        // model M2.
        assertEquals(3, recordsShown("model", 0L).size());
    }
}
