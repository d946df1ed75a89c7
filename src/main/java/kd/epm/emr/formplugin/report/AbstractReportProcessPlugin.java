/*
 * Runs a spreadsheet report form: it loads a template model and a sheet manager for the selected
 * report tab, builds editable selector fields for the page dimensions, fills float rows and
 * columns and cell values, and saves edited values and then runs business rules. Most state lives
 * in fields that reload themselves from the page cache when null (template model, sheet manager,
 * tab manager, dimension list). That cache is wrapped in a proxy, and the proxy is pushed on
 * destroy or on a forced push. A new form goes afterCreateNewData, then loadReport, then tab
 * setup, the selector panel, the spread JSON and refreshReport. A changed page-dimension field
 * goes through propertyChanged, which rebuilds and refreshes. The save button goes through a
 * client callback into invokeSaveEvent. Subclasses supply the tab model data provider, the member
 * service and the cell data type.
 */
package kd.epm.emr.formplugin.report;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Button;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.spread.F7ItemFillBackArgs;
import kd.bos.form.spread.LookUpDataArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.TabAp;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.VectorAp;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.epm.emr.business.template.CellInfo;
import kd.epm.emr.business.template.FloatCellInfo;
import kd.epm.emr.business.template.ISheetManager;
import kd.epm.emr.business.template.ITemplateModel;
import kd.epm.emr.business.template.ObjectConvertUtils;
import kd.epm.emr.business.template.ReportContext;
import kd.epm.emr.business.template.TemplateInfo;
import kd.epm.emr.business.template.TemplateModelJSONUtil;
import kd.epm.emr.business.template.dimension.IDimension;
import kd.epm.emr.business.template.headerarea.IHeaderObject;
import kd.epm.emr.business.template.pagedim.IPageDimensionEntry;
import kd.epm.emr.business.template.service.ITemplateMemberService;
import kd.epm.emr.business.template.service.ITemplateService;
import kd.epm.emr.business.template.service.impl.TemplateServiceImpl;
import kd.epm.emr.business.template.viewpointdim.IViewPointDimensionEntry;
import kd.epm.emr.common.spread.common.variant.Variant;
import kd.epm.emr.common.spread.domain.Domain;
import kd.epm.emr.common.spread.domain.PageDimDomain;
import kd.epm.emr.common.spread.domain.ViewPointDimDomain;
import kd.epm.emr.common.spread.domain.view.FilterView;
import kd.epm.emr.common.spread.domain.view.SpreadSelector;
import kd.epm.emr.common.spread.domain.view.event.EventConstant;
import kd.epm.emr.common.spread.domain.view.event.NotifyEvent;
import kd.epm.emr.common.spread.domain.view.js.SpreadProperties;
import kd.epm.emr.common.spread.model.DimMember;
import kd.epm.emr.common.spread.model.IDimMember;
import kd.epm.emr.common.spread.model.StatusBarModel;
import kd.epm.emr.common.spread.sheet.Cell;
import kd.epm.emr.common.spread.sheet.ISheet;
import kd.epm.emr.common.template.EmrDefaultDimMember;
import kd.epm.emr.formplugin.report.helper.FloatLogicHelper;
import kd.epm.emr.formplugin.report.helper.PlatformBean;
import kd.epm.emr.formplugin.report.helper.SpreadMemberHelper;
import kd.epm.emr.formplugin.report.impl.AutoFloatServiceImpl;
import kd.epm.emr.formplugin.report.impl.MDDataHandlerServiceImpl;
import kd.epm.emr.formplugin.report.impl.ReportDataRefreshServiceImpl;
import kd.epm.emr.formplugin.report.multi.IReportTabModelDataProvider;
import kd.epm.emr.formplugin.report.multi.ReportCacheService;
import kd.epm.emr.formplugin.report.multi.ReportModelTypeEnum;
import kd.epm.emr.formplugin.report.multi.ReportTabInfo;
import kd.epm.emr.formplugin.report.multi.ReportTabManager;
import kd.epm.emr.formplugin.report.multi.ReportTabModel;
import kd.epm.emr.formplugin.spread.AskExcuteInfo;
import kd.epm.emr.formplugin.spread.ISheetModelSupplier;
import kd.epm.emr.formplugin.spread.SpreadBasePlugin;
import kd.epm.emr.formplugin.spread.SpreadClientInvoker;
import kd.epm.emr.formplugin.spread.SpreadEasyInvoker;
import kd.epm.emr.formplugin.template.helper.MarkSpecialCellHelper;
import kd.epm.emr.formplugin.template.helper.TemplateAreaManagerHelper;
import kd.epm.emr.formplugin.template.helper.TemplateVersionHelper;
import kd.epm.epbs.business.member.f7.NewF7Utils;
import kd.epm.epbs.business.model.f7.MemberF7Parameter;
import kd.epm.epbs.business.olap.VerifyResult;
import kd.epm.epbs.business.page.model.Area;
import kd.epm.epbs.business.page.model.BaseEditElement;
import kd.epm.epbs.business.page.model.Page;
import kd.epm.epbs.business.page.model.VectorElement;
import kd.epm.epbs.business.rules.webapi.RuleExecuteServiceHelper;
import kd.epm.epbs.common.cache.EpbsThreadCache;
import kd.epm.epbs.common.enums.DataTypeEnum;
import kd.epm.epbs.common.enums.OperationTypeEnum;
import kd.epm.epbs.common.model.IDimensionMember;
import kd.epm.epbs.common.model.bean.MemberBean;
import kd.epm.epbs.common.model.bean.ViewBean;
import kd.epm.epbs.common.model.bean.relation.FieldBean;
import kd.epm.epbs.common.model.bean.relation.RelationModelBean;
import kd.epm.epbs.common.model.bean.relation.RelationTypeEnum;
import kd.epm.epbs.common.util.IDUtils;
import kd.epm.epbs.common.util.ObjectSerialUtil;
import kd.epm.epbs.common.util.OperationMsgUtil;
import kd.epm.epbs.formplugin.EpbsBaseFunction;
import kd.epm.epbs.formplugin.IPageCacheProxy;
import kd.epm.epbs.formplugin.ISupportPageCacheProxy;
import kd.epm.epbs.formplugin.model.memberf7.bean.MultiF7Result;
import kd.epm.epbs.formplugin.pageinteraction.DynamicPage;
import kd.epm.epbs.formplugin.pageinteraction.MainPage;
import kd.epm.epdm.common.util.LongUtil;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 报表模型数据处理
 */
public abstract class AbstractReportProcessPlugin<T extends TemplateInfo> extends SpreadBasePlugin implements BeforeF7SelectListener, MainPage,
        ISheetModelSupplier,DynamicPage, EpbsBaseFunction, ISupportPageCacheProxy,IReportConstant {
    /**
     * Reads and writes tab models and the tab manager through the page cache; it is created in
     * initialize, and every tab lookup below goes through it.
     */
    private ReportCacheService cacheService;
    /**
     * Tab manager loaded on first use from the cache service, or newly created when the cache
     * holds none; cacherReportTabManager writes it back.
     */
    private ReportTabManager manager;
    /**
     * Model of the selected tab; initCurrentTabModel replaces it on a tab switch and
     * resetCurrTabModel clears it.
     */
    private ReportTabModel currTabModel;
    /**
     * Filled on first use by getTemplateModel, from the page cache or the template service;
     * resetModel2Null clears it so the next read reloads it.
     */
    protected ITemplateModel<T> templateModel;
    /**
     * Working sheet manager taken from the current tab model; setting it to null makes the next
     * getSheetManager fetch it again and run initSpreadFilter on it.
     */
    protected ISheetManager sm;
    /**
     * Dimension list of the business model, kept here and serialized in the page cache under
     * ALLDIMS_KEY.
     */
    private List<IDimension> allDims;
    protected static final String ALLDIMS_KEY = "allDims";

    /**
     * The service fields below are built on demand by their getters; passing true to a getter
     * throws the old instance away and builds a new one.
     */
    protected AutoFloatServiceImpl floatService;
    protected ReportDataRefreshServiceImpl refreshService;
    protected MDDataHandlerServiceImpl dataHandlerService;
    protected SpreadEasyInvoker easyInvoker;
    protected ITemplateService templateService;

    /**
     * Returns the shared invoker and builds a new one in batch mode when none exists or isCreate
     * is true; callers such as refreshReport and setSpreadCommonStyle queue commands on it and end
     * with startToInvoke.
     */
    public SpreadEasyInvoker getEasyInvoker(boolean isCreate) {
        if (easyInvoker == null || isCreate) {
            easyInvoker = new SpreadEasyInvoker(getClientViewProxy(), getSpreadKey());
            // 批量模式
            easyInvoker.setBatch(true);
        }
        return easyInvoker;
    }

    /**
     * The float service is built with the sheet manager and a new report context as they are at
     * this moment; most callers pass true so it is rebuilt against the current manager.
     */
    public AutoFloatServiceImpl getFloatService(boolean isCreate) {
        if (floatService == null || isCreate) {
            floatService = new AutoFloatServiceImpl(getSheetManager(), getReportContext(), this);
        }
        return floatService;
    }


    public ReportDataRefreshServiceImpl getRefreshService(boolean isCreate) {
        if (refreshService == null || isCreate) {
            refreshService = new ReportDataRefreshServiceImpl();
        }
        return refreshService;
    }

    public MDDataHandlerServiceImpl getDataHandlerService(boolean isCreate) {
        if (dataHandlerService == null || isCreate) {
            dataHandlerService = new MDDataHandlerServiceImpl(getReportContext());
        }
        return dataHandlerService;
    }

    /**
     * The cache service is built after super.initialize; getPageCache here already returns the
     * cache proxy, so the service works through that proxy.
     */
    @Override
    public void initialize() {
        super.initialize();
        cacheService = new ReportCacheService(getPageCache(),getTabModelDataProvider());
    }

    /**
     * Registers the toolbar, the report tab selection, the before-F7 listeners of the
     * page-dimension fields and the spread events.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners("toolbarap");
        Tab reporttab = this.getControl("reporttab");
        if (reporttab != null) {
            reporttab.addTabSelectListener(this::reportTabSelected);
        }
        // True means only listeners are attached to the fields of the page stored on the view;
        // their values are set later by initPageViewPanel, which calls this method with false.
        initAreaValueOrListener(getPage(getView()), true);
        initSpreadListener();
    }

    /**
     * Binds key D to the reportDataSave callback and F9 to showCellInfo on the client spread, with
     * the three flags passed as given.
     */
    public void registSpreadShortcutKey() {
        SpreadClientInvoker.invokeRegistShortcutKey(
                getClientViewProxy(), getSpreadKey(), "reportDataSave", "D",
                true, true, true);
        SpreadClientInvoker.invokeRegistShortcutKey(
                getClientViewProxy(), getSpreadKey(), "showCellInfo", "F9",
                true, true, true);
    }

    /**
     * Rebuilds the shared invoker, adds a "showCellInfo" context menu entry on the viewport, sets
     * the worksheet clipboard option to 1 and sends the queued commands in one call.
     */
    protected void setSpreadCommonStyle() {
        easyInvoker = getEasyInvoker(true);
        easyInvoker.addContextMenuItem("showCellInfo",
                ResManager.loadKDString("维度及字段信息", "AbstractReportProcessPlugin_0", "epm-emr-formplugin",
                        new Object[0]), new String[]{"viewport"});
        easyInvoker.setWorksheetOptions(SpreadProperties.SetWorkSheetOptions.CLIPBOARDOPTIONS.k(), 1);
        easyInvoker.startToInvoke();
    }

    /**
     * Builds the cell info at the top-left cell of the current selection; only a cell bound to a
     * full dimension combination opens the modal info form, which gets the dimension member text
     * as the "showmessage" parameter.
     */
    public void showCellInfo(){
        CellInfo cellInfo=new CellInfo(getSelectorStartRow(),getSelectorStartCol(),getSheetManager(), getReportContext());
        if(!cellInfo.isMDCell()){
            getView().showTipNotification(ResManager.loadKDString("请选择有效的维度组合单元格。", "AbstractReportProcessPlugin_1", "epm-emr-formplugin",new Object[0]));
            return;
        }
        FormShowParameter formparam = new FormShowParameter();
        formparam.setFormId("epbs_crossdiminfo");
        formparam.setCaption(ResManager.loadKDString("维度及字段信息", "AbstractReportProcessPlugin_0", "epm-emr-formplugin", new Object[0]));
        formparam.setParentPageId(getView().getPageId());
        formparam.getOpenStyle().setShowType(ShowType.Modal);
        formparam.setCustomParam("showmessage",cellInfo.getAllDimMemberMessage());
        getView().showForm(formparam);
    }

    /**
     * Empty hook for subclasses; nothing in this class calls it.
     */
    protected void addOneMeniItem(SpreadEasyInvoker invoker) {

    }

    /**
     * Before a single value update, the new value is checked; after a selection, the status bar is
     * refreshed; after a single update, float members are filled; after a multi-cell update, a
     * deferred failure notice is shown.
     */
    protected void initSpreadListener() {
        registerBeforeEvent(EventConstant.ActionName.UPDATE_VALUE, this::beforeUpdateCellValue);
        registerAfterEvent(EventConstant.ActionName.CELL_SELECT, this::invokeCellSelect);
        registerAfterEvent(EventConstant.ActionName.UPDATE_VALUE, this::afterUpdateCellValue);
        // 批量更新数据事件
        registerAfterEvent(EventConstant.ActionName.UPDATE_MULVALUE, this::afterMulUpdateCellValue);
    }

    /**
     * beforeUpdateCellValue only sets the "update_value_fail" flag; this after-event of a
     * multi-cell update shows one notice for the whole batch and removes the flag so it is not
     * shown again.
     */
    public void afterMulUpdateCellValue(NotifyEvent notifyEvent) {
        if(getPageCache().get("update_value_fail")!=null) {
            getPageCache().remove("update_value_fail");
            getView().showTipNotification(ResManager.loadKDString("多维数据区域，不支持填入非数值内容。", "AbstractReportProcessPlugin_2", "epm-emr-formplugin",new Object[0]));
        }
    }

    /**
     * Blocks non-numeric input into multidimensional cells: for example, typing "abc" into a cell
     * bound to a dimension combination cancels the update, sets the failure flag and clears the
     * cell, while "12.5" or any text in a plain cell passes through.
     */
    public void beforeUpdateCellValue(NotifyEvent e){
        Cell cell = (Cell) e.getSource();
        int r = cell.getRow(), c = cell.getCol();
        // Wraps the raw new value so its numeric check can decide whether the cell check is needed
        // at all.
        Variant variant = new Variant(e.getParam());
        if(!variant.isNumeric()){
            CellInfo cellInfo=new CellInfo(r,c,getSheetManager(),getReportContext());
            if(cellInfo.isMDCell()){
                e.setCancel(true);
                getPageCache().put("update_value_fail","true");
                // 清空该单元格
                mergeInvokeUpdateValueCommands(SpreadEasyInvoker.packedUpdateCellMap(r,c,null));
            }
        }
    }

    /**
     * 更新单元格后触发浮动行列
     */
    protected void afterUpdateCellValue(NotifyEvent e) {
        // Only float cells with a dimension number are handled. The typed value is looked up as a
        // member, and the member or the raw text is then written into the float area.
        Cell cell = (Cell) e.getSource();
        int r = cell.getRow(), c = cell.getCol();
        FloatCellInfo floatCellInfo = getSheetManager().getFloatCellInfo(r, c);
        if (floatCellInfo != null && StringUtils.isNotEmpty(floatCellInfo.getDimNum())) {
            String dimNum = floatCellInfo.getDimNum();
            Object val = getEffectiveSheet().getCell(r, c).getValue();

            List<IDimMember> members = new ArrayList<>(16);
            if (val != null) {

                // Without an F7 parameter no lookup is made and the raw value is kept for the
                // fallback member below.
                MemberF7Parameter f7Parameter = getCellF7Parameter(floatCellInfo);
                if (f7Parameter != null) {
                    ORM orm = ORM.create();
                    // Limits the number of rows the member lookup may return.
                    int top = PlatformBean.SPREADF7LOOKUPDATATOP;
                    // 【1】根据编码和名称查询下是否存在成员
                    String memberModel = EpbsThreadCache.getMemberTreeModelByDimNum(getModelId(), dimNum);

                    QFilter qFilter = f7Parameter.listFilter().toFilter();
                    // The value is compared as text to both number and name, so typing "1001"
                    // matches a member numbered 1001 or one named "1001", inside the cell's F7
                    // filter.
                    QFilter qfNumberName = (new QFilter("number", "=", val + "")).or(new QFilter("name", "=", val + ""));

                    DataSet ds = orm.queryDataSet(getClass().getName(), memberModel,
                            "id,number,name,parent.number", new QFilter[]{qFilter, qfNumberName},
                            "id,number,name", top);
                    DynamicObjectCollection queryCollection = orm.toPlainDynamicObjectCollection(ds);

                    if (CollectionUtils.isNotEmpty(queryCollection)) {
                        // Only the first row of the result, sorted by id, number and name, becomes
                        // the float member.
                        members = FloatLogicHelper.memberIdToDimMembers(getModelId(), floatCellInfo.getDimNum(),Collections.singletonList(queryCollection.get(0).getLong("id")));
                    } else {

                        // 可查询的list范围内没有
                        if (floatCellInfo.isRelation()) {
                            // For relation cells with no matching member, the field definition
                            // decides whether the typed text may stay as free text.
                            RelationModelBean relationModelBean = getFloatService(true).getRelationModel(floatCellInfo.getRelationAreaInfo().getRelationModel());
                            FieldBean fieldBean = relationModelBean.getFieldBeanMap().get(floatCellInfo.getFieldNum());
                            // A field missing from the relation model, or one marked as connected,
                            // gets its value dropped, just like a non-relation cell.
                            if (fieldBean == null || fieldBean.isConnect()) {
                                val = null;
                            }
                        } else {
                            val = null;
                        }
                    }

                }
            }

            // Members stay empty when no lookup ran or it found nothing; then one DimMember is
            // built with null id parts, the raw text (or null) and the dimension, so
            // fillFloatMembers runs in every case.
            if(CollectionUtils.isEmpty(members)){
                members = Collections.singletonList(new DimMember(null, val == null ? null : val.toString(), null, FloatLogicHelper.dimNumToIDimension(getModelId(), dimNum)));
            }

            getFloatService(true).fillFloatMembers(members, floatCellInfo);
        }
    }

    /**
     * 单元格选择事件
     */
    protected void invokeCellSelect(NotifyEvent e) {
        // 设置状态栏内容
        setReportStatusBar(e);
    }

    /**
     * 设置状态栏
     * @param e
     */
    protected void setReportStatusBar(NotifyEvent e) {
        // Puts the row and column dimension member text of the selected cell into the spread
        // status bar.
        StatusBarModel statusBarModel = new StatusBarModel();
        CellInfo cellInfo=new CellInfo(getSelectorStartRow(),getSelectorStartCol(),getSheetManager(),getReportContext());
        statusBarModel.setCellNameStr(cellInfo.getRCDimMemberMessage(true));
        SpreadClientInvoker.invokeSetDisplayContent(getClientViewProxy(),getSpreadKey(),statusBarModel);
    }


    /**
     * Stores the selected key, swaps the tab models, marks the tab selected and caches the
     * manager, then loadReport rebuilds the whole view for the new tab.
     */
    protected void reportTabSelected(TabSelectEvent evt) {
        String tabKey = evt.getTabKey();
        getPageCache().put("tabkey_selected", tabKey);
        switchTab(tabKey);
        getReportTabInfoManager().setSelectReportTabInfo(tabKey);
        cacherReportTabManager();
        loadReport();
    }

    /**
     * The backup must come first: cacheCurrentTabModel reads the still-selected old tab and the
     * old sheet manager, and running it after the switch would store the old data under the new
     * tab.
     */
    protected void switchTab(String targTabKey) {
        // 备份
        cacheCurrentTabModel();
        getReportTabInfoManager().setSelectReportTabInfo(targTabKey);
        initCurrentTabModel(targTabKey);
        // 清除缓存
        resetModel2Null();
        cacherReportTabManager();
    }

    /**
     * Clearing both fields makes getTemplateModel and getSheetManager reload for the newly
     * selected tab.
     */
    private void resetModel2Null(){
        templateModel=null;
        sm=null;
    }

    /**
     * Loads the target tab's model through the cache service and rebuilds its sheet manager right
     * away.
     */
    protected void initCurrentTabModel(String tabKey) {
        ReportTabInfo tab = getReportTabInfoManager().searchTab(tabKey);
        currTabModel = cacheService.getReportTabModel(tab);
        currTabModel.reInitSheetManager();
    }

    /**
     * Falls back to the currently selected tab when no model is held, and sets the page cache on
     * each call so the model works with the current, possibly proxied, cache.
     */
    protected ReportTabModel getCurrentTabModel() {
        if (currTabModel == null) {
            currTabModel = cacheService.getReportTabModel(getCurrentReportTabInfo());
        }
        currTabModel.setPageCache(getPageCache());
        return currTabModel;
    }

    /**
     * Drops the held model and removes the selected tab's entry from the cache service.
     */
    protected void resetCurrTabModel() {
        currTabModel = null;
        cacheService.release(getCurrentReportTabInfo().getTabKey());
    }

    public ReportTabInfo getCurrentReportTabInfo() {
        return getReportTabInfoManager().getCurrSelectReportTabInfo();
    }

    // 主要缓存修改的内容
    protected void cacheCurrentTabModel() {
        if (currTabModel == null) return;
        if (getCurrentReportTabInfo() != null && getSheetManager() != null) {
            getCurrentTabModel().setSheetManager(getSheetManager());
            getCurrentTabModel().setTemplateModel(getTemplateModel());
            cacheService.cacheReportTabModel(getCurrentTabModel());
        }
    }

    /**
     * The order matters: the tab info must exist before the tab control is built, the selector
     * panel reads the filter view of the sheet manager, and the spread JSON must reach the client
     * before refresh writes values into it. The loading mask is hidden in finally whatever the
     * outcome.
     */
    protected void loadReport() {
        try {
            initReportTabInfo();
            contructReportTab();
            initPageViewPanel();
            setReportSpreadJson();
            refreshReport();
            setFloatF7Cell();
            MarkSpecialCellHelper.dealSpecialCells(getView(), getSpreadKey(), getSheetManager(),true,false);

        } catch (KDBizException ex) {
            throw new KDBizException(ex.getMessage());
        } finally {
            getView().hideLoading();
        }
    }

    /**
     * Sends the tab's spread JSON first, because the style, the context menu and the shortcut keys
     * are applied to the sheet this JSON creates.
     */
    protected void setReportSpreadJson() {
        SpreadClientInvoker.invokeSetSpreadJsonMethod(getClientViewProxy(), getSpreadKey(),
                getCurrentTabModel().getSpreadJson());
        setSpreadCommonStyle();
        registSpreadShortcutKey();
    }

    /**
     * Skips everything while a page dimension lacks a member. Otherwise it expands float rows and
     * columns, fetches and fills values, pushes only changed cells to the client, hides empty
     * float rows or columns and marks the sheet manager for caching.
     */
    protected void refreshReport() {
        if(isNotCompletePageDimMember()) return;
        if(getReportContext()==null) return;
        //【1】 浮动维度构建
        getFloatService(true).autoFloat();
        //【2】 取数
        //【3】 填数
        getRefreshService(true).reflesh(getSheetManager(),null, getReportContext());
        easyInvoker=getEasyInvoker(true);
        getSheetManager().getSheet().iteratorCells(cell -> {
            // Resetting the change flag after queuing the value means the next refresh sends only
            // cells changed since then.
            if(cell.isChangeVal()) {
                easyInvoker.updataValue(cell.getRow(),cell.getCol(),cell.getValue());
                cell.setChangeVal(false);
            }
        });
        easyInvoker.startToInvoke();
        //【4】 隐藏“空”行列
        getFloatService(true).clearNoDataRowOrColsForFloat();
        //【5】 保存模型
        cacheSheetManager();
    }

    /**
     * True when any page dimension of the filter view has no member; for example, with two page
     * dimensions where only one has a selected member this returns true, and refresh and save both
     * stop early.
     */
    public boolean isNotCompletePageDimMember(){
        return getSheetManager().getFilterView().getPageDomain().getDimensions().stream().anyMatch( d -> CollectionUtils.isEmpty(d.getMembers()));
    }

    /**
     * Only fields whose sign has a cached dimension number are handled here, which means the
     * page-dimension fields built by addDimF7Display.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        String dimNum = getDimNumBySign(name);
        if (dimNum != null) {
            // A cleared field has a null new value; the old member is then written back to the
            // model and kept, so a page dimension cannot be left empty.
            DynamicObject memberDyo = (DynamicObject) e.getChangeSet()[0].getNewValue();
            if (memberDyo == null) {
                memberDyo = (DynamicObject) e.getChangeSet()[0].getOldValue();
                getModel().setValue(e.getProperty().getName(), memberDyo.get("id"));
            } else {
                // A newly chosen member first rebuilds the spread from the template before the
                // member is applied to the filter view.
                rebuildReport();
            }
            // The member is pushed into the filter view with the view id read from its "view.id"
            // property, then cached, refreshed, and F7 cells and special-cell marks are applied
            // again.
            setDynaFilter2SpreadFilter(memberDyo, memberDyo.getLong("view.id"));
            cacheSheetManager();
            refreshReport();
            setFloatF7Cell();
            MarkSpecialCellHelper.dealSpecialCells(getView(), getSpreadKey(), getSheetManager(),true,false);

        }
    }

    /**
     * 界面刷新
     */
    protected void rebuildReport(){
        sm=null;
        getCurrentTabModel().reInitSheetManager();
        getPageCache().remove(getCurrentTabModel().getCacheKey()+ "_spreadserial");
        setReportSpreadJson();
    }

    /**
     * 把pageDataDyo维度页签字段参数设置到口径
     *
     * @param member
     * @param viewId
     */
    public void setDynaFilter2SpreadFilter(DynamicObject member,  long viewId) {

        kd.epm.emr.common.spread.model.IDimension dim = ObjectConvertUtils.toIDimension(member.getDynamicObject("dimension"));
        IDimMember m = ObjectConvertUtils.toDimMember(member, dim);
        ViewBean viewBean = EpbsThreadCache.findViewBeanById(getModelId(), viewId);
        if(viewBean!=null){
            m.setViewNumber(viewBean.getNumber());
            m.setViewId(viewId);
        }

        dim.addMember(m);

        if (getSheetManager().getFilterView().getPageDomain().containsDimension(dim))
            getSheetManager().getFilterView().changePageDim(dim);
        else if (getSheetManager().getFilterView().getFilterDomain().containsDimension(dim))
            getSheetManager().getFilterView().changeFilterDim(dim);
    }

    /**
     * Uses its own invoker rather than the shared one to mark F7 or locked cells for the current
     * sheet manager.
     */
    protected void setFloatF7Cell() {
        new SpreadEasyInvoker(getClientViewProxy(), getSpreadKey()).invokeF7OrLockCell(getSheetManager(),true);
    }

    /**
     * Reads row "r" and column "c", caches the selector so cellF7CallBack knows the target cell,
     * and opens the member F7 with action "cellF7" only when the cell yields an F7 parameter.
     */
    public void spreadF7Click(LinkedHashMap<String,Object> params){
        if(params!=null){
            Integer row=(Integer) params.get("r");
            Integer col=(Integer)params.get("c");
            cacheSpreadF7Selector(row,col);
            MemberF7Parameter f7Param = getCellF7Parameter(row,col);
            if(f7Param!=null) {
                NewF7Utils.openF7(getView(), f7Param, new CloseCallBack(this, "cellF7"));
            }
        }
    }

    /**
     * Returns null for a missing float cell or an empty dimension number. The member scope comes
     * from the relation area keyed by field number for relation cells, and from the row or column
     * dimension entry otherwise.
     */
    private MemberF7Parameter getCellF7Parameter(FloatCellInfo floatCellInfo){
        MemberF7Parameter f7Param = null;
        if(floatCellInfo!=null) {
            String dimNum = floatCellInfo.getDimNum();
            String fieldNum = null;
            String relationModel = null;
            IPageDimensionEntry dimEntry;
            if (floatCellInfo.isRelation()) {
                fieldNum = floatCellInfo.getFieldNum();
                relationModel = floatCellInfo.getRelationAreaInfo().getRelationModel();
                dimEntry = floatCellInfo.getRelationAreaInfo().getMemberScopes().get(floatCellInfo.getFieldNum());
            } else {
                dimEntry = floatCellInfo.getRowColDimEntry();
            }
            if (StringUtils.isNotEmpty(dimNum)) {
                f7Param = getTemplateMemberService().getMemberF7Parameter(dimNum);
                f7Param.setEnableView(true);
                List<QFilter> qFilters = new ArrayList<>(16);
                List<Long> viewIds = new ArrayList<>(16);
                // A non-empty scope adds a range filter and replaces the view id list with the
                // views used in that scope.
                if (dimEntry != null && CollectionUtils.isNotEmpty(dimEntry.getMembers())) {
                    qFilters.add(addMemberRangeFilter(dimEntry));
                    viewIds = SpreadMemberHelper.getViewIdsFromMemberScope(getModelId(),dimNum,dimEntry.getMembers());
                }
                if (floatCellInfo.isRelation()) {
                    addRelationDimFilter(relationModel, fieldNum, qFilters,viewIds);

                } else {
                    // A non-relation cell with no scope views falls back to every view of the
                    // dimension in this model and business model.
                    if(CollectionUtils.isEmpty(viewIds)) {
                        viewIds = SpreadMemberHelper.getViewIdsByDimNum(dimNum, getModelId(), getBizModelId());
                    }
                }
                IHeaderObject ho;
                // When the cell's header object names a view, the member with that view and number
                // is preselected in the F7 together with its view.
                if ((ho = floatCellInfo.getHeaderObject()) != null && StringUtils.isNotEmpty(ho.getViewNumber())) {
                    MemberBean mb = EpbsThreadCache.findMemberBeanByNum(getModelId(),dimNum,ho.getViewNumber(),ho.getNumber());
                    if(mb!=null) {
                        f7Param.setSelectId(mb.getId());
                        f7Param.setViewId(mb.getViewId());
                    }
                }
                SpreadMemberHelper.addViewQFilterForF7Param(f7Param, qFilters,viewIds,true);
                f7Param.setCutTree(false);
            }
        }
        return f7Param;
    }

    protected MemberF7Parameter getCellF7Parameter(Integer row, Integer col) {
        return getCellF7Parameter(getSheetManager().getFloatCellInfo(row, col));
    }

    /**
     * DIMLIB fields with a member scope add a range filter and take the scope's views; MODEL
     * fields take their dimension's view ids. These views are added only when the caller's list is
     * empty, so a cell scope that gave [v1] keeps [v1] even if the field offers [v2].
     */
    public void addRelationDimFilter(String relationModel, String fieldNum, List<QFilter> qFilters,List<Long> viewIds){
        RelationModelBean relationModelBean = getTemplateMemberService().getRelationModel(relationModel);
        FieldBean fieldBean = relationModelBean.getFieldBeanMap().get(fieldNum);
        if(fieldBean!=null) {
            List<Long> ids=new ArrayList<>(16);
            if (RelationTypeEnum.DIMLIB == fieldBean.getTypeEnum() && CollectionUtils.isNotEmpty(fieldBean.getMemberScopes())) {
                qFilters.add(SpreadMemberHelper.getMemberRangeFilter(getModelId(),fieldBean.getDimension().getNumber(),fieldBean.getMemberScopes()));
                ids=SpreadMemberHelper.getViewIdsFromMemberScope(getModelId(),fieldBean.getDimension().getNumber(),fieldBean.getMemberScopes());
            } else if (RelationTypeEnum.MODEL == fieldBean.getTypeEnum() && CollectionUtils.isNotEmpty(fieldBean.getDimension().getViewIds())) {
                ids = fieldBean.getDimension().getViewIds();
            }
            if(CollectionUtils.isEmpty(viewIds)&&CollectionUtils.isNotEmpty(ids)){
                viewIds.addAll(ids);
            }
        }
    }

    /**
     * Builds the member range filter of a page dimension entry for this model.
     */
    public QFilter addMemberRangeFilter(IPageDimensionEntry pageEntry) {
        return SpreadMemberHelper.getPageDimFilter(pageEntry, getModelId());
    }

    /**
     * Serves the type-ahead lookup of a float F7 cell: it caches the cell selector and lets the
     * helper query the dimension's member entity with the cell's F7 list filter, sending matches
     * back to the client spread.
     */
    public void spreadF7LookUpData(LookUpDataArgs args){
        int row = args.getR();
        int col = args.getC();
        cacheSpreadF7Selector(row, col);
        MemberF7Parameter f7Parameter = getCellF7Parameter(row,col);
        if(f7Parameter!=null) {
            String dimNum = f7Parameter.getDimensionNumber();
            String entityName = EpbsThreadCache.getMemberTreeModelByDimNum(getModelId(), dimNum);
            SpreadMemberHelper.spreadF7lookUpData(getClientViewProxy(), getSpreadKey(), args, entityName, f7Parameter.listFilter().toFilter());
        }
    }

    /**
     * Only the "cellF7" action is handled here; every other action id reaches just the superclass
     * handler.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        switch (actionId) {
            case "cellF7":
                cellF7CallBack(closedCallBackEvent);
                break;
            default:

                break;
        }
    }

    /**
     * Looks in the field first, then in the serialized copy in the page cache, and only then loads
     * through the template service; in that last case it also caches the template class, the
     * member service class and the model id, then serializes the model so later requests on this
     * page deserialize it.
     */
    public ITemplateModel<T> getTemplateModel(){
        if(templateModel==null){
            String str = getPageCache().get("MULTISHEET_TEMPLATE_MODEL");
            if (StringUtils.isNotEmpty(str)) {
                templateModel = (ITemplateModel) deSerializedBytes(str);
            }else {
                templateModel = getTemplateService().getTemplateModel(getTemplateClass(), getTemplateId());
                getPageCache().put("templateClass", getTemplateClass().getName());
                getPageCache().put("templateMemberServiceClass", getTemplateMemberService().getClass().getName());
                getPageCache().put("KEY_MODEL_ID", getModelId()+"");
                cacheTemplateModel();
            }
        }
        return templateModel;
    }

    /**
     * Does nothing while no template model is loaded.
     */
    public void cacheTemplateModel(){
        if(templateModel!=null){
            getPageCache().put("MULTISHEET_TEMPLATE_MODEL", toByteSerialized(templateModel));
        }
    }

    /**
     * The template id comes from the form's custom parameter "KEY_TEMPLATE_ID".
     */
    protected Long getTemplateId(){
        return IDUtils.toLong(getFormCustomParam("KEY_TEMPLATE_ID"));
    }

    /**
     * The first call after a reset takes the manager from the current tab model and calls
     * initSpreadFilter, which builds the filter view only when the manager has none.
     */
    @Override
    public ISheetManager getSheetManager() {
        if (sm == null) {
            this.sm = getCurrentTabModel().getSheetManager();
            initSpreadFilter(sm);
        }
        return sm;
    }

    /**
     * Marks the spread model for caching and stores the working sheet manager back on the current
     * tab model.
     */
    public void cacheSheetManager(){
        cacheSheetManager(getSheetManager());
    }

    @Override
    public void cacheSheetManager(ISheetManager sheetManager) {
        isCacheSpreadModel=true;
        getCurrentTabModel().setSheetManager(sheetManager);
    }

    /**
     * 公共条件维度参数，对于不同模板下，选择不同成员
     *
     * @return
     */
    protected String getCommonFilterDimensionInfo() {
        return (String) getFormCustomParam("FilterDimensinInfo");
    }

    /**
     * Three cases: the spread float F7 field gets the "cellF7" callback; lookup list requests get
     * the page-dimension filter; a click or "show more" cancels the default F7 and opens the
     * single-member F7 instead.
     */
    public void beforeF7Select(BeforeF7SelectEvent e) {
        BasedataEdit bs = (BasedataEdit) e.getSource();
        String methodName = PlatformBean.getOpMethod();
        if("spreadf7".equals(bs.getKey())) {
            //浮动行列f7
            e.getFormShowParameter().setCloseCallBack(new CloseCallBack(this, "cellF7"));
        }  else if ("getLookupList".equalsIgnoreCase(methodName)) {
            //默认情况下，e.getFormShowParameter()返回的是ListShowParameter实例
            fillListShowParameter((ListShowParameter) e.getFormShowParameter(), bs);
        } else if ("click".equals(methodName) || "showMore".equals(methodName)) {
            openSingleF7Form(bs);
            e.setCancel(true);
        }
    }

    /**
     * Applies the page dimension's F7 list filter, including member scope and views, to the lookup
     * list.
     */
    public void fillListShowParameter(ListShowParameter showParameter, BasedataEdit basedataEdit) {
        MemberF7Parameter f7Parameter = getPageDimF7ParamBySign(basedataEdit.getKey());
        showParameter.getListFilterParameter().setFilter(f7Parameter.listFilter().toFilter());
    }

    /**
     * Linear search of the template's page dimension entries by dimension number; null means the
     * dimension is not a page dimension.
     */
    protected IPageDimensionEntry getPageDimensionByDimNum(String dimNum){
        for (IPageDimensionEntry pageEntry : getTemplateModel().getPagemembentry()) {
            if(pageEntry.getDimension().getNumber().equals(dimNum)){
                return pageEntry;
            }
        }
        return null;
    }

    /**
     * The close callback action id is the field sign itself, not "cellF7".
     */
    public void openSingleF7Form(BasedataEdit basedataEdit) {
        String sign = basedataEdit.getKey();
        String dimNum = getDimNumBySign(sign);
        CloseCallBack closeCallBack = new CloseCallBack(this, sign);
        getTemplateMemberService().openSingleF7(getDimByNumber(dimNum), getPageDimF7ParamBySign(sign),
                closeCallBack, getView());
    }

    /**
     * Acts only on a MultiF7Result with selected members and a cached selector; the target cell is
     * the selector's top-left cell, and converted members fill that float area before the sheet
     * manager is cached.
     */
    protected void cellF7CallBack(ClosedCallBackEvent evt) {
        if(evt.getReturnData() instanceof MultiF7Result) {
            MultiF7Result result = (MultiF7Result) evt.getReturnData();

            SpreadSelector selector = getSpreadF7Selector();
            if (selector != null && CollectionUtils.isNotEmpty(result.getSelectedMemberList())) {
                FloatCellInfo floatCellInfo = getSheetManager().getFloatCellInfo(selector.getStartRow(), selector.getStartCol());
                if(floatCellInfo!=null) {
                    List<IDimMember> dimMembers = FloatLogicHelper.selectMemberToDimMembers(getModelId(), result,floatCellInfo);
                    if (CollectionUtils.isNotEmpty(dimMembers)) {
                        getFloatService(true).fillFloatMembers(dimMembers, floatCellInfo);
                        cacheSheetManager();
                    }
                }
            }
        }
    }

    /**
     * Handles an item chosen from the type-ahead list: the returned member id becomes one
     * dimension member that fills the float area of that cell.
     */
    public void setSpreadF7Item(F7ItemFillBackArgs arg) {
        int r = arg.getR(), c = arg.getC();
        FloatCellInfo floatCellInfo = getSheetManager().getFloatCellInfo(r, c);
        if (floatCellInfo != null && floatCellInfo.getDimNum() != null) {
            List<IDimMember> members = FloatLogicHelper.memberIdToDimMembers(getModelId(),
                    floatCellInfo.getDimNum(), Collections.singletonList(arg.getId()));
            if (CollectionUtils.isNotEmpty(members)) {
                getFloatService(true).fillFloatMembers(members, floatCellInfo);
                cacheSheetManager();
            }
        }
    }

    /**
     * Builds the filter view only when the manager has none. Viewpoint dimensions each get the
     * template's fixed member with its id and view id; page dimensions get a preset member or the
     * first template member. The filter domain stays null.
     */
    public void initSpreadFilter(ISheetManager sm) {
        if (sm.getFilterView() == null) {
            ViewPointDimDomain view = new ViewPointDimDomain();
            PageDimDomain page = new PageDimDomain();
            kd.epm.emr.common.spread.model.IDimension dim;
            IDimMember member;
            String filterDimensinInfo = getCommonFilterDimensionInfo();
            JSONObject dims = new JSONObject();
            if (StringUtils.isNotEmpty(filterDimensinInfo)) {
                dims = JSONObject.parseObject(filterDimensinInfo);
            }
            for (IViewPointDimensionEntry v : getTemplateModel().getViewpointmembentry()) {
                dim = ObjectConvertUtils.toIDimension(v.getDimension());
                member = ObjectConvertUtils.toDimMember(v.getMember(), dim);
                member.setId(v.getMember().getId());
                member.setViewId(v.getMember().getViewId());
                dim.addMember(member);
                view.addDimension(dim);
            }
            for (IPageDimensionEntry v : getTemplateModel().getPagemembentry()) {
                dim = ObjectConvertUtils.toIDimension(v.getDimension());
                //填入界面设置成员,用于确定f7选择成员模型
                String entityNumber=v.getDimension().getMemberModel();
                // A common filter entry such as {"number":"A01","name":"Alpha"} under the
                // dimension's member model number gives this page dimension a member with that
                // number and name but without an id.
                if (dims.containsKey(entityNumber)) {
                    JSONObject item = (JSONObject) dims.get(entityNumber);
                    EmrDefaultDimMember emrDefaultDimMember = new EmrDefaultDimMember();
                    emrDefaultDimMember.setName(item.getString("name"));
                    emrDefaultDimMember.setNumber(item.getString("number"));
                    member = ObjectConvertUtils.toDimMember(emrDefaultDimMember, dim);
                } else {
                    member =loadPageMemberByTemplate(dim,v);
                }
                // A page dimension with no member is still added, which makes
                // isNotCompletePageDimMember return true until the user picks one.
                if(member!=null){
                    dim.addMember(member);
                }
                page.addDimension(dim);
            }
            sm.setFilterView(new FilterView(view, page,null));
            // When reached from getSheetManager, sm is already assigned, so the no-argument
            // cacheSheetManager stores this same manager.
            cacheSheetManager();
        }
    }

    /**
     * Uses only the first template member: its range is expanded, and the first matched non-zero
     * id wins, for example ids 501 then 502 give 501. A found member bean is converted with the
     * template view number; otherwise the template member itself is used. The result is null when
     * the entry has no members.
     */
    public IDimMember loadPageMemberByTemplate(kd.epm.emr.common.spread.model.IDimension dim,IPageDimensionEntry entry){
        IDimMember member=null;
        if(CollectionUtils.isNotEmpty(entry.getMembers())){
            IDimensionMember m = entry.getMembers().get(0);
            AtomicLong memberId = new AtomicLong(0L);
            SpreadMemberHelper.getMemberRangeItem(dim.getNumber(),m,getModelId()).matchItems(c->{
                if(memberId.get()!=0){
                    return;
                }
                memberId.set(c.getId());
            });
            if(memberId.get()!=0L){
                MemberBean memberBean = EpbsThreadCache.findMemberBeanById(getModelId(), dim.getNumber(), memberId.get());
                if(memberBean!=null){
                    member=ObjectConvertUtils.memBeanToDimMember(memberBean,dim,m.getViewNumber());
                    member.setId(memberBean.getId());
                }
            }
            if(member==null) {
                member = ObjectConvertUtils.toDimMember(m, dim);
                member.setId(m.getId());
                member.setViewNumber(m.getViewNumber());
            }
        }
        return member;
    }


    /**
     * Builds two areas: the common area with the expand and collapse icons and a refresh icon, and
     * the "more" area. Page and filter dimensions become editable fields and viewpoint dimensions
     * locked ones; with the default empty list from getDimsForFlexPanelAp, every field goes to the
     * "more" area.
     */
    public void initPageViewPanel() {
        Page page = new Page();

        Area commArea = new Area("fieldsetpanelap");
        addVectorAp(commArea, "show_more", "kdfont kdfont-shouqi7");
        addVectorAp(commArea, "show_less", "kdfont kdfont-zhankai4");
        Area moreArea = new Area("morefieldsetpanel");

        List<String> dims = getDimsForFlexPanelAp();

        addDimF7Display(commArea, moreArea, false, getSheetManager().getFilterView().getPageDomain(), dims);

        addDimF7Display(commArea, moreArea, true, getSheetManager().getFilterView().getViewPointDomain(), dims);

        addDimF7Display(commArea, moreArea, false, getSheetManager().getFilterView().getFilterDomain(), dims);

        addVectorAp(commArea, "refresh_currentpage", "kdfont kdfont-shuaxin4");

        page.addArea(commArea);
        page.addArea(moreArea);
        setPage(getView(), page);
        page.updatePage(getView());

        // 设置成员默认值
        initAreaValueOrListener(page, false);
        //显示更多/隐藏
        dealFieldPanelapLogic();
    }

    /**
     * With the flag set, the "show_less" icon and the "more" panel are shown and "show_more" is
     * hidden; without it, the reverse.
     */
    private void dealFieldPanelapLogic(){
        boolean isDisplayMore = isTrueFlagInCache("has_display_more");
        this.getView().setVisible(false, isDisplayMore ? "show_more" : "show_less");
        this.getView().setVisible(true, isDisplayMore ? "show_less" : "show_more");
        this.getView().setVisible(isDisplayMore, "morefieldsetpanel");
    }

    /**
     * Adds a clickable icon element with a fixed margin, blue color and font size 12.
     */
    protected void addVectorAp(Area commArea, String key, String fontClass) {
        VectorElement vectorElement = new VectorElement(key, fontClass);
        vectorElement.setCustomStyle((f -> {
            VectorAp newfilap = (VectorAp) f;
            newfilap.setStyle(getVectorStyle());
            newfilap.setForeColor("#0000ff");
            newfilap.setFontSize(12);
        }));
        commArea.addElement(vectorElement);
    }

    /**
     * Icon margins; the negative right margin pulls the next element closer.
     */
    private Style getVectorStyle() {
        Style style = new Style();
        Margin margin = new Margin();
        margin.setBottom("10px");
        margin.setLeft("10px");
        margin.setTop("5px");
        margin.setRight("-10px");
        style.setMargin(margin);
        return style;
    }

    /**
     * Margins of the dimension selector fields.
     */
    private Style getDefaultStyle() {
        Style style = new Style();
        Margin margin = new Margin();
        margin.setRight("1px");
        margin.setLeft("20px");
        margin.setTop("1px");
        margin.setBottom("10px");
        style.setMargin(margin);
        return style;
    }

    /**
     * Runs in two modes. Listener mode registers the icon clicks and a before-F7 listener on each
     * field. Value mode writes each field's cached member id between beginInit and endInit and
     * leaves a field empty when its cached id is 0.
     */
    protected void initAreaValueOrListener(Page page, boolean isListener) {
        if (isListener) {
            addClickListeners("show_more", "show_less", "refresh_currentpage");
        }
        if (!isListener) {
            this.getModel().beginInit();
        }
        // Records whether any element other than the three icons exists; with none, both panels
        // are hidden and the method returns.
        AtomicBoolean flag = new AtomicBoolean(false);
        page.getAreaList().forEach(a -> a.getElementListList().forEach(e -> {
            if ("show_more".equals(e.getSign()) || "show_less".equals(e.getSign()) || "refresh_currentpage".equals(e.getSign())) {
                return;
            }
            flag.set(true);
            if (isListener) {
                BasedataEdit basedataEdit = getControl(e.getSign());
                basedataEdit.addBeforeF7SelectListener(this);
            } else {
                long id = getIdBySing(e.getSign(), "memberid");
                if (id != 0) {
                    setValue(e.getSign(), id);
                }
            }
        }));
        if (!flag.get()) {
            this.getView().setVisible(false, "fieldsetpanelap", "morefieldsetpanel");
            return;
        }
        if (!isListener) {
            //绑定数据
            getModel().endInit();
            this.getView().updateView("fieldsetpanelap");
            this.getView().updateView("morefieldsetpanel");
        }
    }


    /**
     * Save starts the client round trip of syncDataAndSave; refresh re-runs refreshReport with the
     * current filters.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        switch (itemKey) {
            case "btn_save":
                syncDataAndSave();
                break;
            case "btn_refresh":
                refreshReport();
                break;
            default:
                break;
        }
    }

    /**
     * Has the same early exits as refreshReport. A non-empty verify result from the save is thrown
     * as a business error, and after a successful save the business rules of this model and
     * template run, with any messages thrown together as one list text.
     */
    protected void saveOlapData() {
        if(isNotCompletePageDimMember()) return;
        if(getReportContext()==null) return;
        VerifyResult verifyResult = getDataHandlerService(true).save(getSheetManager());
        if (verifyResult != null && !verifyResult.isEmpty()) {
            throw new KDBizException(verifyResult.toString());
        }
        // 业务规则
        Map<Long, String> ruleResult = RuleExecuteServiceHelper.executeBizRules(getModelId(), getTemplateId());
        if (MapUtils.isNotEmpty(ruleResult)) {
            throw new KDBizException(ruleResult.values().toString());
        }
    }

    /**
     * Does not save directly: it asks the client to call back invokeSaveEvent and shows a loading
     * mask, which endSave hides.
     */
    public void syncDataAndSave() {
        getEasyInvoker(true).invokeCallBack("invokeSaveEvent");
        getView().showLoading(new LocaleString(ResManager.loadKDString("处理中...", "AbstractReportProcessPlugin_3", "epm-emr-formplugin", new Object[0])));
    }

    protected abstract DataTypeEnum getCellDataType(Map<String, String> infoMap);

    public ISheet getEffectiveSheet(){
        return getSheetManager().getSheet();
    }

    /**
     * Validates, saves, runs the hook and the save log, then marks all cells unchanged, clears the
     * modified flag, refreshes and caches the tab model. Any exception appears as an error
     * notification, and the mask is always removed.
     */
    public void invokeSaveEvent() {
        try {
            if(validateBeforeActionSave()) {
                saveOlapData();
                afterSaveReportData();
                writeSaveLog();
                getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "AbstractReportProcessPlugin_4", "epm-emr-formplugin", new Object[0]));
                SpreadMemberHelper.updateCellsNotChange(getSheetManager());
                setModified(false);
                refreshReport();
                cacheCurrentTabModel();
            }
        } catch (Exception e) {
            getView().showErrorNotification(e.getMessage());
        }finally {
            endSave();
        }
    }

    /**
     * Hook run after a successful save; by default it only marks the sheet manager for caching.
     */
    protected void afterSaveReportData() {
        cacheSheetManager();
    }

    /**
     * Hook that can stop the save by returning false; by default it allows it.
     */
    protected boolean validateBeforeActionSave(){
        return true;
    }

    protected void endSave() {
        getView().hideLoading();
    }

    /**
     * The two toggle icons store whether "show_more" was clicked and then switch panel visibility;
     * the refresh icon re-runs refreshReport.
     */
    @Override
    public void click(EventObject evt) {
        String key = ((Button) evt.getSource()).getKey();
        switch (key) {
            case "show_more":
            case "show_less":
                cacheTrueOrFalseFlag("has_display_more", "show_more".equals(key));
                dealFieldPanelapLogic();
                break;
            case "refresh_currentpage":
                refreshReport();
                break;
            default:
                break;
        }
    }

    /************************************* 缓存 ******************************************/
    protected String getDimNumBySign(String sign) {
        return getStringBySign(sign, "dimnum");
    }

    protected String getStringBySign(String sign, String suffix) {
        return getPageCache().get(getPageCaheKeyBySign(sign, suffix));
    }

    /**
     * Converts the cached text to a long; callers treat 0 as "no member".
     */
    protected long getIdBySing(String sign, String suffix) {
        return LongUtil.toLong(getPageCache().get(getPageCaheKeyBySign(sign, suffix)));
    }

    /**
     * A null or empty value removes the key, so an id from an earlier member is not left behind.
     */
    protected void cacheBySign(String sign, String suffix, Object val) {
        if (val != null && StringUtils.isNotEmpty(val.toString()))
            getPageCache().put(getPageCaheKeyBySign(sign, suffix), val.toString());
        else
            getPageCache().remove(getPageCaheKeyBySign(sign, suffix));
    }

    /************************************* 查询 ******************************************/

    /**
     * 配置维度列表在公共列表展示,或放在more中
     * @return
     */
    public List<String> getDimsForFlexPanelAp() {
        return new ArrayList<>();
    }


    /**
     * For example, "Entity_Model" and "Entity" give the field sign "entity_model!entity"; the
     * English locale keeps the lower-casing the same on every server.
     */
    protected String sugarF7Key(String memberEntityNumber, String dimNumber) {
        return String.join("!", memberEntityNumber, dimNumber).toLowerCase(Locale.ENGLISH);
    }

    /************************** 维度f7选择 *********************************************************/
    protected void addDimF7Display(Area commArea, Area moreArea, boolean isLock, Domain domain, List<String> dims) {
        if (domain == null || CollectionUtils.isEmpty(domain.getDimensions())) {
            return;
        }
        for (kd.epm.emr.common.spread.model.IDimension d : domain.getDimensions()) {
            String dimNum = d.getNumber();
            if(StringUtils.isEmpty(dimNum)) return;
            String sign = sugarF7Key(d.getUqCode(), dimNum);
            BaseEditElement element = new BaseEditElement(d.getName(), sign, d.getUqCode());
            if (isLock) {
                element.setLock("new,edit,view");
            }
            if(!d.getMembers().isEmpty()) {
                cacheBySign(sign, "memberid", d.getMembers().get(0).getId());
                cacheBySign(sign, "viewid", d.getMembers().get(0).getViewId());
            }
            cacheBySign(sign, "dimnum", dimNum);
            element.setCustomStyle(f -> {
                FieldAp newfilap = (FieldAp) f;
                newfilap.setQuickAddNew(false);
                newfilap.setFireUpdEvt(true);
                newfilap.setFieldTextAlign("center");
                newfilap.setTextAlign("left");
                newfilap.setAlignSelf("center");
                newfilap.setWidth(new LocaleString("200px"));
                // The label gets 12px per character of the dimension name, so a four-character
                // name gives 48px.
                newfilap.setLabelWidth(new LocaleString(12 * d.getName().length() + "px"));
                newfilap.setFieldFontSize(12);
                newfilap.setFontSize(12);
                newfilap.setLabelDirection("h");
                newfilap.setHeight(new LocaleString("20px"));
                newfilap.setStyle(getDefaultStyle());
            });
            if (dims.contains(dimNum)) {
                commArea.addElement(element);
            } else {
                moreArea.addElement(element);
            }
        }
    }


    /**************************** 页签切换 ***********************************************/
    protected void initReportTabInfo() {
        ReportTabInfo tabInfo = new ReportTabInfo(getTemplateId().toString(), getTemplateModel().getTemplateBaseInfo().getNameString(), "reportId", getTemplateId());
        tabInfo.setSelected(true);
        getReportTabInfoManager().addReportTabInfo(tabInfo);
        cacherReportTabManager();
    }


    /**
     * Default model type of the tab; subclasses may return another.
     */
    protected ReportModelTypeEnum getLoadReportModelType() {
        return ReportModelTypeEnum.REPORT;
    }

    /**
     * 缓存填报页签信息
     * 窗体关闭后缓存失效
     */
    protected void cacherReportTabManager() {
        cacheService.cacheReportTabInfoManager(getReportTabInfoManager());
    }

    /**
     * 构建tab页
     */
    private void contructReportTab() {
        TabAp tabap = new TabAp();
        tabap.setKey("reporttab");
        tabap.setName(new LocaleString("reporttab"));
        tabap.setGrow(0);
        List<String> keys = new ArrayList<>();
        Iterator<ReportTabInfo> it = getReportTabInfoManager().iterator();
        while (it.hasNext()) {
            ReportTabInfo tab = it.next();
            TabPageAp page = new TabPageAp();
            page.setKey(tab.getTabKey());
            page.setName(new LocaleString(tab.getTabName()));
            keys.add(page.getKey());
            tabap.getItems().add(page);
            tab.setSelected(true);
        }
        Map<String, Object> features = tabap.createControl();
        Map<String, Object> busyTips = new HashMap<>(1);
        busyTips.put("zh_CN", ResManager.loadKDString("数据加载中，请稍后...", "AbstractReportProcessPlugin_5", "epm-emr-formplugin", new Object[0]));
        features.put("busyTip", busyTips);
        getView().updateControlMetadata("reporttab", features);
        Map<String, Object> closeMap = new HashMap<>();
        closeMap.put("closable", true);
        keys.forEach(key -> getView().updateControlMetadata(key, closeMap));
    }

    /**
     * Uses the held manager, then the cached one, and creates an empty manager when the cache has
     * none.
     */
    protected ReportTabManager getReportTabInfoManager() {

        if (manager != null) return manager;
        manager = cacheService.getReportTabInfoManager();
        if (manager == null) {
            manager = new ReportTabManager();
        }
        return manager;
    }

    /**
     * Loads the whole report for the new form and then hides the lower panel of the split
     * container.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        loadReport();
        ((SplitContainer) this.getControl("showsplitcontainerap")).hidePanel(SplitDirection.down, true);
    }

    /************************************* get/set ******************************************/

    public ITemplateService getTemplateService() {
        if (null == templateService) {
            templateService = TemplateServiceImpl.getInstance(getTemplateMemberService());
        }
        return templateService;
    }

    public Class<T> getTemplateClass() {
        return getClazz(0);
    }

    @Override
    public String getSpreadKey() {
        return "report";
    }
    protected abstract IReportTabModelDataProvider getTabModelDataProvider();

    public abstract ITemplateMemberService getTemplateMemberService();

    /**
     * Business model id of the loaded template model.
     */
    public Long getBizModelId(){
        return IDUtils.toLong(getTemplateModel().getBizModelId());
    }

    protected List<IDimension> getAllDims(){
        return getTemplateMemberService().getAllDims(getBizModelId());
    }

    /**
     * Looks in the field, then the page cache, then the member service, and writes the result back
     * to the page cache; because the test is on emptiness, an empty list is read again from the
     * cache on every call.
     */
    protected List<IDimension> getAllDimsCache(){
        if(CollectionUtils.isEmpty(allDims)){
            String seria = getPageCache().get(ALLDIMS_KEY);
            if (StringUtils.isNotEmpty(seria)) {
                allDims = (List<IDimension>) ObjectSerialUtil.deSerializedBytes(seria);
            }else {
                allDims=getAllDims();
                getPageCache().put(ALLDIMS_KEY,ObjectSerialUtil.toByteSerialized(allDims));
            }
        }
        return allDims;
    }

    /**
     * Linear search by dimension number; null when the number is not found or no list is
     * available.
     */
    protected IDimension getDimByNumber(String dimNumber) {
        List<IDimension> allDims=getAllDimsCache();
        if(allDims!=null){
            for (IDimension d : allDims) {
                if (d.getNumber().equals(dimNumber)) {
                    return d;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Starts from the page dimension's F7 parameter and preselects the member currently held in
     * the field, if any.
     */
    protected MemberF7Parameter getPageDimF7ParamBySign(String sign) {
        String dimNum = getDimNumBySign(sign);
        MemberF7Parameter f7Param = getPageDimF7Param(dimNum);
        Object object;
        if ((object = getValue(sign)) != null && object instanceof DynamicObject) {
            DynamicObject dyo = (DynamicObject) object;
            f7Param.setSelectId(dyo.getLong("id"));
        }
        return f7Param;
    }

    /**
     * Limits the F7 to the template's member scope of this page dimension and its views, sets the
     * business model and adds the view filter with false, while float cells pass true.
     */
    protected MemberF7Parameter getPageDimF7Param(String dimNum){
        MemberF7Parameter f7Param = getTemplateMemberService().getMemberF7Parameter(dimNum);
        IPageDimensionEntry pageDimensionEntry = getPageDimensionByDimNum(dimNum);

        List<Long> views = new ArrayList<>(16);
        List<QFilter> qFilters = new ArrayList<>(16);
        if(pageDimensionEntry!=null&& CollectionUtils.isNotEmpty(pageDimensionEntry.getMembers())) {
            qFilters.add(addMemberRangeFilter(pageDimensionEntry));
            views = SpreadMemberHelper.getViewIdsFromMemberScope(getModelId(),dimNum,pageDimensionEntry.getMembers());
        }
        f7Param.setBizModelId(getBizModelId());
        SpreadMemberHelper.addViewQFilterForF7Param(f7Param,qFilters,views,false);
        return f7Param;
    }

    /******************************** Page Cache Proxy **********************************************/

    private IPageCache            pageCacheProxy = null;
    private IPageCacheProxy.PageCacheProxy        proxy;

    /**
     * The proxy is created once, wraps the platform cache and is registered as the view's
     * IPageCache service so other code on the view gets it too; the wrapper object is kept for
     * pushing and restoring.
     */
    @Override
    public IPageCache getPageCache() {
        if (isOpenPageCacheProxy()) {
            if (pageCacheProxy == null) {
                IPageCacheProxy.PageCacheProxy newProxy = new IPageCacheProxy.PageCacheProxy(super.getPageCache());
                pageCacheProxy = newProxy.getProxy();
                proxy = newProxy;
                this.getView().addService(IPageCache.class, pageCacheProxy);
            }
            return pageCacheProxy;
        }
        return super.getPageCache();
    }

    /**
     * 推送缓存
     */
    public void pushCache() {
        forcePushCache();
    }

    /**
     * 手动强制刷新缓存
     */
    protected void forcePushCache() {
        if (proxy != null) {
            beforeDestroy();
            proxy.pushCache();
        }
    }

    /**
     * Writes the tab model only when cacheSheetManager has marked it since the last write, then
     * clears the mark.
     */
    protected void beforeDestroy() {
        if(isCacheSpreadModel) {
            getCurrentTabModel().cache();
        }
        isCacheSpreadModel=false;
    }

    /**
     * 是否开启缓存机制(默认开启)
     *
     * @return
     */
    public boolean isOpenPageCacheProxy() {
        return true;
    }

    /**
     * Set by cacheSheetManager and cleared by beforeDestroy.
     */
    private boolean isCacheSpreadModel=false;

    /**
     * Pushes the proxied cache and registers the original cache as the view's service again before
     * the superclass teardown.
     */
    @Override
    public void destory() {
        if (isOpenPageCacheProxy()) {
            if(proxy != null) {
                forcePushCache();
                this.getView().addService(IPageCache.class, proxy.getOriginalPageCache());
            }
        }
        super.destory();
    }

    /**
     * Any exception from the row or column check cancels the spread operation and appears as a
     * tip; the relation model lookup reuses the existing float service.
     */
    @Override
    public void rowColOperationCheck(NotifyEvent notifyEvent) {
        try{
            TemplateAreaManagerHelper.rowColOperationCheck(notifyEvent,getSheetManager(),true,
                    s->getFloatService(false).getRelationModel(s));
        }catch (Exception e){
            notifyEvent.setCancel(true);
            getView().showTipNotification(e.getMessage());
        }
    }


    /**
     * Sets the rev flag on the request before the superclass applies the row and column update.
     */
    @Override
    public void updateRowAndCol(AskExcuteInfo askExcuteInfo) {
        askExcuteInfo.setRev(true);
        super.updateRowAndCol(askExcuteInfo);
    }

    /**
     * Marks or unmarks special cells for the request through a new shared invoker.
     */
    public void markSpecialCells(AskExcuteInfo askExcuteInfo,boolean isMark){
        FloatLogicHelper.markSpecialCells(getSheetManager(),getEasyInvoker(true),askExcuteInfo,isMark);
    }


    /**
     * Special-cell marks are removed before the area settings move, and updateRowAndCol2View adds
     * them again once the view has been updated.
     */
    @Override
    public void adjustMultiAreaSetting(AskExcuteInfo askExcuteInfo) {
        markSpecialCells(askExcuteInfo,false);
        TemplateAreaManagerHelper.adjustMultiAreaSetting(new HashSet<>(),getSheetManager(),askExcuteInfo,true);
    }

    @Override
    public void updateRowAndCol2View(IClientViewProxy view, String spreadKey, AskExcuteInfo excuteinfo) {
        super.updateRowAndCol2View(view,spreadKey,excuteinfo);
        markSpecialCells(excuteinfo,true);
    }

    /**
     * Reached by the D shortcut; it shows the JSON of the current sheet manager in a modal text
     * form.
     */
    public void reportDataSave(){
        String smInfo = TemplateModelJSONUtil.toJsonSheetManager(getSheetManager());
        StringBuilder data=new StringBuilder(smInfo);
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("epbs_textmsg");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("msg", data.toString());
        getView().showForm(formShowParameter);
    }

    /**
     * Modified flag kept in the page cache under "is_modify".
     */
    protected boolean isModified() {
        return isTrueFlagInCache("is_modify");
    }

    protected void setModified(boolean isModified) {
        cacheTrueOrFalseFlag("is_modify", isModified);
    }

    /**
     * Each call returns a new context built from the model id and the business model id.
     */
    public ReportContext getReportContext(){
        return new ReportContext(getModelId(),getBizModelId());
    }

    /**
     * Writes a save entry to the operation log, with a success message that carries the template
     * number.
     */
    protected void writeSaveLog(){
        final T template = getTemplateModel().getTemplateBaseInfo();
        TemplateVersionHelper.formatVersionNumber(template.getVersionNumber());
        OperationTypeEnum op = OperationTypeEnum.SAVE;
        writeLog(op, OperationMsgUtil.getSaveSucTipWithNumber(template.getNumber()));
    }
}
