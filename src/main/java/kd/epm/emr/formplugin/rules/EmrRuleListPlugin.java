/*
 * Drives a business-rule list page in which a category tree and the header fields (model, domain,
 * hide-disabled flag) decide which rules the bill list shows. The model must be set before the
 * domain picker or a tree click will work. Changing model or domain rebuilds the tree and reloads
 * the list, and setFilter then keeps only rules linked to the focused leaf category in the current
 * domain, ordered by sequence. Toolbar items are checked in beforeItemClick and carried out in
 * itemClick: new and number-link edits open the rule editor, copy clones rules with their category
 * and template links, enable, disable and delete act on the selected rows, and sort and
 * execution-log open other forms. Each toolbar action that sets an operation type is logged at the
 * end of itemClick.
 */
package kd.epm.emr.formplugin.rules;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.emr.business.rules.utils.RuleSaveHelper;
import kd.epm.emr.common.tree.RuleCategoryTreeBuilder;
import kd.epm.epbs.business.permission.util.DynamicObjectUtils;
import kd.epm.epbs.business.rules.models.RuleBean;
import kd.epm.epbs.business.rules.support.RuleUtil;
import kd.epm.epbs.business.userSelect.UserQuerySelectHelper;
import kd.epm.epbs.common.bean.IOperationTypeInfo;
import kd.epm.epbs.common.bean.OperationTypeInfo;
import kd.epm.epbs.common.constant.RuleConstant;
import kd.epm.epbs.common.enums.MultiLangEnumBridge;
import kd.epm.epbs.common.enums.OperationTypeEnum;
import kd.epm.epbs.common.enums.RuleStatusEnum;
import kd.epm.epbs.common.tree.AbstractTreeBuilder;
import kd.epm.epbs.common.tree.DynamicTreeContext;
import kd.epm.epbs.common.util.JSONUtils;
import kd.epm.epbs.common.util.TXUtils;
import kd.epm.epbs.formplugin.treelist.AbstractTreeListF7Plugin;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jetbrains.annotations.NotNull;

/**
 * List plugin for rules grouped in a category tree; the tree comes from getDynamicTreeContext and
 * getTreeBuilder.
 */
public class EmrRuleListPlugin extends AbstractTreeListF7Plugin {

    /**
     * Toolbar key of the new-rule button, also used as the close-callback action id so
     * closedCallBack can refresh the list after the editor closes.
     */
    private static final String BAR_NEW_ITEM = "bar_new";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Routes node clicks to treeNodeClick, which blocks category selection until model and
        // domain are filled.
        getTreeView().addTreeNodeClickListener(this);
        BasedataEdit basedataEdit = (BasedataEdit) this.getControl("domain");
        // The domain field may be absent from the form, so the F7 listener is attached only when
        // the control exists.
        if (null != basedataEdit) {
            basedataEdit.addBeforeF7SelectListener(this);
        }
        // These three category-tree buttons are registered so that beforeClick can cancel them
        // with a tip.
        addClickListeners("btn_addnew", "btn_edit", "btn_delete");
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        super.beforeF7Select(event);
        // A model id of 0 means no model is chosen yet, so the picker is cancelled with an error,
        // since domains are filtered by model.
        if (getModelId() == 0) {
            getView().showErrorNotification(
                    ResManager.loadKDString("请先选择'体系'。", "EmrRuleListPlugin_0", "epm-emr-formplugin",
                            new Object[0]));
            event.setCancel(true);
        } else {
            Control control = (Control) event.getSource();
            // Only the domain picker is narrowed, to domains whose model field equals the chosen
            // model id.
            if ("domain".equals(control.getKey())) {
                event.addCustomQFilter(new QFilter("model", "=", getModelId()));
            }
        }

    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String itemKey = evt.getItemKey();
        // Checks here run before itemClick, and cancelling the event stops the toolbar action so
        // itemClick does not run for it.
        switch (itemKey) {
            case BAR_NEW_ITEM:
                // Adding is refused while this one fixed category id is focused; the focused tree
                // node id is compared as a string.
                if ("2003687597250984960".equals(getSelectCategoryId())) {
                    getView().showTipNotification(ResManager.loadKDString("暂不支持在自定义分类下新增业务规则。", "EmrRuleListPlugin_1", "epm-emr-formplugin", new Object[0]));
                    evt.setCancel(true);
                    return;
                }
                // Model and domain must both be set, because the editor receives their ids as
                // custom parameters.
                boolean checkNotNull = checkNotNull();
                if (!checkNotNull) {
                    evt.setCancel(true);
                    return;
                }
                Map<String, Object> focusNode = getFocusCategoryNode();
                // Adding is allowed only when a node is focused and it is not a parent node; with
                // no focus or a parent node, the error below is shown and the click is cancelled,
                // so itemClick can rely on a non-null focus node.
                if (focusNode != null && !(Boolean) focusNode.get("isParent")) {
                    return;
                }
                getView().showErrorNotification(ResManager.loadKDString("请选择明细分类节点新增规则。", "EmrRuleListPlugin_2", "epm-emr-formplugin", new Object[0]));
                evt.setCancel(true);
                break;
            // Copy, enable, disable and delete each need at least one selected list row.
            case "bar_copy":
                checkBeforeOperate(ResManager.loadKDString("请先选择要复制的规则。", "EmrRuleListPlugin_3", "epm-emr-formplugin", new Object[0]), evt);
                break;
            case "bar_enable":
                checkBeforeOperate(ResManager.loadKDString("请先选择要生效的规则。", "EmrRuleListPlugin_4", "epm-emr-formplugin", new Object[0]), evt);
                break;
            case "bar_disable":
                checkBeforeOperate(ResManager.loadKDString("请先选择要失效的规则。", "EmrRuleListPlugin_5", "epm-emr-formplugin", new Object[0]), evt);
                break;
            case "bar_delete":
                checkBeforeOperate(ResManager.loadKDString("请先选择要删除的规则。", "EmrRuleListPlugin_6", "epm-emr-formplugin", new Object[0]), evt);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the given tip and cancels the click when the bill list has no selected row.
     */
    private void checkBeforeOperate(String message, BeforeItemClickEvent evt) {
        if (CollectionUtils.isEmpty(selectedRules())) {
            getView().showTipNotification(message);
            evt.setCancel(true);
        }
    }

    /**
     * Checks model before domain, so with both empty only the model error appears; returns true
     * only when both header fields hold a value.
     */
    private boolean checkNotNull() {
        if (getModel().getValue("model") == null) {
            getView().showErrorNotification(
                    ResManager.loadKDString("请先选择'体系'。", "EmrRuleListPlugin_0", "epm-emr-formplugin",
                            new Object[0]));
            return false;
        } else if (getModel().getValue("domain") == null) {
            getView().showErrorNotification(
                    ResManager.loadKDString("请先选择'业务模型'。", "EmrRuleListPlugin_7", "epm-emr-formplugin",
                            new Object[0]));
            return false;
        } else
            return true;
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // Stays null for refresh, execution-log and unknown keys, so those actions are not logged
        // at the end.
        IOperationTypeInfo operationType = null;
        switch (itemKey) {
            case BAR_NEW_ITEM:
                operationType = OperationTypeEnum.ADD;
                // focusNode is non-null here because beforeItemClick cancels the new click when no
                // node is focused.
                FormShowParameter formShowParameter = initFormShowParameter();
                formShowParameter.setStatus(OperationStatus.ADDNEW);
                Map<String, Object> focusNode = getFocusCategoryNode();
                formShowParameter.setCustomParam("categoryName", focusNode.get("text"));
                formShowParameter.setCustomParam("categoryId", focusNode.get("id"));
                // Rules opened for adding from the list are marked as manually created.
                formShowParameter.setCustomParam("rulesource", RuleStatusEnum.RuleSourceTypeEnum.MANUAL.getValue());
                // Closing the editor calls back with the new-item key, which closedCallBack
                // answers with a list refresh.
                formShowParameter.setCloseCallBack(new CloseCallBack(this, BAR_NEW_ITEM));
                getView().showForm(formShowParameter);
                break;
            case "bar_refresh":
                // The category tree is rebuilt before the list reloads, so both reflect current
                // data.
                initTree();
                refresh();
                break;
            case "bar_delete":
                operationType = OperationTypeEnum.DELETE;
                // The deletion itself happens in confirmCallBack once the user answers Yes; the
                // log entry below is written when the prompt is shown.
                getView().showConfirm(ResManager.loadKDString("是否确认删除？", "EmrRuleListPlugin_8", "epm-emr-formplugin", new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("bar_delete", this));
                break;
            case "bar_copy":
                operationType = OperationTypeEnum.COPY;
                // Existing numbers and sequences are read for the current model and domain only,
                // since copies stay in that domain and must not reuse a number there.
                DynamicObjectCollection ruleDys = QueryServiceHelper.query("emr_rule_entity", "number,sequence", new QFilter("model", "=", getModelId()).and("domain", "=", getValue("domain_id")).toArray());
                // This number list feeds RuleUtil.existNumber, so a copy whose derived number
                // already exists is rejected rather than saved.
                List<String> numbers = ruleDys.stream().map(dy -> dy.getString("number")).collect(Collectors.toList());
                // 排序最大值
                int maxSequence = ruleDys.stream().map(dy -> dy.getInt("sequence")).max(Integer::compareTo).orElse(0);
                // 复制主档
                DynamicObject[] sourceRules = BusinessDataServiceHelper.load(selectedRules().toArray(), getBillList().getEntityType());
                // Holds successful copies only; rules rejected below add a message instead.
                List<DynamicObject> newRules = new ArrayList<>();
                // 源规则id与新规则id对应
                Map<Long, Long> source2Target = new HashMap<>();
                // Sized to the source count, since each source rule adds at most one failure
                // message.
                List<String> failedMessages = new ArrayList<>(sourceRules.length);
                // Each source rule yields either one new rule or one failure message, never both.
                for (DynamicObject rule : sourceRules) {
                    DynamicObject newRuleDy = BusinessDataServiceHelper.newDynamicObject("emr_rule_entity");
                    // 编码
                    String number = rule.getString("number") + "copy";
                    // The copy number is the source number with "copy" appended, e.g. "R01"
                    // becomes "R01copy"; if that number already exists in this domain the rule is
                    // skipped with a message.
                    if (RuleUtil.existNumber(numbers, number)) {
                        failedMessages.add(String.format(ResManager.loadKDString("'%1$s'规则复制失败，已存在编码为'%2$s'的规则，请调整后再执行复制或手工新增。", "EmrRuleListPlugin_9", "epm-emr-formplugin", new Object[0]), rule.getString("number"), number));
                    } else {
                        // 名称
                        String name = String.format(ResManager.loadKDString("%s复制", "EmrRuleListPlugin_21", "epm-emr-formplugin", new Object[0]), rule.getString("name"));
                        // Lengths are checked after the suffix and the name template are applied,
                        // so a source number that fits can still fail once "copy" is added.
                        if (number.length() > RuleConstant.MAX_NUMBER_LIMIT ||
                                name.length() > RuleConstant.MAX_NAME_LIMIT) {
                            failedMessages.add(String.format(ResManager.loadKDString("'%s'规则复制失败，编码或名称超过最大字符数量限制，请调整后再执行复制。", "EmrRuleListPlugin_11", "epm-emr-formplugin", new Object[0]), rule.getString("number")));
                            continue;
                        }
                        // All fields are copied except the id, the audit fields and the sequence
                        // (including the entry rows' ids and audit fields), which are set fresh
                        // below or left at their defaults.
                        DynamicObjectUtils.copy(rule, newRuleDy, Sets.newHashSet("id", "creator", "createtime", "modifier", "modifytime", "sequence", "entryentity.id", "segment_creator", "segment_createtime", "segment_modifier", "segment_modifytime"));
                        // A new global id is assigned up front so it can be recorded in
                        // source2Target before anything is saved.
                        newRuleDy.set("id", DB.genGlobalLongId());
                        newRuleDy.set("number", number);
                        newRuleDy.set("name", name);
                        // 顺序号接续当前最大值
                        maxSequence++;
                        // Sequences continue from the domain maximum: with a maximum of 5 and two
                        // successful copies they get 6 and 7; a failed copy uses no number, and
                        // with no existing rules the first copy gets 1.
                        newRuleDy.set("sequence", maxSequence);
                        newRuleDy.set("creator", RequestContext.get().getCurrUserId());
                        // Each copied entry row is stamped with the current user as its creator.
                        newRuleDy.getDynamicObjectCollection("entryentity").forEach(dy -> dy.set("segment_creator", RequestContext.get().getCurrUserId()));
                        // Links each copied source id to its new id; the link loops below use it
                        // to retarget rows and to drop the links of rules that failed.
                        source2Target.put(rule.getLong("id"), newRuleDy.getLong("id"));
                        newRules.add(newRuleDy);
                    }
                }
                // The message depends on the failure count: none gives success, fewer than the
                // source count gives a partial tip, all gives an error; e.g. three selected with
                // one duplicate number gives the partial tip listing that one message. The message
                // appears before the saves below run.
                if (CollectionUtils.isEmpty(failedMessages)) {
                    getView().showSuccessNotification(ResManager.loadKDString("复制成功。", "EmrRuleListPlugin_12", "epm-emr-formplugin", new Object[0]));
                } else if (failedMessages.size() < sourceRules.length) {
                    getView().showTipNotification(String.format(ResManager.loadKDString("部分成功，存在失败记录。错误信息：%s", "EmrRuleListPlugin_22", "epm-emr-formplugin", new Object[0]), String.join(System.lineSeparator(), failedMessages)));
                } else {
                    getView().showErrorNotification(String.format(ResManager.loadKDString("复制失败。错误信息：%s", "EmrRuleListPlugin_23", "epm-emr-formplugin", new Object[0]), String.join(System.lineSeparator(), failedMessages)));
                }
                // 规则分类关联数据处理
                DynamicObject[] ruleAssignDys = BusinessDataServiceHelper.load("emr_rule_assigncategory", "rule,categoryentity,category", new QFilter("rule", "in", selectedRules()).and("category", "in", getCategoryIds()).toArray());
                // Category links were loaded only for the focused leaf category, since
                // getCategoryIds is empty otherwise, so copies are linked only to that category.
                List<DynamicObject> newRuleAssigns = new ArrayList<>(ruleAssignDys.length);
                for (DynamicObject ruleAssignDy : ruleAssignDys) {
                    // rule_id is the link's rule reference; a null lookup means the source rule
                    // was not copied.
                    Long targetRuleId = source2Target.get(ruleAssignDy.getLong("rule_id"));
                    // 复制失败的规则不复制其关联数据
                    if (targetRuleId == null) {
                        continue;
                    }
                    DynamicObject newRuleAssignDy = BusinessDataServiceHelper.newDynamicObject("emr_rule_assigncategory");
                    // The copy keeps the category fields and takes the new rule id in place of the
                    // source rule.
                    DynamicObjectUtils.copy(ruleAssignDy, newRuleAssignDy, Sets.newHashSet("id", "rule"));
                    newRuleAssignDy.set("rule_id", targetRuleId);
                    newRuleAssignDy.set("creator", RequestContext.get().getCurrUserId());
                    newRuleAssigns.add(newRuleAssignDy);
                }
                // 规则主体关联模板关联数据处理
                DynamicObject[] ruleAssignTemplateDys = BusinessDataServiceHelper.load("emr_rule_assigntemplate", "rule,template,templategroup,executetype", new QFilter("rule", "in", selectedRules()).toArray());
                // Template links are loaded for all selected rules with no category filter, so
                // each successful copy gets every template link of its source.
                List<DynamicObject> newRuleAssignTemplates = new ArrayList<>(ruleAssignTemplateDys.length);
                for (DynamicObject ruleAssignTemplateDy : ruleAssignTemplateDys) {
                    // As with category links, links of rules that failed to copy are skipped.
                    Long targetTemplateRuleId = source2Target.get(ruleAssignTemplateDy.getLong("rule_id"));
                    if (targetTemplateRuleId == null) {
                        continue;
                    }
                    DynamicObject newRuleAssignTemplateDy = BusinessDataServiceHelper.newDynamicObject("emr_rule_assigntemplate");
                    DynamicObjectUtils.copy(ruleAssignTemplateDy, newRuleAssignTemplateDy, Sets.newHashSet("id", "rule"));
                    newRuleAssignTemplateDy.set("rule_id", targetTemplateRuleId);
                    newRuleAssignTemplateDy.set("creator", RequestContext.get().getCurrUserId());
                    newRuleAssignTemplates.add(newRuleAssignTemplateDy);
                }
                // The three saves run inside one TXUtils.required callback, rules first and then
                // their category and template links.
                TXUtils.required(tx -> {
                    SaveServiceHelper.save(newRules.toArray(new DynamicObject[0]));
                    SaveServiceHelper.save(newRuleAssigns.toArray(new DynamicObject[0]));
                    SaveServiceHelper.save(newRuleAssignTemplates.toArray(new DynamicObject[0]));
                });
                // Clears the selection and reloads, so the new copies appear in sequence order.
                refresh();
                break;
            case "bar_enable":
            case "bar_disable":
                // Rules are loaded in full so that only the status and the modify-audit fields
                // change before the bulk save.
                DynamicObject[] targetRules = BusinessDataServiceHelper.load(selectedRules().toArray(), getBillList().getEntityType());
                boolean isEnable = "bar_enable".equals(itemKey);
                for (DynamicObject rule : targetRules) {
                    // Both buttons share one path; isEnable picks the status value, the log type
                    // and the success message.
                    rule.set("status", isEnable ? RuleStatusEnum.ENABLE.getStatus() : RuleStatusEnum.DISABLE.getStatus());
                    rule.set("modifier", RequestContext.get().getCurrUserId());
                    rule.set("modifytime", new Date());
                }
                SaveServiceHelper.save(targetRules);
                if (isEnable) {
                    operationType = OperationTypeEnum.ENABLE;
                    getView().showSuccessNotification(ResManager.loadKDString("已成功生效所选的业务规则。", "EmrRuleListPlugin_15", "epm-emr-formplugin", new Object[0]));
                } else {
                    operationType = OperationTypeEnum.DISABLE;
                    getView().showSuccessNotification(ResManager.loadKDString("已成功失效所选的业务规则。", "EmrRuleListPlugin_16", "epm-emr-formplugin", new Object[0]));
                }
                refresh();
                break;
            case "bar_order":
                // The sort dialog gets the current model, domain and hide-disabled flag; its
                // callback id "set_order" triggers a refresh in closedCallBack.
                FormShowParameter dialog = new FormShowParameter();
                dialog.setFormId("emr_rule_sort");
                dialog.getOpenStyle().setShowType(ShowType.Modal);
                dialog.setCustomParam("modelid", getModel().getValue("model_id"));
                dialog.setCustomParam("domainid", getModel().getValue("domain_id"));
                dialog.setCustomParam("hidedisabled", getModel().getValue("hidedisabled"));
                dialog.setCloseCallBack(new CloseCallBack(this, "set_order"));
                // A custom operation type with key "order" and a localized name is built for the
                // log entry.
                operationType = new OperationTypeInfo("order", new MultiLangEnumBridge("排序", "EmrRuleListPlugin_24", "epm-emr-formplugin"));
                getView().showForm(dialog);
                break;
            case "bar_executelog":
                IFormView view = this.getView();
                IFormView mainPageView = view.getMainView();
                ListShowParameter listShowParameter = new ListShowParameter();
                // The page id joins this page's id with the model id, so each model has one log
                // tab per list page, and an open tab is reused rather than opened again.
                String pageId = getView().getPageId() + getModelId();
                // A new tab opens when there is no main view or no page with that id; otherwise
                // the existing tab is activated and the action is sent to it.
                if (mainPageView == null || mainPageView.getView(pageId) == null) {
                    listShowParameter.setPageId(pageId);
                    listShowParameter.setFormId("emr_rule_execrecordlist");
                    listShowParameter.setBillFormId("emr_rule_executerecord");
                    listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                    listShowParameter.setCustomParam("model", getModel().getValue("model_id"));
                    getView().showForm(listShowParameter);
                } else {
                    IFormView childView = mainPageView.getView(pageId);
                    childView.activate();
                    view.sendFormAction(childView);
                }
                break;
            default:
                break;
        }
        // One log entry per logged action, with no extra detail.
        if (operationType != null) {
            writeLog(operationType, null);
        }
    }

    /**
     * Shared by the new button and the number hyperlink so both open the editor with the same
     * model, domain and category-entity parameters; callers set the status themselves.
     */
    private FormShowParameter initFormShowParameter() {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("emr_rule_edit");
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setCustomParam("model", getModel().getValue("model_id"));
        formShowParameter.setCustomParam("domain", getModel().getValue("domain_id"));
        formShowParameter.setCustomParam("categoryEntity", "emr_rule_category");
        return formShowParameter;
    }

    /**
     * Returns the focused node of the category tree as a map, read for its id, text and isParent
     * values; callers check it for null.
     */
    private Map<String, Object> getFocusCategoryNode() {
        TreeView treeView = getView().getControl("treeviewap");
        return treeView.getTreeState().getFocusNode();
    }

    /**
     * The selection is cleared first so that ids of rows gone after the reload are not kept as
     * selected.
     */
    private void refresh() {
        getBillList().clearSelection();
        getBillList().refresh();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Defaults are filled before super runs, so base initialization already sees a model and a
        // domain of that model.
        long modelId = UserQuerySelectHelper.getRandomModelId(getModelF7Param());
        getModel().setValue("model", modelId);
        getModel().setValue("domain", UserQuerySelectHelper.getRandomDomainId(modelId));
        super.afterCreateNewData(e);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        // Model and domain are not left empty: clearing one puts the old value back.
        if ("model".equals(name) || "domain".equals(name)) {
            Object newValue = e.getChangeSet()[0].getNewValue();
            Object oldValue = e.getChangeSet()[0].getOldValue();
            if (Objects.isNull(newValue)) {
                // beginInit and endInit wrap the restore so it is applied as initialization rather
                // than as a new user edit.
                getModel().beginInit();
                getModel().setValue(name, oldValue);
                getModel().endInit();
            } else if ("model".equals(name)) {
                // A new model gets a domain picked for it by UserQuerySelectHelper, since domains
                // are tied to a model, as the filter in beforeF7Select shows.
                getModel().setValue("domain", UserQuerySelectHelper.getRandomDomainId(((DynamicObject) newValue).getLong("id")));
            }
            // Both the restore and a real change rebuild the tree and reload the list.
            initTree();
            refresh();
        }
        // The hide-disabled flag only feeds setFilter, so a list reload is enough without
        // rebuilding the tree.
        if ("hidedisabled".equals(name)) {
            refresh();
        }
    }

    /**
     * 初始化分类树上下文
     */
    protected DynamicTreeContext getDynamicTreeContext() {
        // Tree nodes are built for the rule entity, and categories with model 0 are included next
        // to those of the current model; the fixed id is passed as the focus tree id.
        DynamicTreeContext context = new DynamicTreeContext("emr_rule_entity");
        context.setFocusTreeId("2005063722162241536");
        context.setqFilters(new QFilter("model", "in", Arrays.asList(0L, getModel().getValue("model_id"))).toArray());
        return context;
    }

    protected AbstractTreeBuilder getTreeBuilder(DynamicTreeContext context) {
        // The category tree is built by RuleCategoryTreeBuilder from the context above.
        return new RuleCategoryTreeBuilder(context);
    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        super.treeNodeClick(evt);
        // A node click with model or domain missing shows the error and cancels the click.
        boolean check = checkNotNull();
        if (!check) {
            evt.setCancel(true);
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // Rules are found through their category links, those linked to the focused leaf category;
        // when a non-leaf node is focused the id list is empty, so no link matches.
        DynamicObjectCollection ruleAssignDys = QueryServiceHelper.query("emr_rule_assigncategory", "rule", new QFilter("category", "in", getCategoryIds()).toArray());
        List<Long> ruleIds = ruleAssignDys.stream().map(dy -> dy.getLong("rule")).collect(Collectors.toList());
        // Only those rule ids within the current domain are kept; e.g. leaf 42 linking rules 7 and
        // 9, where only 7 is in the domain, lists rule 7.
        e.getQFilters().add(new QFilter("id", "in", ruleIds).and("domain", "=", getValue("domain_id")));
        // The hide-disabled flag adds a status filter that keeps only enabled rules.
        if ((boolean) getModel().getValue("hidedisabled")) {
            e.getQFilters().add(new QFilter("status", "=", RuleStatusEnum.ENABLE.getStatus()));
        }
        // Sequence order matches the numbers the copy action continues from the domain maximum.
        e.setOrderBy("sequence");
    }

    private List<Long> getCategoryIds() {
        // The focused node is looked up in the cached tree root.
        TreeNode rootWithCache = AbstractTreeBuilder.getRootWithCache(getTreeView());
        TreeNode treeNode = rootWithCache.getTreeNode(getSelectCategoryId());
        // Only a focused leaf yields an id; a parent, a missing node or no focus gives an empty
        // list, and NumberUtils.toLong gives 0 for a non-numeric id.
        if (treeNode != null && treeNode.isLeaf()) {
            return Collections.singletonList(NumberUtils.toLong(treeNode.getId()));
        } else {
            return new ArrayList<>();
        }
    }

    private TreeView getTreeView() {
        return this.getControl("treeviewap");
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The hyperlink permission check runs before any other handling.
        checkOperationPerm("hyperclick");
        super.billListHyperLinkClick(args);
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        // Only the number column is handled: the default link action is cancelled and the rule
        // editor is opened instead.
        if ("number".equals(fieldName)) {
            args.setCancel(true);
            // The page id joins this page's id with the clicked row's key, so each rule has one
            // editor tab and a second click activates it.
            String pageId = this.getView().getPageId() + getFocusRowPkId();
            IFormView view = this.getView();
            IFormView mainPageView = view.getMainView();
            if (ObjectUtils.isEmpty(mainPageView) ||
                    ObjectUtils.isEmpty(mainPageView.getView(pageId))) {
                FormShowParameter formShowParameter = initFormShowParameter();
                formShowParameter.setStatus(OperationStatus.EDIT);
                formShowParameter.setPageId(pageId);
                Object focusRowPkId = getFocusRowPkId();
                DynamicObject rule = BusinessDataServiceHelper.loadSingle(focusRowPkId, "emr_rule_entity");
                DynamicObjectCollection ruleAssignDys = QueryServiceHelper.query("emr_rule_assigncategory", "category", new QFilter("rule", "=", focusRowPkId).toArray());
                List<Long> categoryIds = ruleAssignDys.stream().map(ruleAssignDy -> ruleAssignDy.getLong("category")).collect(Collectors.toList());
                // The rule's category is the first focused-leaf id it is linked to, else 0; e.g.
                // focused leaf 42 with the rule linked to 42 and 50 gives 42.
                Long ruleCategoryId = 0L;
                for (Long categoryId : getCategoryIds()) {
                    if (categoryIds.contains(categoryId)) {
                        ruleCategoryId = categoryId;
                        break;
                    }
                }
                // The category name is read from the cached tree node with that id.
                String ruleCategoryName = AbstractTreeBuilder.getRootWithCache(getTreeView()).getTreeNode("" + ruleCategoryId).getText();
                // The whole rule goes to the editor as a JSON RuleBean that carries the category
                // name and id.
                RuleBean ruleBean = RuleSaveHelper.fromDynamicObject(rule);
                ruleBean.setCategoryName(ruleCategoryName);
                ruleBean.setCategoryId("" + ruleCategoryId);
                formShowParameter.setCustomParam("rule", JSONUtils.toString(ruleBean));
                getView().showForm(formShowParameter);
            } else {
                IFormView childView = mainPageView.getView(pageId);
                childView.activate();
                view.sendFormAction(childView);
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Deletes only on the bar_delete callback with a Yes answer; any other result leaves the
        // rules untouched.
        if ("bar_delete".equals(messageBoxClosedEvent.getCallBackId()) &&
                MessageBoxResult.Yes == messageBoxClosedEvent.getResult()) {
            List<Long> selectedIds = selectedRules();
            // Removes the rules whose ids are selected when the prompt is answered.
            DeleteServiceHelper.delete("emr_rule_entity", new QFilter[]{new QFilter("id", "in", selectedIds)});
            getView().showSuccessNotification(ResManager.loadKDString("已成功删除所选的业务规则。", "EmrRuleListPlugin_17", "epm-emr-formplugin", new Object[0]));
            refresh();
        }
    }

    @NotNull
    private List<Long> selectedRules() {
        // Each key is turned into text and parsed, and NumberUtils.toLong gives 0 for an
        // unparsable key; the list is never null but may be empty.
        return getBillList().getSelectedRows().stream().map(listSelectedRow -> NumberUtils.toLong("" + listSelectedRow.getPrimaryKeyValue())).collect(Collectors.toList());
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // All three category-tree buttons are cancelled here with a tip that the tree cannot be
        // edited.
        switch (key) {
            case "btn_addnew":
            case "btn_edit":
            case "btn_delete":
                getView().showTipNotification(ResManager.loadKDString("暂不支持对规则分类树的编辑操作。", "EmrRuleListPlugin_18", "epm-emr-formplugin", new Object[0]));
                evt.setCancel(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        String key = ((ColumnDesc) e.getSource()).getKey();
        // Fills the templates column with the comma-joined names of the templates linked to the
        // row's rule, e.g. "A,B"; a rule with no links shows an empty string. One query runs for
        // each displayed row.
        if ("templates".equals(key)) {
            long id = e.getRowData().getLong("id");
            QFilter filter = new QFilter("rule", "=", id);
            DynamicObjectCollection assignTemplates = QueryServiceHelper.query("emr_rule_assigntemplate", "template.name", filter.toArray());
            StringJoiner stringJoiner = new StringJoiner(",");
            assignTemplates.stream().map(dy -> dy.getString("template.name")).forEach(stringJoiner::add);
            e.setFormatValue(stringJoiner.toString());
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Both cases open the category form modally at 600 by 400 pixels; new passes the focused
        // node as parent along with the model id, and edit loads the focused category by its id.
        switch (key) {
            case "btn_addnew":
                BaseShowParameter formShowParameter = new BaseShowParameter();
                formShowParameter.setStatus(OperationStatus.ADDNEW);
                formShowParameter.setFormId("emr_rule_category");
                formShowParameter.setCaption(ResManager.loadKDString("新增自定义规则分类", "EmrRuleListPlugin_19", "epm-emr-formplugin", new Object[0]));
                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                StyleCss styleCss = new StyleCss();
                styleCss.setWidth("600px");
                styleCss.setHeight("400px");
                formShowParameter.getOpenStyle().setInlineStyleCss(styleCss);
                formShowParameter.setCustomParam("parent", getSelectCategoryId());
                formShowParameter.setCustomParam("model", getModelId());
                // The callback ids are the button keys; closedCallBack refreshes only for new
                // rules and sorting, so these do not reload the list.
                formShowParameter.setCloseCallBack(new CloseCallBack(this, key));
                getView().showForm(formShowParameter);
                break;
            case "btn_edit":
                BaseShowParameter editShowParameter = new BaseShowParameter();
                editShowParameter.setStatus(OperationStatus.EDIT);
                editShowParameter.setFormId("emr_rule_category");
                editShowParameter.setPkId(getSelectCategoryId());
                editShowParameter.setCaption(ResManager.loadKDString("编辑自定义规则分类", "EmrRuleListPlugin_20", "epm-emr-formplugin", new Object[0]));
                editShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                StyleCss editStyleCss = new StyleCss();
                editStyleCss.setWidth("600px");
                editStyleCss.setHeight("400px");
                editShowParameter.getOpenStyle().setInlineStyleCss(editStyleCss);
                editShowParameter.setCloseCallBack(new CloseCallBack(this, key));
                getView().showForm(editShowParameter);
                break;
            default:
                break;
        }
    }


    /**
     * The selected category is the tree's focused node id as returned by getFocusNodeId.
     */
    private String getSelectCategoryId() {
        return getFocusNodeId();
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Only the new-rule editor and the sort dialog reload the list when they close.
        if (BAR_NEW_ITEM.equals(actionId) || "set_order".equals(actionId)) {
            refresh();
        }
    }
}
