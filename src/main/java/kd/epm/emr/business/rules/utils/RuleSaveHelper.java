/*
 * Persists rules and reads them back. A rule is one row whose entry collection holds one row per
 * logic, each keeping that logic as JSON plus its code and name; the rule's template and category
 * assignments live in two link entities that point at the rule id. saveOneRule and updateOneRule
 * build the template link rows first, then fill the header and logic rows through writeRule, and
 * save it all inside one TXUtils.required block. The single-logic methods load the whole rule,
 * find the logic's entry row by id through findLogic and save only the rule row. fromDynamicObject
 * parses each logic's JSON and queries both link entities.
 */
package kd.epm.emr.business.rules.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.epbs.business.rules.models.RuleBean;
import kd.epm.epbs.business.rules.models.RuleLogic;
import kd.epm.epbs.common.constant.RuleConstant;
import kd.epm.epbs.common.util.JSONUtils;
import kd.epm.epbs.common.util.Pair;
import kd.epm.epbs.common.util.TXUtils;

/**
 * Stores a rule (emr_rule_entity, one entry row per logic holding the logic's JSON), its category
 * (emr_rule_assigncategory) and its templates (emr_rule_assigntemplate), and reads them back.
 */
public final class RuleSaveHelper {
    private static final String RULE = RuleConstant.RULE_ENTITY;
    /**
     * Name of the rule row's entry collection, one entry per logic.
     */
    private static final String LOGICS = "entryentity";
    private static final String ASSIGN_CATEGORY = "emr_rule_assigncategory";
    private static final String ASSIGN_TEMPLATE = "emr_rule_assigntemplate";

    private RuleSaveHelper() {
    }

    /** The rule of a stored row, with its logics in order, its templates and its category. */
    public static RuleBean fromDynamicObject(DynamicObject row) {
        RuleBean rule = new RuleBean();
        // Kept as a string because it also becomes every logic's ruleId below.
        String id = String.valueOf(row.getLong("id"));
        rule.setId(id);
        rule.setModelId(String.valueOf(row.getLong("model_id")));
        rule.setDomainId(String.valueOf(row.getLong("domain_id")));
        rule.setNumber(row.getString("number"));
        rule.setName(row.getString("name"));
        rule.setDescription(row.getString("description"));
        rule.setStatus(row.getString("status"));
        rule.setSourceType(row.getString("sourcetype"));
        rule.setSequence(row.getInt("sequence"));
        List<RuleLogic> logics = new ArrayList<>();
        for (DynamicObject logicRow : row.getDynamicObjectCollection(LOGICS)) {
            // All logic fields come from the stored JSON; the entry row's id and this rule's id
            // are then set over whatever the JSON carries.
            RuleLogic logic = JSONUtils.parse(logicRow.getString("content"), RuleLogic.class);
            logic.setId(String.valueOf(logicRow.getLong("id")));
            logic.setRuleId(id);
            logics.add(logic);
        }
        rule.setLogics(logics);
        // One filter on the rule id serves both link queries.
        QFilter[] ofRule = new QFilter("rule", "=", row.getLong("id")).toArray();
        List<Pair<Long, Long>> templates = new ArrayList<>();
        for (DynamicObject t : QueryServiceHelper.query(ASSIGN_TEMPLATE, "template,templategroup", ofRule)) {
            templates.add(Pair.onePair(t.getLong("template"), t.getLong("templategroup")));
        }
        rule.setTemplates(templates);
        // When no category link is found, the bean's category id and entity stay unset.
        DynamicObject category = QueryServiceHelper.queryOne(ASSIGN_CATEGORY, "category,categoryentity", ofRule);
        if (category != null) {
            rule.setCategoryId(category.getString("category"));
            rule.setCategoryEntity(category.getString("categoryentity"));
        }
        return rule;
    }

    /** Stores a new rule after the others of its model and domain; fills the bean's id and sequence. */
    public static void saveOneRule(RuleBean rule) {
        // The id is generated before anything is saved because the template link rows built below
        // already need it.
        long id = DB.genGlobalLongId();
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(RULE);
        row.set("id", id);
        // Highest sequence among rules of the same model and domain, so the new rule goes last:
        // with a stored maximum of 4 the new rule gets 5, and a null result gives 1.
        DynamicObject max = QueryServiceHelper.queryOne(RULE, "max(sequence) as maxSequence",
                new QFilter("model", "=", NumberUtils.toLong(rule.getModelId())).and("domain", "=", NumberUtils.toLong(rule.getDomainId())).toArray());
        // Must happen before templateLinks, which reads rule.getId(); without it the links would
        // point at rule 0.
        rule.setId(String.valueOf(id));
        rule.setSequence(max == null ? 1 : max.getInt("maxSequence") + 1);
        row.set("creator", RequestContext.get().getCurrUserId());
        row.set("createtime", new Date());
        List<DynamicObject> links = templateLinks(rule);
        // NumberUtils.toLong gives 0 for a null, empty or non-numeric id, so such a category id
        // adds no category link.
        long categoryId = NumberUtils.toLong(rule.getCategoryId());
        if (categoryId != 0L) {
            DynamicObject link = BusinessDataServiceHelper.newDynamicObject(ASSIGN_CATEGORY);
            link.set("rule", id);
            link.set("category", categoryId);
            link.set("categoryentity", rule.getCategoryEntity());
            link.set("creator", RequestContext.get().getCurrUserId());
            links.add(link);
        }
        // Besides filling the row, this sets each logic's ruleId and gives new logics an id,
        // changing the bean the caller holds.
        writeRule(row, rule);
        // The rule row is saved first and then its links, both inside one TXUtils.required block.
        TXUtils.required(tx -> {
            SaveServiceHelper.save(new DynamicObject[]{row});
            SaveServiceHelper.save(links.toArray(new DynamicObject[0]));
        });
    }

    /** Writes a stored rule's header, logics and templates anew. */
    public static void updateOneRule(RuleBean rule) {
        // The bean must carry the id of a stored rule; its sequence is written back unchanged, so
        // the caller has to keep it.
        DynamicObject row = BusinessDataServiceHelper.loadSingle(rule.getId(), RULE);
        List<DynamicObject> links = templateLinks(rule);
        writeRule(row, rule);
        TXUtils.required(tx -> {
            // The old template links are deleted in the same block before the new ones are saved,
            // so templates are replaced as a whole; the category link is not touched here.
            DeleteServiceHelper.delete(ASSIGN_TEMPLATE, new QFilter("rule", "=", row.getLong("id")).toArray());
            SaveServiceHelper.save(new DynamicObject[]{row});
            SaveServiceHelper.save(links.toArray(new DynamicObject[0]));
        });
    }

    /** Stores one logic of a stored rule (its ruleId): replaces the logic of that id, or adds it. */
    public static void saveOneRuleLogic(RuleLogic logic) {
        DynamicObject row = BusinessDataServiceHelper.loadSingle(logic.getRuleId(), RULE);
        DynamicObject logicRow = findLogic(row, logic);
        // An entry with the logic's id is overwritten in place; otherwise a new entry is appended
        // after the others, and writeLogic gives it an id if the logic has none.
        writeLogic(logicRow == null ? row.getDynamicObjectCollection(LOGICS).addNew() : logicRow, logic);
        // Only the rule row is saved; link rows are not touched.
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    /** Whether the logic is stored with its rule. */
    public static boolean existRule(RuleLogic logic) {
        DynamicObject row = BusinessDataServiceHelper.loadSingle(logic.getRuleId(), RULE);
        // True only when the rule row loads and one of its entries carries the logic's id.
        return row != null && findLogic(row, logic) != null;
    }

    /**
     * Removes the logic's entry from its rule and saves the rule row; the remaining entries keep
     * their order.
     */
    public static void deleteOneRuleLogic(RuleLogic logic) {
        DynamicObject row = BusinessDataServiceHelper.loadSingle(logic.getRuleId(), RULE);
        row.getDynamicObjectCollection(LOGICS).remove(findLogic(row, logic));
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    /**
     * Linear scan returning the first entry whose id equals the logic id; a null or non-numeric
     * logic id compares as 0.
     */
    private static DynamicObject findLogic(DynamicObject row, RuleLogic logic) {
        for (DynamicObject logicRow : row.getDynamicObjectCollection(LOGICS)) {
            if (logicRow.getLong("id") == NumberUtils.toLong(logic.getId())) {
                return logicRow;
            }
        }
        return null;
    }

    /**
     * Copies the header fields, then rebuilds the logic entries in the bean's order. Stored rows
     * are indexed by id, the collection is cleared, and each logic reuses its old row or gets a
     * new one; stored logics missing from the bean are dropped. Example: stored L1, L2, L3 and
     * bean L3 plus a new logic give the rows L3 (reused) and one new row.
     */
    private static void writeRule(DynamicObject row, RuleBean rule) {
        row.set("number", rule.getNumber());
        row.set("name", rule.getName());
        row.set("description", rule.getDescription());
        row.set("status", rule.getStatus());
        row.set("sourcetype", rule.getSourceType());
        row.set("sequence", rule.getSequence());
        row.set("model", NumberUtils.toLong(rule.getModelId()));
        row.set("domain", NumberUtils.toLong(rule.getDomainId()));
        row.set("modifier", RequestContext.get().getCurrUserId());
        row.set("modifytime", new Date());
        DynamicObjectCollection rows = row.getDynamicObjectCollection(LOGICS);
        Map<Long, DynamicObject> stored = new HashMap<>();
        // Indexed before clear() so stored rows can be added back, keeping their creator stamps.
        rows.forEach(r -> stored.put(r.getLong("id"), r));
        rows.clear();
        for (RuleLogic logic : rule.getLogics()) {
            // Set before writeLogic serialises the logic, so the stored JSON carries the rule id.
            logic.setRuleId(rule.getId());
            DynamicObject logicRow = stored.get(NumberUtils.toLong(logic.getId()));
            if (logicRow == null) {
                logicRow = rows.addNew();
            } else {
                rows.add(logicRow);
            }
            writeLogic(logicRow, logic);
        }
    }

    /** The logic's JSON on its row; the row id is the logic id (a new logic gets one). */
    private static void writeLogic(DynamicObject logicRow, RuleLogic logic) {
        // An id of 0 (null, empty or non-numeric) marks a new logic; the generated id is written
        // back to the bean so the caller and the JSON both see it.
        long logicId = NumberUtils.toLong(logic.getId());
        if (logicId == 0L) {
            logicId = ID.genLongId();
            logic.setId(String.valueOf(logicId));
        }
        long user = RequestContext.get().getCurrUserId();
        // Creator and create time are stamped only on a row that has none yet, while the modifier
        // fields are refreshed on every write.
        if (logicRow.getLong("segment_creator") == 0L) {
            logicRow.set("segment_creator", user);
            logicRow.set("segment_createtime", new Date());
        }
        logicRow.set("id", logicId);
        logicRow.set("logiccode", logic.getLogicCode());
        logicRow.set("logicname", logic.getLogicName());
        // Serialised after the id is settled, so the JSON holds the same id as the row.
        logicRow.set("content", JSONUtils.toString(logic));
        logicRow.set("segment_modifier", user);
        logicRow.set("segment_modifytime", new Date());
    }

    /**
     * One new link row per template pair of the bean; an empty list yields no links.
     */
    private static List<DynamicObject> templateLinks(RuleBean rule) {
        List<DynamicObject> links = new ArrayList<>();
        for (Pair<Long, Long> template : rule.getTemplates()) {
            DynamicObject link = BusinessDataServiceHelper.newDynamicObject(ASSIGN_TEMPLATE);
            link.set("rule", NumberUtils.toLong(rule.getId()));
            link.set("template", template.p1);
            link.set("templategroup", template.p2);
            link.set("creator", RequestContext.get().getCurrUserId());
            links.add(link);
        }
        return links;
    }
}
