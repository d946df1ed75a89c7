/*
 * Drives the rule list form through its category tree and toolbar on the rows of RuleFixture.
 * openList clicks the fixture's leaf node, which fills model_id and domain_id and brings in rules
 * R1 and R2. After that, toolbar fires items on the selected rows, and each test reads the effect
 * back from the rows, the stored data, the last message or the last shown form. Refusals are
 * covered too: copying onto an existing number, a delete answered No, and new or tree editing
 * under the custom category.
 */
package kd.epm.emr.formplugin.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.TreeView;
import kd.bos.host.FormHost;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

class EmrRuleListPluginTest {
    /**
     * A fresh fixture per test instance, and JUnit creates one instance per test method by
     * default, so each test works on its own stored rows.
     */
    private final RuleFixture data = new RuleFixture();

    private ListView openList() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("emr_rule_list");
        ListView list = (ListView) FormHost.open(parameter);
        // Clicks the leaf node under the root, the category the fixture assigns both rules to.
        list.<TreeView>getControl("treeviewap").treeNodeClick(String.valueOf(RuleFixture.ROOT), data.leaf.getPkValue().toString());
        return list;
    }

    private static List<String> numbers(ListView list) {
        return list.getRows().stream().map(r -> r.getString("number")).collect(Collectors.toList());
    }

    /**
     * Clicks a toolbar item, passing the item key as both the item key and the operation key.
     */
    private static void toolbar(FormView view, String item) {
        view.getControl("toolbarap").itemClick(item, item);
    }

    @Test
    void listsTheRulesOfTheCategoryAndRunsItsToolbar() {
        ListView list = openList();
        assertEquals(data.model.getPkValue(), list.getModel().getValue("model_id"));
        assertEquals(data.domain.getPkValue(), list.getModel().getValue("domain_id"));
        assertEquals(List.of("R1", "R2"), numbers(list));
        // One value per row in row order: the template name assigned to R1, and an empty string
        // for R2, which has no assignment.
        assertEquals(Arrays.asList("资产表", ""), list.columnValues("templates"));
        // Setting hidedisabled hides R2, whose status is "0". Setting it back to false lets the
        // later steps see both rules again.
        list.getModel().setValue("hidedisabled", true);
        assertEquals(List.of("R1"), numbers(list));
        list.getModel().setValue("hidedisabled", false);

        list.select(data.rule1.getPkValue());
        // Copying R1 appends a row numbered R1copy whose name is the source name with a suffix.
        // The query below shows that the template assignment is stored for the copy as well.
        toolbar(list, "bar_copy");
        assertEquals("复制成功。", list.lastMessage("success"));
        assertEquals(List.of("R1", "R2", "R1copy"), numbers(list));
        DynamicObject copy = list.getRows().get(2);
        assertEquals("规则1复制", copy.getString("name"));
        assertEquals("资产表", QueryServiceHelper.queryOne("emr_rule_assigntemplate", "template.name",
                new QFilter("rule", "=", copy.getPkValue()).toArray()).getString("template.name"));

        list.select(data.rule1.getPkValue(), data.rule2.getPkValue());
        // Disable acts on every selected row, setting status "0" on both rules. Enable then sets
        // R2 alone back to "1".
        toolbar(list, "bar_disable");
        assertEquals("0", BusinessDataServiceHelper.loadSingle(data.rule1.getPkValue(), "emr_rule_entity").getString("status"));
        list.select(data.rule2.getPkValue());
        toolbar(list, "bar_enable");
        assertEquals("1", BusinessDataServiceHelper.loadSingle(data.rule2.getPkValue(), "emr_rule_entity").getString("status"));

        list.select(copy.getPkValue());
        toolbar(list, "bar_delete");
        // Delete asks for confirmation first, and answering Yes removes the copy, leaving only the
        // two fixture rules.
        list.answerConfirm(MessageBoxResult.Yes);
        assertEquals(List.of("R1", "R2"), numbers(list));

        // New opens the designer with the selected category's name as rulecategory and rulesource
        // "1".
        toolbar(list, "bar_new");
        FormView designer = list.lastShownForm();
        assertEquals("emr_rule_edit", designer.getFormShowParameter().getFormId());
        assertEquals("汇总", designer.getModel().getValue("rulecategory"));
        assertEquals("1", designer.getModel().getValue("rulesource"));

        // Clicking R1's number opens it in the designer. The designer's templates entry holds the
        // template assigned in the fixture.
        list.clickHyperLink("number", data.rule1.getPkValue());
        FormView edit = list.lastShownForm();
        assertEquals("R1", edit.getModel().getValue("rulenumber"));
        assertEquals(data.template.getPkValue(),
                ((DynamicObjectCollection) edit.getModel().getValue("templates")).get(0).getDynamicObject("fbasedataid").getPkValue());

        toolbar(list, "bar_order");
        assertEquals("emr_rule_sort", list.lastShownForm().getFormShowParameter().getFormId());
        // Clicking the execution log twice still leaves a single shown form of
        // emr_rule_executerecord.
        toolbar(list, "bar_executelog");
        toolbar(list, "bar_executelog");
        assertEquals(1, list.getShownForms().stream().filter(f -> "emr_rule_executerecord".equals(f.getEntityId())).count());
    }

    @Test
    void copyOverAnExistingNumberAndDeleteAnsweredNoKeepTheRules() {
        // A stored rule already numbered R1copy makes the copy of R1 fail with an error naming
        // that number. The list keeps its three rows.
        data.rule("R1copy", "已有", "1", 3);
        ListView list = openList();
        list.select(data.rule1.getPkValue());
        toolbar(list, "bar_copy");
        assertTrue(list.lastMessage("error").contains("已存在编码为'R1copy'的规则"), list.lastMessage("error"));
        assertEquals(3, list.getRows().size());

        list.select(data.rule1.getPkValue());
        toolbar(list, "bar_delete");
        // Answering No to the delete confirmation leaves R1 stored.
        list.answerConfirm(MessageBoxResult.No);
        assertNotNull(BusinessDataServiceHelper.loadSingle(data.rule1.getPkValue(), "emr_rule_entity"));
    }

    @Test
    void newRuleUnderTheCustomCategoryAndTreeEditingAreRefused() {
        ListView list = openList();
        // Switches to the custom category node. There, new gives a tip instead of opening the
        // designer.
        list.<TreeView>getControl("treeviewap").treeNodeClick(String.valueOf(RuleFixture.ROOT), String.valueOf(RuleFixture.CUSTOM));
        toolbar(list, "bar_new");
        assertEquals("暂不支持在自定义分类下新增业务规则。", list.lastMessage("tip"));
        // Each tree button gives the same tip, and no form is shown at any point, as the final
        // check proves.
        for (String button : new String[]{"btn_addnew", "btn_edit", "btn_delete"}) {
            list.getControl(button).click();
            assertEquals("暂不支持对规则分类树的编辑操作。", list.lastMessage("tip"));
        }
        assertNull(list.lastShownForm());
    }
}
