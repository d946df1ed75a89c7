/*
 * Drives a template list page that pairs a catalog tree with a bill list of templates, scoped to
 * the model chosen on the page. Clicking a tree node stores its id in the page cache under the
 * tree key. setFilter reads that id back through getCatalogQFilter and getTemplateIdsQFilter,
 * which limit the list to that catalog, optionally its descendants, and to the version view in
 * force. Toolbar items and catalog buttons first pass checkModel, then open child forms whose
 * closing is handled in closedCallBack by action id, or show confirmations resolved in
 * confirmCallBack. Page-cache entries for the focused node, the history flag and the history
 * selection are the state these events share.
 */
package kd.epm.emr.formplugin.template;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.emr.business.template.TemplateInfo;
import kd.epm.emr.business.template.service.ITemplateCatalogService;
import kd.epm.emr.business.template.service.ITemplateService;
import kd.epm.emr.business.template.service.impl.TemplateCatalogServiceImpl;
import kd.epm.emr.business.template.service.impl.TemplateServiceImpl;
import kd.epm.emr.formplugin.template.helper.TemplateVersionHelper;
import kd.epm.epbs.common.enums.OperationTypeEnum;
import kd.epm.epbs.common.enums.status.ResultStatusEnum;
import kd.epm.epbs.common.tree.AbstractTreeBuilder;
import kd.epm.epbs.common.tree.DynamicTreeContext;
import kd.epm.epbs.common.tree.SimpleDynamicTreeBuilder;
import kd.epm.epbs.common.util.IDUtils;
import kd.epm.epbs.common.util.OperationLogUtil;
import kd.epm.epbs.common.util.OperationMsgUtil;
import kd.epm.epbs.formplugin.AbstractBaseListPlugin;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * Generic base for template list forms, where T is the TemplateInfo subtype handled; the template
 * entity, catalog entity and version form ids are read through getters such as
 * getEpbsTemplateEntity rather than fixed in this class.
 */
public abstract class AbstractTemplateListPlugin<T extends TemplateInfo> extends AbstractBaseListPlugin implements TreeNodeClickListener, ITemplateOpenPage, ITemplateForm, ITemplateConstant {

    protected static final Log log = LogFactory.getLog(AbstractTemplateListPlugin.class);

    /**
     * True only while afterCreateNewData runs; while it is set, refreshBillList updates the list's
     * order and filter but does not reload it.
     */
    protected boolean isInit = false;

    /**
     * Read through getTemplateService, which creates it on first use; being protected, it can also
     * be assigned directly.
     */
    protected ITemplateService templateService;
    public ITemplateService getTemplateService() {
        // getInstance is called with null here, and the result is kept in the field so later calls
        // reuse it.
        if(null == templateService) templateService = TemplateServiceImpl.getInstance(null);
        return templateService;
    }

    protected ITemplateCatalogService templateCatalogService;
    public ITemplateCatalogService getTemplateCatalogService() {
        // Same lazy pattern as the template service: created once on first call, then reused.
        if(null == templateCatalogService) templateCatalogService = TemplateCatalogServiceImpl.getInstance();
        return templateCatalogService;
    }

    //region 生命周期

    @Override
    public void initialize() {
        super.initialize();
        // Points the list at the template entity so its rows and hyperlinks refer to templates;
        // the tree listener routes node clicks to treeNodeClick below.
        getBillList().setBillFormId(getEpbsTemplateEntity());
        getTreeView().addTreeNodeClickListener(this);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers the catalog buttons handled in click(); toolbar items such as btn_addtemplate
        // arrive through itemClick instead.
        addClickListeners("btn_addnew", "btn_delete", "btn_modify", "btn_up", "btn_down");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The order matters: the history buttons and the default model are set up first, the root
        // catalog is then ensured for that model, and the tree and list are built last.
        super.afterCreateNewData(e);
        // Set before the refresh calls below so refreshBillList skips billList.refresh() during
        // initial load; it is reset once the initial load is done, so later refreshes reload the list.
        isInit = true;
        // 显示隐藏历史版本按钮
        showOrHideBtn();
        // 默认选中体系
        setDefaultModel();
        // 初始化默认分类（根节点）
        initCatalogRoot();
        // 刷新页面状态
        refreshPage(null);
        isInit = false;
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemkey = evt.getItemKey();
        // checkModel blocks only the items listed in getCheckModelOp when no model is selected;
        // all other items fall through.
        if (!checkModel(itemkey)) return;
        switch (itemkey) {
            case "btn_addtemplate":
                openTemplatePage();
                break;
            case "btn_deltemplate":
                // Deletion needs at least one selected row and template permission; the item key
                // doubles as the confirm callback id, so confirmCallBack's btn_deltemplate case
                // performs the delete.
                if (!isSelectedRows() || !hasTmplateManagerPerm(getSelectedIds())) return;
                deleteShowConfirm(new ConfirmCallBackListener(itemkey, this));
                break;
            case "btn_version":
                openVersionPage();
                break;
            case "btn_showhistory":
            case "btn_hidehistory":
                // 版本化
                showBtnhistory(Objects.equals("btn_showhistory", itemkey), true);
                refreshBillList();
                break;
            case "btn_refresh":
                refreshPage(null);
                break;
        }
    }

    @Override
    public void click(EventObject evt) {
        String itemKey = ((Control) evt.getSource()).getKey();
        // The same model guard applies to the catalog buttons as to the toolbar items.
        if (!checkModel(itemKey)) return;
        switch (itemKey) {
            case "btn_addnew":
            case "btn_modify":
                editCatalog(itemKey);
                break;
            case "btn_delete":
                deleteCatalogShowConfirm();
                break;
            case "btn_up":
            case "btn_down":
                // true moves the focused catalog up among its siblings, false moves it down.
                upAndDownCatalog(Objects.equals(itemKey, "btn_up"));
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returndata = closedCallBackEvent.getReturnData();
        switch (actionId) {
            case "btn_addtemplate":
                // The add dialog returns the new template's base info as a serialized string; it
                // is rebuilt here and the editor opens in ADDNEW status.
                if (returndata instanceof String) {
                    TemplateInfo templateBaseInfo = (TemplateInfo) deSerializedBytes((String) returndata);
                    openTemplateProcessPage(templateBaseInfo, OperationStatus.ADDNEW);
                }
                break;
            case "btn_version":
                // The version list returns a template id as a Long; its simple info is loaded and
                // the editor opens in EDIT status.
                if (returndata instanceof Long) {
                    TemplateInfo templateBaseInfo = getTemplateService().getSimpleTemplateInfo(getTemplateClass(), (Long) returndata);
                    openTemplateProcessPage(templateBaseInfo, OperationStatus.EDIT);
                }
                break;
            case "openTemplateProcessPage":
                // Closing the template editor reloads the list whatever it returned, so saved
                // changes show.
                refreshBillList();
                break;
            case "btn_addnew":
            case "btn_modify":
                // Any other return value, null included, skips both the message and the tree
                // refresh.
                if (returndata instanceof List) {
                    String msg = Objects.equals(actionId, "btn_addnew") ? ResManager.loadKDString("新增模板分类成功。", "AbstractTemplateListPlugin_0", "epm-emr-formplugin", new Object[0])
                            : ResManager.loadKDString("修改模板分类成功。", "AbstractTemplateListPlugin_1", "epm-emr-formplugin", new Object[0]);
                    this.getView().showSuccessNotification(msg);
                    @SuppressWarnings("unchecked")
                    List<Long> ids = (List<Long>) returndata;
                    // Focus moves to the first returned catalog id, e.g. [1001, 1002] focuses node
                    // "1001"; an empty list passes null and refreshTree falls back to the root.
                    refreshTree(CollectionUtils.isNotEmpty(ids) ? IDUtils.toString(ids.get(0)) : null);
                }
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent mbce) {
        super.confirmCallBack(mbce);
        String callBackId = mbce.getCallBackId();
        switch (callBackId) {
            case "btn_deltemplate":
                // Only Yes proceeds; any other result leaves the templates in place.
                if (MessageBoxResult.Yes == mbce.getResult()) deleteConfirm();
                break;
            case "btn_delete":
                if (MessageBoxResult.Yes == mbce.getResult()) {
                    deleteCatalogConfirm();
                    // The parent id is read after the delete but before the tree is rebuilt, so
                    // the tree state still focuses the deleted node and focus lands on its parent.
                    refreshPage(getCatalogParentId());
                }
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        switch (name) {
            case "model":
                //针对模型切换刷新目录树
                initCatalogRoot();
                refreshPage(null);
                break;
            case "treecheckbox":
                // Toggling descendant inclusion changes what getCatalogQFilter returns, so the
                // list is reloaded.
                refreshBillList();
                break;
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        // Opens the template editor for the clicked row instead of the default hyperlink action,
        // which setCancel suppresses.
        openTemplateProcessPage((BillList) args.getHyperLinkClickEvent().getSource());
        args.setCancel(true);
    }

    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        super.listRowDoubleClick(evt);
        // A double click opens the same editor, and the default row action is cancelled.
        openTemplateProcessPage((BillList) evt.getSource());
        evt.setCancel(true);
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        QFilter filter = getCatalogQFilter(false);
        if (null == filter) {
            // With no catalog focused, a filter on id -1 is added so the list shows no rows unless
            // a record has that id.
            e.getQFilters().add(new QFilter("id", "=", -1));
            return;
        }

        // The catalog filter already resolves to an id IN list of templates, so version filtering
        // is part of it.
        e.getQFilters().add(filter);
    }

    public void treeNodeClick(TreeNodeEvent evt) {
        // The node id is cached under the tree key, which is the only place getCatalogId reads the
        // current catalog from.
        getPageCache().put("templatecatalogtree", (String) evt.getNodeId());
        refreshBillList();
    }
    //endregion

    //region 树形结构选择

    public TreeView getTreeView() {
        return getView().getControl("templatecatalogtree");
    }

    protected boolean isAllChild() {
        return (Boolean) getModel().getValue("treecheckbox");
    }

    protected Long getCatalogId() {
        String catalog = getPageCache().get("templatecatalogtree");
        // Converts the cached node id to Long; before any node is clicked the cache may hold
        // nothing, which getCatalogQFilter and checkCatalog detect with IDUtils.isNull.
        return IDUtils.toLong(catalog);
    }

    protected List<Long> getCatalogIdsWithChild(boolean containSelf) {
        //根据节点查询子列表
        TreeNode treeNode = AbstractTreeBuilder.getRootWithCache(getTreeView()).getTreeNode(getCatalogId().toString());
        List<String> allNodeIds = AbstractTreeBuilder.getAllChildNodeIds(treeNode, containSelf);
        return IDUtils.toLongs(allNodeIds);
    }

    // 按选中的分类构建模板过滤条件，未选分类时返回null
    protected QFilter getCatalogQFilter(boolean isContainNull) {
        Long catalogId = getCatalogId();
        if(IDUtils.isNull(catalogId)) return null;
        // 设置目录条件
        QFilter filter = new QFilter("templatecatalog", "=", catalogId);
        // When requested, templates whose catalog is 0 are also matched; setFilter passes false.
        if(isContainNull) filter.or("templatecatalog", "in", new Object[]{0});

        // Example: catalog 10 focused with the box ticked gives templatecatalog = 10 OR
        // templatecatalog IN its descendants; an empty descendant list adds nothing, leaving only
        // catalog 10.
        if (isAllChild()) {
            //如果有递归条件 模板与分类所有子分类下的
            List<Long> allNodeIds = getCatalogIdsWithChild(false);
            //选中所有的子节点id
            if (!allNodeIds.isEmpty()) {
                filter.or("templatecatalog", "in", allNodeIds);
            }
        }
        return getTemplateIdsQFilter(filter);
    }

    protected QFilter getTemplateIdsQFilter(QFilter filter) {
        // 查询模板
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(getEpbsTemplateEntity(), String.join(",", "id", "number", "versionnumber", "group"), filter.toArray());
        Map<Long, DynamicObject> templateMap = dynamicObjects.stream().collect(Collectors.toMap(e -> e.getLong("id"), e -> e));
        List<Long> templateIds;
        // For versioned forms in the simplified view the helper reduces the rows; otherwise the
        // rows are narrowed to the ids cached when history was shown, or all are kept.
        if (isSupportVersion() && !isShowhistory()) {
            // 过滤版本
            Collection<DynamicObject> values = templateMap.values();
            // The helper gets the map's live values view and ids are read back from that same
            // view, so any entry it removes from the view is left out of the result.
            TemplateVersionHelper.filterVersionTemplateTree(values, getEpbsTemplateEntity());
            templateIds = values.stream().map(e -> e.getLong("id")).collect(Collectors.toList());
        } else {
            // 选中的版本
            String seria = getPageCache().get("showhistory_ids");
            // The cached selection is the JSON of the ids selected when history was last shown; an
            // empty or missing entry means no narrowing.
            List<Long> selectIds = StringUtils.isNotEmpty(seria) ? SerializationUtils.fromJsonString(seria, List.class) : null;
            if (CollectionUtils.isNotEmpty(selectIds)) {
                // 过滤版本
                Collection<DynamicObject> values = templateMap.values();
                TemplateVersionHelper.filterVersionTemplateTree(values, getEpbsTemplateEntity(), selectIds);
                templateIds = values.stream().map(e -> e.getLong("id")).collect(Collectors.toList());
            } else {
                templateIds = Lists.newArrayList(templateMap.keySet());
            }
        }
        // The list is filtered by template id rather than by catalog, so catalog and version
        // filtering reach the list as one condition.
        return new QFilter("id", "in", templateIds);
    }

    protected boolean isSupportVersion() {
        // Versioning counts as supported only when both the version edit form id and the version
        // list form id are non-empty.
        return StringUtils.isNotEmpty(getEpbsTplVersionEdit()) && StringUtils.isNotEmpty(getEpbsTplVersionList());
    }

    protected boolean isShowhistory() {
        // Compares with the string "true" written by showBtnhistory; a missing entry reads as
        // false.
        return Objects.equals(Boolean.TRUE.toString(), getPageCache().get("showhistory"));
    }

    protected void showBtnhistory(boolean isShowHistory, boolean isClick) {
        if (isSupportVersion()) {
            // 显示历史版本按钮
            getView().setVisible(!isShowHistory, "btn_showhistory");
            //显示简化版本按钮
            getView().setVisible(isShowHistory, "btn_hidehistory");
            getPageCache().put("showhistory", Boolean.toString(isShowHistory));
            if (isShowHistory) {
                // The entry is not cleared when switching back; it is read only in the branch of
                // getTemplateIdsQFilter that runs while history is shown or versioning is off.
                getPageCache().put("showhistory_ids", SerializationUtils.toJsonString(getSelectedIds()));
            }
        } else {
            // Without versioning, the version button and both history buttons are hidden and no
            // cache entry is written.
            getView().setVisible(false, "btn_version", "btn_showhistory", "btn_hidehistory");
        }
    }

    protected void showOrHideBtn() {
        // Called on page creation so the page starts in the simplified view with no selection
        // cached.
        showBtnhistory(false, false);
    }
    //endregion

    //region 刷新
    protected void initCatalogRoot() {
        // Delegates creation of the model's root catalog to the catalog service; it runs before
        // the tree is built for a model.
        getTemplateCatalogService().createCatalogRoot(getEpbsTemplateCatalog(), getModelId());
    }

    /**
     * The tree is rebuilt before the list is refreshed, and dealItemLogic runs last to set button
     * visibility and enablement.
     */
    protected void refreshPage(String nodeId) {
        refreshTree(nodeId);
        refreshBillList();
        dealItemLogic();
    }

    protected DynamicTreeContext createTreeContext() {
        DynamicTreeContext context = new DynamicTreeContext(getEpbsTemplateCatalog());
        // Only catalogs of the current model are loaded, ordered by sequence, which is the value
        // upAndDownCatalog swaps.
        context.setSelectFields("id,number,name,parent");
        context.setOrderby("sequence");
        context.setqFilters(new QFilter("model", "=", getModelId()).toArray());
        return context;
    }

    protected void refreshTree(String nodeId) {
        DynamicTreeContext context = createTreeContext();
        AbstractTreeBuilder treeBuilder = new SimpleDynamicTreeBuilder(context).buildTree(getTreeView());
        // The root gets a fixed localized caption whatever name the stored root has.
        treeBuilder.getRoot().setText(ResManager.loadKDString("模板分类", "AbstractTemplateListPlugin_2", "epm-emr-formplugin", new Object[0]));
        // A null or empty nodeId means the root is focused.
        if (StringUtils.isEmpty(nodeId)) nodeId = treeBuilder.getRoot().getId();
        context.setFocusTreeId(nodeId);
        // The focus id is set on the context before nodeClick() is called on the builder created
        // from that context.
        treeBuilder.nodeClick();
    }

    protected void refreshBillList() {
        BillList billList = getBillList();
        // The selection is cleared because the rows may change under the new filter.
        billList.clearSelection();//清空billList选中状态
        billList.setOrderBy(getListEntryOrderBy());
        FilterParameter fp = new FilterParameter();
        // The model filter is set as a query parameter on the list; the catalog and version filter
        // is added separately in setFilter.
        fp.setFilter(new QFilter("model", "=", getModelId()));
        billList.setQueryFilterParameter(fp);
        if (!isInit) billList.refresh();
    }

    protected String getListEntryOrderBy() {
        // Rows with the same number list their versions newest first, since versionnumber sorts
        // descending.
        return "sequence,number,versionnumber desc";
    }
    //endregion

    //region 操作校验
    protected boolean isSelectedRows() {
        return isSelectedRows(ResManager.loadKDString("请选择模板。", "AbstractTemplateListPlugin_3", "epm-emr-formplugin", new Object[0]));
    }

    protected boolean isSelectedOneRow() {
        return isSelectedOneRow(ResManager.loadKDString("只允许选择一个模板进行操作。", "AbstractTemplateListPlugin_4", "epm-emr-formplugin", new Object[0]));
    }

    protected Set<String> getCheckModelOp() {
        return checkModelOp;
    }

    protected boolean checkModel(final String itemkey) {
        // A model counts as present when IDUtils finds its id not null; the tip is shown only for
        // guarded items.
        boolean hasModel = IDUtils.isNotNull(getModelId());
        if (!hasModel && getCheckModelOp().contains(itemkey)) {
            getView().showTipNotification(ResManager.loadKDString("请选择体系。", "AbstractTemplateListPlugin_5", "epm-emr-formplugin", new Object[0]));
            return false;
        }
        return true;
    }

    protected boolean checkCatalog(Long catalogId) {
        // A missing catalog id passes when isRootCatalog holds, which also covers a tree with no
        // focused node; otherwise the permission hook decides.
        if (IDUtils.isNull(catalogId) && !isRootCatalog()) {
            getView().showTipNotification(ResManager.loadKDString("请选择一条模板分类。", "AbstractTemplateListPlugin_6", "epm-emr-formplugin", new Object[0]));
            return false;
        }
        return hasCategoryManagerPerm(catalogId);
    }
    //endregion

    //region 打开页面
    protected void openTemplatePage() {
        Long catalogId = getCatalogId();
        if (!checkCatalog(catalogId)) return;

        String caption = ResManager.loadKDString("通用模板", "AbstractTemplateListPlugin_7", "epm-emr-formplugin", new Object[0]);
        // The chosen catalog id goes to the add dialog as KEY_TEMPLATE_CATALOG_ID; its return is
        // handled under btn_addtemplate in closedCallBack.
        openTemplateBaseInfoPage("btn_addtemplate", caption, OperationStatus.ADDNEW, getModelId(), formShowParameter -> formShowParameter.setCustomParam("KEY_TEMPLATE_CATALOG_ID", catalogId));
    }

    // 点击模板，打开模板编辑界面
    protected void openTemplateProcessPage(BillList billList) {
        // Permission is checked for the single focused row before its info is loaded.
        if (!hasTmplateManagerPerm(Collections.singleton((Long) billList.getFocusRowPkId()))) return;

        TemplateInfo templateBaseInfo = getTemplateService().getSimpleTemplateInfo(getTemplateClass(), (Long) billList.getFocusRowPkId());
        openTemplateProcessPage(templateBaseInfo, OperationStatus.EDIT);
    }

    protected void openTemplateProcessPage(TemplateInfo templateBaseInfo, OperationStatus operationStatus) {
        String caption = String.format(ResManager.loadKDString("编辑模板-%s", "AbstractTemplateListPlugin_8", "epm-emr-formplugin", new Object[0]), templateBaseInfo.getNameString());
        // The editor opens under the action id openTemplateProcessPage, so closing it reloads the
        // list; the catalog entity id is passed along as a custom param.
        openTemplateProcessPage("openTemplateProcessPage", caption, operationStatus, templateBaseInfo, formShowParameter -> formShowParameter.setCustomParam("KEY_TEMPLATE_CATALOG_ENTITY", getEpbsTemplateCatalog()));
    }

    /**
     * 版本控制
     */
    protected void openVersionPage() {
        // Requires exactly one selected row, so the first primary key is that row's.
        if (!isSelectedRows() || !isSelectedOneRow()) return;
        Long templateId = (Long) getSelectedRows().getPrimaryKeyValues()[0];
        TemplateInfo templateBaseInfo = getTemplateService().getSimpleTemplateInfo(getTemplateClass(), templateId);
        String caption = String.format(ResManager.loadKDString("版本化-%1$s %2$s ", "AbstractTemplateListPlugin_9", "epm-emr-formplugin", new Object[0]), templateBaseInfo.getNumber(), templateBaseInfo.getNameString());
        // The version list receives the template entity, the model, the edit form id and the
        // template's group; its return is handled under btn_version in closedCallBack.
        ListShowParameter formShowParameter = (ListShowParameter) openPage("btn_version", caption, ShowType.Modal, SHOWPARAMETER_LIST);
        formShowParameter.setFormId(this.getEpbsTplVersionList());
        formShowParameter.setBillFormId(this.getEpbsTemplateEntity());
        formShowParameter.setCustomParam("KEY_MODEL_ID", getModelId());
        formShowParameter.setCustomParam("version_edit_formid", this.getEpbsTplVersionEdit());
        formShowParameter.setCustomParam("group", templateBaseInfo.getGroup());
        getView().showForm(formShowParameter);
    }
    //endregion

    //region 删除模板
    protected void deleteShowConfirm(ConfirmCallBackListener confirmCallBack) {
        String msg = ResManager.loadKDString("是否删除模板？", "AbstractTemplateListPlugin_10", "epm-emr-formplugin", new Object[0]);
        // The listener's callback id decides which confirmCallBack case runs.
        getView().showConfirm(msg, MessageBoxOptions.OKCancel, confirmCallBack);
    }

    protected void deleteConfirm() {
        // Checked again because the selection is read anew after the dialog closes.
        if (!isSelectedRows()) return;

        List<Long> deleteIds = getSelectedIds();
        // Number, name and version are read before deletion, because the rows are gone afterwards
        // and the log needs them.
        DynamicObjectCollection dyns = getTemplateService().queryTemplateDyns(getEpbsTemplateEntity(), deleteIds, Lists.newArrayList("number", "name", "versionnumber"));
        getTemplateService().deleteTemplate(getTemplateClass(), deleteIds);
        getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "AbstractTemplateListPlugin_11", "epm-emr-formplugin", new Object[0]));
        refreshBillList();
        //写日志
        String prefixTips = OperationTypeEnum.DELETE.getNameString();
        String suffixTips = ResultStatusEnum.SUCCESS.getName();
        for (DynamicObject d : dyns) {
            // One log entry is written for each deleted template.
            writeTemplateLog(OperationTypeEnum.DELETE, d, prefixTips, suffixTips);
        }
    }

    protected Class<T> getTemplateClass() {
        return getClazz(0);
    }
    //endregion

    //region 模板分类

    protected boolean isRootCatalog() {
        // A focused node without a parent id, or no focused node at all, is treated as the root.
        if(IDUtils.isNull(IDUtils.toLong(getCatalogParentId()))) return true;
        return false;
    }

    protected String getCatalogParentId() {
        Map<String, Object> node = getTreeView().getTreeState().getFocusNode();
        // Reads parentid from the focus node in the tree state, returning null when nothing is
        // focused.
        return MapUtils.isNotEmpty(node) ? (String) node.get("parentid") : null;
    }

    protected void editCatalog(String itemKey) {
        boolean isAddNew = Objects.equals(itemKey, "btn_addnew");
        // Children can be added under the root, but the root itself cannot be edited.
        if (!isAddNew && isRootCatalog()) {
            getView().showTipNotification(ResManager.loadKDString("根节点不能修改。", "AbstractTemplateListPlugin_12", "epm-emr-formplugin", new Object[0]));
            return;
        }
        if (!hasCategoryManagerPerm(getCatalogId())) return;

        // Editing passes the focused catalog's id; adding passes null and sets the focused catalog
        // as the new one's parent.
        Long pkId = !isAddNew ? getCatalogId() : null;
        openTemplateCatalogPage(itemKey, null, getEpbsTemplateCatalog(), pkId, getModelId(), formShowParameter -> {
            // 新增时设置父分类
            if (isAddNew) formShowParameter.setCustomParam("parent", getCatalogId());
        });
    }

    // 根据模板ID判断是否有权限删除
    protected boolean hasTmplateManagerPerm(Collection<Long> tplIds) {
        // Returns true for every template; subclasses can override it to restrict deleting and
        // opening templates.
        return true;
    }

    // 根据模板分类ID判断是否有权限修改删除
    protected boolean hasCategoryManagerPerm(Long cateId) {
        // Returns true for every catalog; subclasses can override it to restrict catalog edits and
        // moves.
        return true;
    }

    protected void deleteCatalogShowConfirm() {
        if (isRootCatalog()) {
            getView().showTipNotification(ResManager.loadKDString("根节点不能删除。", "AbstractTemplateListPlugin_13", "epm-emr-formplugin", new Object[0]));
            return;
        }

        // The focused catalog itself is included, so a template placed directly in it also blocks
        // deletion.
        List<Long> allCatalogIds = getCatalogIdsWithChild(true);
        if (QueryServiceHelper.exists(getEpbsTemplateEntity(), new QFilter("templatecatalog", "in", allCatalogIds).toArray())) {
            getView().showTipNotification(ResManager.loadKDString("该分类下存在模板不允许删除分类，请移动模板后再操作。", "AbstractTemplateListPlugin_14", "epm-emr-formplugin", new Object[0]));
            return;
        }

        String msg = ResManager.loadKDString("是否删除模板分类？", "AbstractTemplateListPlugin_15", "epm-emr-formplugin", new Object[0]);
        getView().showConfirm(msg, MessageBoxOptions.OKCancel, new ConfirmCallBackListener("btn_delete", this));
    }

    protected void deleteCatalogConfirm() {
        // The whole subtree is deleted together; its numbers are read first for the operation log.
        List<Long> allCatalogIds = getCatalogIdsWithChild(true);
        List<String> numbers = getEntityDataNumber(getEpbsTemplateCatalog(), allCatalogIds.toArray());
        getTemplateCatalogService().deleteCatalog(getEpbsTemplateCatalog(), allCatalogIds, getEpbsTemplateEntity());
        getView().showSuccessNotification(ResManager.loadKDString("删除模板分类成功。", "AbstractTemplateListPlugin_16", "epm-emr-formplugin", new Object[0]));
        OperationLogUtil.writeLog(getBizAppId(), getEpbsTemplateCatalog(), OperationTypeEnum.DELETE, getOpDescriotionByNumber(numbers), getModelId());
    }

    protected void upAndDownCatalog(boolean isUp) {
        Long catalogId = getCatalogId();
        if (!checkCatalog(catalogId)) return;

        String selectNodeId = IDUtils.toString(catalogId);
        TreeNode rootNode = AbstractTreeBuilder.getRootWithCache(getTreeView());

        final TreeNode selectNode = rootNode.getTreeNode(selectNodeId);
        if (selectNode == null) return;

        TreeNode parentNode;
        // A node with no parent id, an unknown parent, or no siblings cannot be moved.
        if (StringUtils.isEmpty(selectNode.getParentid()) || null == (parentNode = rootNode.getTreeNode(selectNode.getParentid())) || parentNode.getChildren().size() == 1) {
            getView().showTipNotification(ResManager.loadKDString("该模板分类的父节点只有一个下级节点，不能上移下移。", "AbstractTemplateListPlugin_17", "epm-emr-formplugin", new Object[0]));
            return;
        }
        List<TreeNode> brothers = parentNode.getChildren();
        int index = brothers.indexOf(selectNode);

        if (isUp && index == 0) {
            getView().showTipNotification(ResManager.loadKDString("该模板分类已是当前父节点的最顶层，不能上移。", "AbstractTemplateListPlugin_18", "epm-emr-formplugin", new Object[0]));
            return;
        }
        if (!isUp && index == brothers.size() - 1) {
            getView().showTipNotification(ResManager.loadKDString("该模板分类已是当前父节点的最下层，不能下移。", "AbstractTemplateListPlugin_19", "epm-emr-formplugin", new Object[0]));
            return;
        }

        // Example: siblings [A, B, C] with B focused: up swaps with A at index 0, down with C at
        // index 2.
        String swapNodeId = brothers.get(isUp ? index - 1 : index + 1).getId();
        // Only the sequence values of the two catalogs are exchanged; the tree is then rebuilt
        // with focus kept on the moved node.
        getTemplateCatalogService().swapCatalogSeq(getEpbsTemplateCatalog(), IDUtils.toLong(selectNodeId), IDUtils.toLong(swapNodeId));

        refreshTree(selectNodeId);
        writeLog(getEpbsTemplateCatalog(), isUp ? OperationTypeEnum.UP : OperationTypeEnum.DOWN, catalogId);
    }
    //endregion

    public void dealItemLogic() {
        boolean fromReport = fromReport();
        // When opened from a report, template add and delete are hidden, the open-report item is
        // shown, and the catalog buttons are disabled.
        getView().setVisible(!fromReport, "btn_addtemplate", "btn_deltemplate");
        getView().setVisible(fromReport, "btn_openreport");
        getView().setEnable(!fromReport, "btn_addnew", "btn_delete", "btn_modify", "btn_up", "btn_down");
    }

    protected boolean fromReport() {
        // Only presence matters: any non-null fromReport value counts.
        return getFormCustomParam("fromReport") != null;
    }


    //region 操作日志
    public void writeTemplateLog(OperationTypeEnum op, DynamicObject dyo, String prefixTips, String suffixTips) {
        String version = "V1.0";
        Object versionnumber = dyo.get("versionnumber");
        if (versionnumber instanceof BigDecimal) version = TemplateVersionHelper.formatVersionNumber((BigDecimal) versionnumber);

        // The log message is built from the template's number.
        writeLog(op, OperationMsgUtil.getWithNumber(dyo.getString("number")));
    }
    //endregion

}
