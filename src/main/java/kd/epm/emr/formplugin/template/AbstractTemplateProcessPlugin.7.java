package kd.epm.emr.formplugin.template;
import com.google.common.collect.Lists;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.emr.business.template.TemplateInfo;
import kd.epm.emr.business.template.TemplateModelJSONUtil;
import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.business.template.quote.TemplateMemberQuote;
import kd.epm.emr.common.spread.domain.view.SpreadSelector;
import kd.epm.emr.common.template.enums.FloatTypeEnum;
import kd.epm.emr.common.template.enums.TemplateTypeEnum;
import kd.epm.emr.formplugin.report.helper.FloatLogicHelper;
import kd.epm.emr.formplugin.template.helper.SpreadJsonHelper;
import kd.epm.emr.formplugin.template.helper.TemplateAreaManagerHelper;
import kd.epm.emr.formplugin.template.helper.TemplateProcessHelper;
import kd.epm.epbs.common.model.bean.BizModelBean;
import kd.epm.epbs.common.model.bean.relation.RelationModelBean;
import kd.epm.epbs.common.util.IDUtils;
import kd.epm.epbs.common.util.Tuple;
import kd.epm.epbs.formplugin.ICommunicateBtwForm;
import kd.epm.epbs.formplugin.pageinteraction.MainPage;

public abstract class AbstractTemplateProcessPlugin<T extends TemplateInfo> extends AbstractTemplateBasePlugin<T>
        implements BeforeF7SelectListener, AfterF7SelectListener, ITemplateOpenPage, ITemplateDynamicPage,
        ICommunicateBtwForm, MainPage {

    /**
     * Opens the float-setting dialog only when the click came from the row or column header spread
     * and the checks pass. Headers are refreshed first so the dialog receives current area data.
     */
    protected void showFormFloatSetting() {
        SpreadSelector selector = this.getSpreadSelector();
        if (this.getSpreadSelector() == null) {
            return;
        }
        boolean isRow = this.getRowSpreadKey().equals(selector.getSource());// 选中spread为行spread标题，则代表设置行浮动
        boolean isCol = this.getColSpreadKey().equals(selector.getSource());// 选中spread为列spread标题，则代表设置列浮动
        if (!isRow && !isCol) { // 选中的不是行列标题spread，不处理
            return;
        }
        if (!checkCanSetFloat(isRow)) { // 校验失败则返回
            return;
        }
        this.refreshHeaderDisplays();
        FormShowParameter formShowParameter = this.getFloatSettingFormShowParams();
        formShowParameter.setCustomParam("areaSetting", toByteSerialized(this.getMultiAreaSetting()));
        formShowParameter.setCustomParam("isRow", isRow ? "true" : "false");
        // The page id is kept in the page cache so later calls can reach the same dialog page.
        String pageId = this.getPageIdAndCache(this.getPageCache(), getEpbsFloatSetting(), true);
        this.getPageCache().put("pageId", pageId);
        formShowParameter.setPageId(pageId);
        // Recording the float type in the cache is what lets cellClick route later selections to
        // selectFloatRange.
        setOnFloatSetting(isRow ? FloatTypeEnum.ROW.getVal() + "" : FloatTypeEnum.COL.getVal() + "");
        this.getView().showForm(formShowParameter);
        this.controlSpreadAndBtn("onFloatSetting", true);
    }

    /**
     * Checks run in a fixed order: an area must be selected, its reserved header space must fit,
     * then no other area may lie beside it in the float direction or already float the other way.
     * Each failure shows one notification and returns false.
     */
    protected boolean checkCanSetFloat(boolean isRow) {
        IDataAreaSetting multiAreaSetting = this.getMultiAreaSetting();
        if (multiAreaSetting == null) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("请选择数据区域。", "AbstractTemplateProcessPlugin_16", "epm-emr-formplugin", new Object[0]));
            return false;
        }
        // 检查浮动标题预留空间
        List<IDataAreaSetting> areaSettings = this.getSheetManager().getAreaRanges();
        // A negative offset means the reserved title rows or columns are too few for the floating
        // header.
        int maxFloatOffset = TemplateProcessHelper.getMaxFloatOffset(multiAreaSetting, isRow);
        if (maxFloatOffset < 0) {
            if (isRow) {
                this.getView().showErrorNotification(ResManager.loadKDString("行维度预留标题行单元格空间不足，请检查调整后再设置。",
                        "AbstractTemplateProcessPlugin_17", "epm-emr-formplugin", new Object[0]));
            } else {
                this.getView().showErrorNotification(ResManager.loadKDString("列维度预留标题列单元格空间不足，请检查调整后再设置。",
                        "AbstractTemplateProcessPlugin_18", "epm-emr-formplugin", new Object[0]));
            }
            return false;
        }

        // With a single area there is nothing to clash with, so only the space check applies.
        if (multiAreaSetting != null && areaSettings.size() > 1) {
            String overlapType = TemplateProcessHelper.checkRowColOverlapOnAreas(areaSettings);
            if (isRow && (("row".equals(overlapType)) || ("rowcol".equals(overlapType)))) {
                this.getView()
                        .showErrorNotification(
                                ResManager.loadKDString("存在横向排布的其他数据区域，不允许设置行浮动。", "AbstractTemplateProcessPlugin_19",
                                        "epm-emr-formplugin", new Object[0]));
                return false;
            } else if (!isRow && (("col".equals(overlapType)) || ("rowcol".equals(overlapType)))) {
                this.getView()
                        .showErrorNotification(
                                ResManager.loadKDString("存在纵向排布的其他数据区域，不允许设置列浮动。", "AbstractTemplateProcessPlugin_20",
                                        "epm-emr-formplugin", new Object[0]));
                return false;
            } else {
                // 检查浮动设置
                for (IDataAreaSetting areaSetting : areaSettings) {
                    // 跳过当前数据区域
                    if (!areaSetting.getAreaRange().equals(multiAreaSetting.getAreaRange())) {
                        FloatTypeEnum ft = areaSetting.getFloatOnWhere();
                        // An area floating on both axes blocks either direction, the same as the
                        // opposing single direction.
                        if (isRow && (ft == FloatTypeEnum.COL || ft == FloatTypeEnum.ROWCOL)) {
                            this.getView()
                                    .showErrorNotification(ResManager.loadKDString("已有其他数据区域设置了列浮动，不允许再设置行浮动。",
                                            "AbstractTemplateProcessPlugin_21", "epm-emr-formplugin", new Object[0]));
                            return false;
                        } else if (!isRow && (ft == FloatTypeEnum.ROW || ft == FloatTypeEnum.ROWCOL)) {
                            this.getView()
                                    .showErrorNotification(ResManager.loadKDString("已有其他数据区域设置了行浮动，不允许再设置列浮动。",
                                            "AbstractTemplateProcessPlugin_22", "epm-emr-formplugin", new Object[0]));
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns true when there is no selection or no existing area. Otherwise the new rectangle is
     * tested against each existing area in turn, and the first conflict stops the loop.
     */
    protected boolean checkCanNewArea(SpreadSelector selector, List<IDataAreaSetting> areaRanges, boolean isRelation) {
        if (selector == null || areaRanges == null || areaRanges.isEmpty()) {
            return true;
        }
        String rect = selector.getRect();
        for (IDataAreaSetting areaSetting : areaRanges) {
            String overlapType = TemplateProcessHelper
                    .checkRowColOverlapOnAreaRanges(Lists.newArrayList(rect, areaSetting.getAreaRange()));
            // Relation areas may not sit beside another area in the same rows.
            if (isRelation && "row".equals(overlapType)) {
                // 存在横向排布的其他数据区域，不允许设置关系数据区域。
                this.getView().showErrorNotification(
                        ResManager.loadKDString("存在横向排布的其他数据区域，不允许再设置关系数据区域。", "AbstractTemplateProcessPlugin_23", "epm-emr-formplugin", new Object[0]));
                return false;
            }

            // Once any area floats on both rows and columns, no further area may be added
            // anywhere.
            if (FloatTypeEnum.ROWCOL == areaSetting.getFloatOnWhere()) {
                this.getView().showErrorNotification(ResManager.loadKDString("已存在行列同时浮动的数据区域，不允许再设置数据区域。", "AbstractTemplateProcessPlugin_24",
                        "epm-emr-formplugin", new Object[0]));
                return false;
            }
            if (FloatTypeEnum.ROW == areaSetting.getFloatOnWhere() && "row".equals(overlapType)) {
                this.getView().showErrorNotification(ResManager.loadKDString("已存在行浮动的数据区域，不允许横向再设置数据区域。", "AbstractTemplateProcessPlugin_25",
                        "epm-emr-formplugin", new Object[0]));
                return false;
            }
            if (FloatTypeEnum.COL == areaSetting.getFloatOnWhere() && "col".equals(overlapType)) {
                this.getView().showErrorNotification(ResManager.loadKDString("已存在列浮动的数据区域，不允许纵向再设置数据区域。", "AbstractTemplateProcessPlugin_26",
                        "epm-emr-formplugin", new Object[0]));
                return false;
            }
        }
        return true;
    }

    protected FormShowParameter getFloatSettingFormShowParams() {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(this.getEpbsFloatSetting());
        // The page id is derived from this view's id plus the form id, so one view opens at most
        // one float-setting page; callers may replace it.
        formShowParameter.setPageId(this.getView().getPageId() + this.getEpbsFloatSetting());
        formShowParameter.setParentPageId(this.getView().getPageId());
        formShowParameter.setCustomParam("KEY_MODEL_ID", getModelId());
        formShowParameter.setCustomParam("bizModelId", getBizModelId());

        formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
        // The close callback key "btn_floatsetting" is what the close handler must match to pick
        // up the dialog result.
        CloseCallBack closeCallBack = new CloseCallBack(this, "btn_floatsetting");
        formShowParameter.setCloseCallBack(closeCallBack);
        return formShowParameter;
    }

    protected void setOnFloatSetting(String onFloatSetting) {
        this.getPageCache().put("onFloatSetting", onFloatSetting);
    }

    protected String getOnFloatSetting() {
        return this.getPageCache().get("onFloatSetting");
    }

    /**
     * Only the ROW or COL value counts as active; a missing or other cached value means no float
     * setting is under way.
     */
    protected boolean isOnFloatSetting() {
        String floatType = getOnFloatSetting();
        return floatType != null && (floatType.equals(FloatTypeEnum.ROW.getVal() + "")
                || floatType.equals(FloatTypeEnum.COL.getVal() + ""));
    }

    public void identArea(Object params) {

    }

    public void beforeF7Select(BeforeF7SelectEvent evt) {
        if (evt.getSource() instanceof BasedataEdit && "spreadf7".equals(((BasedataEdit) evt.getSource()).getKey())) {
            beforeF7SelectForSpread(evt);
        } else {
            beforeF7SelectForAreaView(evt);
        }
    }

    /**
     * Remembers the last view chosen per dimension in the page cache as a JSON map. The spread
     * selector itself is excluded, as are selections without a view id or dimension number. A
     * later pick for the same dimension overwrites the earlier one.
     */
    public void afterF7Select(AfterF7SelectEvent e) {
        String key = ((BasedataEdit) e.getSource()).getKey();
        String dimNumber = this.getCurrentDimNumber(key);
        Long viewId = this.getMemberF7ViewId(key);
        if (!"spreadf7".equals(key) && IDUtils.isNotNull(viewId) && StringUtils.isNotEmpty(dimNumber)) {
            // 更新全局变量
            Map<String, Long> areaPVDimViews = null;
            String areaPVDimViewsStr = getPageCache().get("areaPVDimViews");
            if (StringUtils.isNotEmpty(areaPVDimViewsStr)) {
                // After the JSON round trip, the map values may come back as a numeric type other
                // than Long.
                areaPVDimViews = SerializationUtils.fromJsonString(areaPVDimViewsStr, Map.class);
            } else {
                areaPVDimViews = new HashMap<>(16);
            }
            areaPVDimViews.put(dimNumber, viewId);
            getPageCache().put("areaPVDimViews", SerializationUtils.toJsonString(areaPVDimViews));
        }
    }

    protected void beforeF7SelectForSpread(BeforeF7SelectEvent evt) {

    }

    protected void beforeF7SelectForAreaView(BeforeF7SelectEvent evt) {
    }

    /**
     * The form parameter takes precedence; the page cache is a fallback. If both are empty,
     * unboxing the result into long may throw.
     */
    @Override
    public long getModelId() {
        Long modelId = IDUtils.toLong(this.getView().getFormShowParameter().getCustomParam("KEY_MODEL_ID"));
        if (IDUtils.isNull(modelId)) {
            modelId = IDUtils.toLong(getPageCache().get("KEY_MODEL_ID"));
        }
        return modelId;
    }

    @Override
    public AbstractFormPlugin getPlugin() {
        return super.getPlugin();
    }

    @Override
    public String getEpbsTemplateEntity() {
        return this.getTemplateBaseInfo().getDataEntityNumber();
    }

    @Override
    public String getEpbsTemplateProcess() {
        return this.getView().getFormShowParameter().getFormId();
    }

    @Override
    public String getEpbsDimSetting() {
        return (String) this.getFormCustomParam("KEY_TEMPLATE_DIMSETTING");
    }

    @Override
    public String getEpbsFloatSetting() {
        return (String) this.getFormCustomParam("KEY_TEMPLATE_FLOATSETTING");
    }

    /**
     * 当前模板是否配置了数据区域。
     */
    public boolean hasAreaSettings() {
        return this.getSheetManager().hasAreaRange();
    }

    /**
     * Also refreshes the templateModel field as a side effect; returns null when no model is
     * loaded.
     */
    public TemplateTypeEnum getTemplateType() {
        templateModel = this.getTemplateModel();
        if (templateModel != null) {
            return templateModel.getTemplateType();
        }
        return null;
    }

    /**
     * 保存多页签的模板
     */
    protected void save() {
        this.getSpreadContainer().getSpreadJson("saveSpreadJson");
    }

    public void saveSpreadJson(String spreadserial) {
        // 转换sm
        // 固定rect
        TemplateAreaManagerHelper.sortAreaSettings(this.getSheetManager());
        FloatLogicHelper.fixOriginalRange(this.getSheetManager(), false);
        SpreadJsonHelper.syncSpreadCellToSm(spreadserial, this.getSheetManager(), this.getActiveSheet().getSheetName());
        this.cacheSheetManager();// 缓存sm
        this.getTemplateModel().setSheetManager(this.getSheetManager());// 更新模板对象
        this.cacheTemplateModel();
        // Invalid templates still get their data written into the cached model; only the database
        // save and the success message are skipped when validation fails.
        boolean isSave = beforeSaveMultiSheetTemplateModel(spreadserial);
        if (isSave) {
            saveMultiSheetTemplateModel();
            afterSaveMultiSheetTemplateModel();

            this.getView().showSuccessNotification(ResManager.loadKDString("模板保存成功。", "AbstractTemplateProcessPlugin_27", "epm-emr-formplugin", new Object[0]));
        }
    }


    public void syncSpreads(Object params) {

    }

    /**
     * Collects every failure before returning, so the user sees one notification per kind of
     * problem rather than only the first. The template info is filled with data, spread JSON and
     * type even when it returns false.
     */
    protected boolean beforeSaveMultiSheetTemplateModel(String spreadserial) {
        String msg = "";
        T templateBaseInfo = this.getTemplateBaseInfo();
        boolean isValid = true;
        sm = this.getSheetManager();
        Set<String> areas_invalidAVP = new HashSet<>(16);
        Set<String> areas_invalidRela = new HashSet<>(16);
        Set<Tuple<Long, String, String>> invalidBizModels = new HashSet<>(16);
        for (IDataAreaSetting areaSetting : sm.getAreaRanges()) {
            // An area viewpoint entry with no member makes the area invalid; areas are reported by
            // their range string.
            if (areaSetting.getAreaViewpointmembentry().stream().anyMatch(e -> e.getMember() == null)) {
                areas_invalidAVP.add(areaSetting.getAreaRange());
                isValid = false;
            }
            if (areaSetting.isRelation()) {
                RelationModelBean rm = getTemplateMemberService().getRelationModel(areaSetting.getRelationAreaInfo().getRelationModel());
                // A relation area must expose every mandatory field of its relation model among
                // its columns.
                if (!areaSetting.getRelationAreaInfo().getCols().containsAll(rm.getMustInputFields())) {
                    areas_invalidRela.add(areaSetting.getAreaRange());
                    isValid = false;
                }
                // A disabled relation model and a disabled business model are gathered in one set,
                // so the message lists each by name only once.
                if (!rm.getStatus()) {
                    invalidBizModels.add(Tuple.create(rm.getId(), rm.getNumber(), rm.getName()));
                    isValid = false;
                }
            }
        }
        Long bizModelId = this.getBizModelId();
        if (IDUtils.isNotNull(bizModelId)) {
            BizModelBean bmb = getTemplateMemberService().getBizModel(bizModelId);
            if (bmb != null && !bmb.isEnable()) {
                invalidBizModels.add(Tuple.create(bmb.getId(), bmb.getNumber(), bmb.getNameString()));
                isValid = false;
            }
        }
        if (!areas_invalidAVP.isEmpty()) {
            msg = ResManager.loadKDString("数据区域%s中未设置区域隐藏维成员，请设置完整后再保存。", "AbstractTemplateProcessPlugin_28", "epm-emr-formplugin",
                    new Object[]{areas_invalidAVP});
            this.getView().showErrorNotification(msg);
        }
        if (!areas_invalidRela.isEmpty()) {
            msg = ResManager.loadKDString("数据区域%s中未设置完整的必录字段，请设置完整后再保存。", "AbstractTemplateProcessPlugin_29", "epm-emr-formplugin",
                    new Object[]{areas_invalidRela});
            this.getView().showErrorNotification(msg);
        }
        if (!invalidBizModels.isEmpty()) {
            // The message lists only the third tuple element, the model name.
            msg = ResManager.loadKDString("业务模型必须为“启用”状态，对应的报表模板才能保存。业务模型%s状态为禁用，请先启用。", "AbstractTemplateProcessPlugin_30",
                    "epm-emr-formplugin", new Object[]{
                            invalidBizModels.stream().map(e -> e.p3).collect(Collectors.toSet())});
            this.getView().showErrorNotification(msg);
        }

        // A catalog that no longer exists blocks the save even when all areas are valid.
        boolean catalogExist = QueryServiceHelper.exists((String) this.getFormCustomParam("KEY_TEMPLATE_CATALOG_ENTITY"),
                templateBaseInfo.getTemplatecatalogId());
        if (!catalogExist) {
            msg = ResManager.loadKDString("模板分类不存在，请重新选择后再保存。", "AbstractTemplateProcessPlugin_31", "epm-emr-formplugin",
                    new Object[0]);
            this.getView().showErrorNotification(msg);
            isValid = false;
        }

        String data = TemplateModelJSONUtil.toJsonSheetManager(sm);
        // Only the first sheet name is registered, although the model may hold several sheets.
        templateBaseInfo.addSingleTemplateSheet((String) this.getMultiSheetTemplateModel().getSheetNames().get(0));
        templateBaseInfo.setData(data);
        templateBaseInfo.setSpreadJson(spreadserial);
        templateBaseInfo.setTemplatetype(this.getTemplateShowType(sm));
        templateBaseInfo.setBusinessDomain(this.getBizDomainId());

        this.getMultiSheetTemplateModel().setTemplateBaseInfo(templateBaseInfo);
        return isValid;
    }

    protected void saveMultiSheetTemplateModel() {
        T templateBaseInfo = this.getTemplateBaseInfo();
        List<TemplateMemberQuote> quotes = this.getTemplateService().buildMemberQuote(this.getTemplateModel(),
                this.getSheetManager());

        // Whether the record already exists is read before the transaction opens, so the log can
        // tell a new template from an update.
        boolean isAdd = !QueryServiceHelper.exists(templateBaseInfo.getDataEntityNumber(),
                templateBaseInfo.getId());
        // The save and its log entry share one transaction: any exception marks it for rollback
        // and is rethrown, so a failed log write also undoes the template save.
        try (TXHandle required = TX.required("saveTemplateModel")) {
            try {
                this.getTemplateService().saveTemplate(templateBaseInfo, quotes);
                this.writeSaveLog(templateBaseInfo, isAdd);
            } catch (Exception ex) {
                required.markRollback();
                throw ex;
            }
        }
    }

    protected void afterSaveMultiSheetTemplateModel() {
        this.cacheMultiSheetTemplateModel(true);
    }

    @Override
    public void cellClick(SpreadSelector selector) {
        super.cellClick(selector);
        // 框选区域后处理
        if ("VIEW_DEFAULT".equals(getCurrentView()) && "true".equals(this.getPageCache().get("selectArea"))) {
            this.selectArea(selector);
        } else if ("VIEW_EDITAREA".equals(this.getCurrentView()) && isOnFloatSetting()) {
            this.selectFloatRange(selector);
        }
        // The status bar is refreshed only for single-cell clicks on the main spread.
        if (this.getSpreadKey().equals(selector.getSource()) && !selector.isMultiSelectCells()) {
            this.setReportStatusBar();
        }
    }
}
