/*
 * Builds the shared rows through RuleRows.store and SaveServiceHelper, starting from the model
 * that ModelData loads, in the order the references need. The model and domain come before the
 * categories, and the leaf and template come before the rules and their assignments. Tests read
 * the fields to reach these rows and call rule to add more rules under the same leaf.
 */
package kd.epm.emr.formplugin.rules;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.emr.formplugin.ModelData;

/**
 * The model of ModelData with a business domain, a rule category tree (all rules / a leaf / the custom leaf), two rules in the leaf
 * (the first with a template) and a multi-dimensional business model of its two dimensions.
 */
class RuleFixture {
    /**
     * Fixed ids, so tests can click the root and custom tree nodes by id, while the leaf's id
     * comes from the save.
     */
    static final long ROOT = 2005063722162241536L;
    static final long CUSTOM = 2003687597250984960L;
    final DynamicObject model;
    final DynamicObject domain;
    final DynamicObject leaf;
    final DynamicObject template;
    final DynamicObject rule1;
    final DynamicObject rule2;
    final DynamicObject bizModel;

    final ModelData modelData = new ModelData();

    RuleFixture() {
        model = BusinessDataServiceHelper.loadSingle(modelData.id("model"), "epbs_model");
        domain = RuleRows.store("epbs_businessdomain", "number", "D1", "model", model);
        // The root row stores model 0L rather than the fixture's model, and its sequence 1 orders
        // it before the two children.
        RuleRows.store("emr_rule_category", "id", ROOT, "name", "全部规则", "model", 0L, "sequence", 1);
        leaf = RuleRows.store("emr_rule_category", "name", "汇总", "parent", ROOT, "model", model, "sequence", 2);
        RuleRows.store("emr_rule_category", "id", CUSTOM, "name", "自定义", "parent", ROOT, "model", model, "sequence", 3);
        // The template's group 9 is the same value stored as templategroup on rule 1's assignment
        // below.
        template = RuleRows.store("emr_templateentity", "number", "T1", "name", "资产表", "model", model, "group", 9L);
        // R1 has status "1" and R2 status "0", at sequences 1 and 2. The list tests rely on R2
        // being the one hidden by hidedisabled, and a newly saved rule gets sequence 3.
        rule1 = rule("R1", "规则1", "1", 1);
        rule2 = rule("R2", "规则2", "0", 2);
        RuleRows.store("emr_rule_assigntemplate", "rule", rule1, "template", template, "templategroup", 9L);
        DynamicObject bm = BusinessDataServiceHelper.newDynamicObject("emr_bizmodel");
        // Property/value pairs set on the business model. The name goes in as an OrmLocaleValue
        // rather than a plain string.
        for (Object[] v : new Object[][]{{"number", "BM"}, {"name", new OrmLocaleValue("业务模型")}, {"model", model}, {"enable", true},
                {"businessdomainid", domain.getPkValue()}, {"type", "1"}}) {
            bm.set((String) v[0], v[1]);
        }
        // Two dimension rows, Entity then Product, which is the order the selectors list them in.
        bm.getDynamicObjectCollection("dimentry").addNew().set("dimension", modelData.id("Entity"));
        bm.getDynamicObjectCollection("dimentry").addNew().set("dimension", modelData.id("Product"));
        SaveServiceHelper.save(new DynamicObject[]{bm});
        bizModel = bm;
    }

    /**
     * Stores a rule of the fixture's model and domain and assigns it to the leaf category, so it
     * appears in the leaf's list. It is used for R1 and R2 and by tests for extra rules such as an
     * existing R1copy.
     */
    DynamicObject rule(String number, String name, String status, int sequence) {
        DynamicObject rule = RuleRows.store("emr_rule_entity", "number", number, "name", name, "status", status, "sequence", sequence,
                "model", model, "domain", domain);
        RuleRows.store("emr_rule_assigncategory", "rule", rule, "category", leaf, "categoryentity", "emr_rule_category");
        return rule;
    }
}
