/*
 * Provides a dialog for reordering rules inside a category. A tree of rule categories is built
 * from emr_rule_entity for model 0 and the current model. Clicking a category resolves its rules
 * through emr_rule_assigncategory, filters them by model, domain and optionally enabled status,
 * and loads them into the "dimlist" entry by sequence. The OK button reassigns the rules' existing
 * sequence values in the entry's row order, saves them, and closes the dialog. setFilter
 * separately restricts the list to rules in the selected category's leaf categories.
 */
package kd.epm.emr.formplugin.rules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.emr.common.tree.RuleCategoryTreeBuilder;
import kd.epm.epbs.common.enums.RuleStatusEnum;
import kd.epm.epbs.common.tree.AbstractTreeBuilder;
import kd.epm.epbs.common.tree.DynamicTreeContext;
import kd.epm.epbs.formplugin.treelist.AbstractTreeListF7Plugin;

import org.apache.commons.lang3.math.NumberUtils;
import org.elasticsearch.common.Strings;

/**
 * 规则排序
 */
public class EmrRuleSortPlugin extends AbstractTreeListF7Plugin {
    final static String ENTRYENTITY = "dimlist";
    final static String BTN_OK = "btnok";
    final static String PageId = "rule_sort_plugin";

    @Override
    public void initialize() {
        TreeView tv = (TreeView)getView().getControl("treeviewap");
        tv.addTreeNodeClickListener(this);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        getTreeView().addTreeNodeClickListener(this);
        // The OK listener is registered only when the "dimlist" entry control exists on the form.
        if(this.getControl(ENTRYENTITY)!=null) {
            this.addClickListeners(BTN_OK);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
    }

    @Override
    protected AbstractTreeBuilder getTreeBuilder(DynamicTreeContext context) {
        return new RuleCategoryTreeBuilder(context);
    }

    @Override
    protected DynamicTreeContext getDynamicTreeContext() {
        DynamicTreeContext context = new DynamicTreeContext("emr_rule_entity");
        //默认展开id
        context.setFocusTreeId("2005063722162241536");
        // Model 0 is always included alongside the current model. This means categories stored
        // under model 0 appear for every model.
        context.setqFilters(new QFilter("model", "in", Arrays.asList(0L, getModelId())).toArray());
        return context;
    }

    @Override
    public void click(EventObject evt) {
        String item = ((Control) evt.getSource()).getKey();
        if (item.equals(BTN_OK)) { btnOk(); }
    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        // When the model or domain id is missing, checkNotNull has already shown an error and the
        // click is cancelled.
        boolean passed = this.checkNotNull();
        if(!passed)
        {
            evt.setCancel(true);
        }

        if(evt.getNodeId()==null || Strings.isNullOrEmpty(evt.getNodeId().toString()))
        {
            return;
        }
        // Long.parseLong throws on a non-numeric node id. A parsed id of 0 means no category, so
        // nothing is loaded.
        long nodeId = Long.parseLong(evt.getNodeId().toString());
        if(nodeId==0)
        {
            return;
        }

        //获取类别下的规则条目
        QFilter filter1 = new QFilter("category","=",nodeId);
        // Rules are linked to categories through an assignment table. This first query collects
        // the rule ids for the clicked category only, without its subcategories.
        DynamicObjectCollection ruleAssignDys = QueryServiceHelper.query("emr_rule_assigncategory", "rule"
                , new QFilter[]{filter1});
        List<Long> ruleIds = ruleAssignDys.stream().map(dy-> dy.getLong("rule")).collect(Collectors.toList());

        QFilter filter = new QFilter("id", "in", ruleIds);
        filter.and(new QFilter("model", "=", getModelId()));
        filter.and(new QFilter("domain", "=", getDomainId()));
        // The "hidedisabled" custom parameter is unboxed here, so it must be passed as a non-null
        // Boolean.
        if((Boolean)getView().getFormShowParameter().getCustomParam("hidedisabled"))
        {
            filter.and(new QFilter("status", "=", RuleStatusEnum.ENABLE.getStatus()));
        }
        // The rows are sorted by ascending sequence, so the entry starts in the current order. The
        // user's reordering of rows is what btnOk later saves.
        DynamicObjectCollection rules = QueryServiceHelper.query("emr_rule_entity", "*", new QFilter[] { filter },"sequence asc");
        doFillMappingData(rules);
    }


    /**
     * Replaces every entry row with the given rules, copying id, name, number and sequence. It
     * then refreshes the entry on screen.
     */
    private void doFillMappingData(DynamicObjectCollection mappings) {
        int size = mappings.size();
        DynamicObjectCollection entryEntity = this.getModel().getDataEntity(true)
                .getDynamicObjectCollection(ENTRYENTITY);
        entryEntity.clear();
        for (int i = 0; i < size; i++) {
            DynamicObject addNew = entryEntity.addNew();
            DynamicObject dvo = mappings.get(i);
            addNew.set("id", dvo.get("id"));
            addNew.set("name", dvo.get("name"));
            addNew.set("number", dvo.get("number"));
            addNew.set("sequence", dvo.get("sequence"));
        }
        this.getView().updateView(ENTRYENTITY);
    }

    /**
     * The model is checked before the domain, so only the first missing value is reported.
     */
    private boolean checkNotNull(){
        if( getModelId() == 0)
        {
            getView().showErrorNotification(ResManager.loadKDString("请先选择'体系'。", "EmrRuleSortPlugin_0", "epm-emr-formplugin", new Object[0]));
            return false;
        }

        if(getDomainId()==0)
        {
            getView().showErrorNotification(ResManager.loadKDString("请先选择'业务模型'。", "EmrRuleSortPlugin_1", "epm-emr-formplugin", new Object[0]));
            return false;
        }

        return true;
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        DynamicObjectCollection ruleAssignDys = QueryServiceHelper.query("emr_rule_assigncategory", "rule"
                , new QFilter("category","in",getCategoryIds()).toArray());
        List<Long> ruleIds = ruleAssignDys.stream().map(dy-> dy.getLong("rule")).collect(Collectors.toList());
        e.getQFilters().add(new QFilter("id", "in", ruleIds));

        // Unlike treeNodeClick, the list filter reads "hidedisabled" from the form's model field,
        // not from the custom parameter.
        if((Boolean) this.getModel().getValue("hidedisabled")) {
            e.getQFilters().add(new QFilter("status", "=", RuleStatusEnum.ENABLE.getStatus()));
        }
    }

    /**
     * 获取分类id
     */
    private List<Long> getCategoryIds() {
        // Returns an empty list when the focused node is the root or is not found. A leaf returns
        // just its own id, and an inner node returns every leaf below it. For example, A with
        // children B (leaf) and C (whose child D is a leaf) yields [B, D].
        TreeNode rootWithCache = AbstractTreeBuilder.getRootWithCache(getTreeView());
        TreeNode treeNode = rootWithCache.getTreeNode(getSelectCategoryId());
        if (treeNode == null || rootWithCache.getId().equals(treeNode.getId())) {
            return new ArrayList<>();
        }
        if (treeNode.isLeaf()) {
            return Collections.singletonList(NumberUtils.toLong(treeNode.getId()));
        }
        List<Long> leafNodeIds = new ArrayList<>();
        addLeafNode(treeNode,leafNodeIds);
        return leafNodeIds;
    }

    /**
     * Walks the tree depth first in child order and collects only leaf ids. Inner nodes themselves
     * are never added.
     */
    private static void addLeafNode(TreeNode treeNode,List<Long> leafNodeIds){
        List<TreeNode> children = treeNode.getChildren();
        for (TreeNode child : children) {
            if (child.isLeaf()) {
                leafNodeIds.add(NumberUtils.toLong(child.getId()));
            } else {
                addLeafNode(child,leafNodeIds);
            }
        }
    }

    /**
     * 获取体系Id
     */
    @Override
    public long getModelId() {
        try {
            // A missing parameter or one that is not a Long makes the unboxing fail, and the catch
            // turns that into 0.
            return (Long) getView().getFormShowParameter().getCustomParam("modelid");
        }catch (Exception ex) {
            return 0;
        }
    }

    /**
     * 获取模型Id
     */
    public long getDomainId() {
        try {
            // Uses the same fallback as getModelId: a missing or non-Long "domainid" yields 0.
            return (Long) getView().getFormShowParameter().getCustomParam("domainid");
        }catch (Exception ex) {
            return 0;
        }
    }

    private String getSelectCategoryId() {
        return getTreeView().getTreeState().getFocusNodeId();
    }

    private TreeView getTreeView() {
        return (TreeView)this.getControl("treeviewap");
    }

    /**
     * Keeps the same set of sequence numbers and hands them out by row position. For example, if
     * the rows hold ids [7, 3, 5] and those rules' stored sequences sorted ascending are [10, 20,
     * 30], then 7 gets 10, 3 gets 20 and 5 gets 30. Rows and seqs line up by index only when every
     * row id was loaded.
     */
    void btnOk(){
        try {
            DynamicObjectCollection entryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection(ENTRYENTITY);
            List<Long> ruleIds = entryEntity.stream().map(x -> x.getLong("id")).collect(Collectors.toList());
            QFilter filter = new QFilter("id", "in", ruleIds);

            DynamicObject[] rules = BusinessDataServiceHelper.load("emr_rule_entity", "id, sequence", new QFilter[] { filter },
                    "sequence asc");
            List<Long> seqs = new ArrayList<>(rules.length);
            // Maps each loaded rule id to its loaded object, so each entry row can find the object
            // to update.
            HashMap<Long, DynamicObject> dic = new HashMap<>();
            for (DynamicObject obj : rules) {
                Long id = obj.getLong("id");
                Long seq = obj.getLong("sequence");
                seqs.add(seq);
                dic.put(id, obj);
            }
            List<DynamicObject> result = new ArrayList<>();
            for (int i = 0; i < entryEntity.size(); i++) {
                DynamicObject obj = entryEntity.get(i);
                Long id = obj.getLong("id");
                if (dic.containsKey(id)) {
                    DynamicObject val = dic.get(id);
                    // The new sequence is written only when it differs from the stored one. Each
                    // matched rule is still added to the save list.
                    if (val.getLong("sequence") != seqs.get(i)) {
                        val.set("sequence", seqs.get(i));
                    }
                    result.add(val);
                }
            }
            SaveServiceHelper.save(result.toArray(new DynamicObject[0]));
            this.getView().close();
        }
        catch (Exception e)
        {
            String msg = ResManager.loadKDString("保存失败：", "EmrRuleSortPlugin_2", "epm-emr-formplugin", new Object[0]);
            this.getView().showErrorNotification(msg + e.getMessage());
        }
    }
}
