/*
 * Opens the sort form for the fixture's model and domain and lists the leaf category's rules in
 * their stored order. It then moves one row up and checks that OK writes each row's new position
 * as the rule's sequence and closes the form.
 */
package kd.epm.emr.formplugin.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.form.control.TreeView;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class EmrRuleSortPluginTest {
    private final RuleFixture data = new RuleFixture();

    @Test
    void listsTheRulesOfACategoryAndOkStoresTheNewOrder() {
        FormView view = RuleRows.open("emr_rule_sort", "modelid", data.model.getPkValue(), "domainid", data.domain.getPkValue(),
                "hidedisabled", false);
        view.<TreeView>getControl("treeviewap").treeNodeClick(String.valueOf(RuleFixture.ROOT), data.leaf.getPkValue().toString());
        List<String> shown = view.getModel().getEntryEntity("dimlist").stream().map(r -> r.getString("number")).collect(Collectors.toList());
        assertEquals(List.of("R1", "R2"), shown);

        // Moving row 1 (R2) above row 0 makes R2 first. OK then stores positions counted from one:
        // sequence 1 for R2 and 2 for R1.
        view.getModel().moveEntryRowsUp("dimlist", new int[]{1});
        view.getControl("btnok").click();
        assertEquals(1, BusinessDataServiceHelper.loadSingle(data.rule2.getPkValue(), "emr_rule_entity").getInt("sequence"));
        assertEquals(2, BusinessDataServiceHelper.loadSingle(data.rule1.getPkValue(), "emr_rule_entity").getInt("sequence"));
        assertTrue(view.isClosed());
    }
}
