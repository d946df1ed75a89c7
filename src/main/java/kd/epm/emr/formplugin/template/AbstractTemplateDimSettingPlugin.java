/*
 * Backs a template dialog that sorts a business model's dimensions into three panels and lets the
 * user set them up. The view panel holds hidden dimensions with one member each, the page panel
 * holds dimensions with several members, and the rank panel holds row and column dimensions with
 * no members. Each dimension is drawn as a dynamic text element, members are picked through F7
 * dialogs, and dimensions can be dragged between panels. State is shared through the page cache:
 * the dimension list, the element points and member values kept by the dynamic page helper, the
 * area-view list and the filter-dimension settings. On creation the business model is set and the
 * page is built from the template model or from defaults. A successful confirm validates the
 * panels, writes them back into the template model and returns it serialized to the parent.
 */
package kd.epm.emr.formplugin.template;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.util.StringUtils;
import kd.epm.emr.business.template.ITemplateModel;
import kd.epm.emr.business.template.TemplateInfo;
import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.business.template.dimension.DefaultDimension;
import kd.epm.emr.business.template.dimension.IDimension;
import kd.epm.emr.business.template.pagedim.DefaultPageDimensionEntry;
import kd.epm.emr.business.template.pagedim.IPageDimensionEntry;
import kd.epm.emr.business.template.quote.QuoteTypeEnum;
import kd.epm.emr.business.template.service.ITemplateMemberService;
import kd.epm.emr.business.template.viewpointdim.DefaultViewPointDimensionEntry;
import kd.epm.emr.business.template.viewpointdim.IViewPointDimensionEntry;
import kd.epm.emr.common.spread.domain.view.SpreadSheet;
import kd.epm.emr.common.template.enums.TemplateTypeEnum;
import kd.epm.emr.formplugin.template.helper.SetFilterDimHelper;
import kd.epm.emr.formplugin.template.helper.TemplateDynamicPageHelper;
import kd.epm.epbs.business.model.f7.MemberF7Parameter;
import kd.epm.epbs.business.page.model.Area;
import kd.epm.epbs.business.page.model.Element;
import kd.epm.epbs.business.page.model.Page;
import kd.epm.epbs.business.page.model.TextEditElement;
import kd.epm.epbs.business.page.model.util.DragUtil;
import kd.epm.epbs.common.enums.RangeEnum;
import kd.epm.epbs.common.enums.model.BizModelTypeEnum;
import kd.epm.epbs.common.model.IBaseEntry;
import kd.epm.epbs.common.model.IDimensionMember;
import kd.epm.epbs.common.model.bean.BizModelBean;
import kd.epm.epbs.common.model.bean.ViewBean;
import kd.epm.epbs.common.util.IDUtils;
import kd.epm.epbs.common.util.JSONUtils;
import kd.epm.epbs.common.util.ObjectSerialUtil;
import kd.epm.epbs.common.util.Pair;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * desc: 模板维度设置基类。
 */
public abstract class AbstractTemplateDimSettingPlugin<T extends TemplateInfo> extends AbstractTemplateBasePlugin<T>
        implements BeforeF7SelectListener, ITemplateDynamicPage {

    protected static final String ISEDIT = "edit";

    protected static final String CONFIRM = "confirm";

    /**
     * Panel signs, also used as the panel value stored under PANEL_KEY in each element point map.
     */
    protected static final String VIEWPANEL_SIGN = "viewpanel";

    protected static final String PAGEPANEL_SIGN = "pagepanel";

    protected static final String RANKPANEL_SIGN = "rankpanel";

    protected static final String ID_KEY = "id";

    protected static final String NAME_KEY = "name";

    protected static final String NUMBER_KEY = "number";

    protected static final String ENTITY_KEY = "entity";

    protected static final String SIGN_KEY = "sign";

    protected static final String PANEL_KEY = "panel";

    protected static final String VALUE_KEY = "value";

    protected static final String SHORTNUMBER_KEY = "shortnumber";

    protected static final String SCOPE_KEY = "scope";

    /**
     * Dimension list for the current business model, filled lazily by getAllDimsCache and mirrored
     * in the page cache under ALLDIMS_KEY.
     */
    private List<IDimension> allDims;

    protected static final String ALLDIMS_KEY = "allDims";

    /**
     * Page-cache key for a JSON list of single-entry maps from dimension number to member values.
     * It is recorded when a view dimension is dragged to the rank panel while data areas exist,
     * and read back in fillBackToTemplateModel.
     */
    protected static final String ADD_AREAVIEW = "ADD_AREAVIEW";

    protected static final String BIZMODELS = "bizmodels";

    protected static final String BIZMODEL = "bizmodel";

    /**
     * Panels that accept dropped elements; handed to the dynamic page helper when it is created.
     */
    protected static final Set<String> DropPanel = Sets.newHashSet(VIEWPANEL_SIGN, PAGEPANEL_SIGN, RANKPANEL_SIGN);

    private TemplateDynamicPageHelper dynamicPageHelper;

    /**
     * Created on first use for this plugin instance from the page cache, so later calls see the
     * same helper and the same drop-panel setting.
     */
    @Override
    public TemplateDynamicPageHelper getDynamicPageHelper() {
        if (dynamicPageHelper == null) {
            dynamicPageHelper = TemplateDynamicPageHelper.getInstance(getPageCache());
            dynamicPageHelper.setDropPanel(DropPanel);
        }
        return dynamicPageHelper;
    }

    protected SetFilterDimHelper getSetFilterDimHelper() {
        return SetFilterDimHelper.getInstance();
    }

    /**
     * Supplies everything that depends on the concrete template kind: dimensions, default members,
     * views, business models and the F7 dialogs.
     */
    public abstract ITemplateMemberService getTemplateMemberService();

    @Override
    public void initialize(){
        super.initialize();
    }

    /**
     * Registers clicks for confirm, cancel and the filter-dimension button. The business-model
     * field gets the F7 listener only when its control exists on the form.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("btn_confirm", "btn_cancel");
        addClickListeners("setfilterdim");
        BasedataEdit dataEdit = (BasedataEdit) this.getControl(getBizModelSign());
        if (dataEdit != null) {
            dataEdit.addBeforeF7SelectListener(this);
        }
    }

    /**
     * The order matters: initBizModel must run before refreshPage because getBizModelId prefers
     * the value stored in the business-model field. refreshPage(false) keeps any settings the
     * template model already holds.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // getActiveSheet throws when the "currentsheet" custom parameter is empty, so opening
        // without it fails here.
        this.getModel().setValue("currentsheet", this.getActiveSheet().getSheetName());
        initBizModel();
        this.refreshPage(false);
        // 缓存已设置的排名维
        getSetFilterDimHelper().loadFilterDimsCache(this.getTemplateModel(), this.getPageCache());
    }



    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {

    }

    /**
     * Dynamic dimension controls are not declared on the form, so keys that pass checkControlKey
     * are resolved through onGetControlByTemplate.
     */
    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        String ctrlKey = e.getKey();
        if (this.checkControlKey(ctrlKey)) {
            this.onGetControlByTemplate(e);
        }
    }

    /**
     * Only the "drop" event sent by the drag layer is handled; its arguments name the target and
     * source elements.
     */
    @Override
    public void customEvent(CustomEventArgs e) {
        String name = e.getEventName();
        if ("drop".equals(name)) {
            String eventArgs = e.getEventArgs();
            this.dealElementDrop(eventArgs);
        }
    }

    /**
     * The two checks are independent. A dynamic dimension key opens its member F7, and the filter
     * button opens the filter-dimension dialog.
     */
    @Override
    public void click(EventObject evt) {
        String itemKey = ((Control) evt.getSource()).getKey();
        if (this.checkControlKey(itemKey)) {
            this.openDimF7Page(itemKey);
        }
        if ("setfilterdim".equals(itemKey)) {
            // 弹出排名维设置页面

            this.openSetFilterDimPage();
        }

    }

    /**
     * Changing the business model rebuilds the page with clear=true, which drops all dimension
     * settings and the cached dimension list because the dimensions belong to the model.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String itemKey = e.getProperty().getName();
        if(Objects.equals(getBizModelSign(), itemKey)){
            this.refreshPage(true);
        }
        if (this.checkControlKey(itemKey)) {
            // Looks up the stored point map for the dimension element to find which panel it sits
            // in.
            Map<String, String> elementMap = getDynamicPageHelper().getPointBySign(itemKey);
            String panel = elementMap.get(PANEL_KEY);
            String entity = elementMap.get(ENTITY_KEY);

            // Only the first change-set entry is considered.
            Object newValue = e.getChangeSet()[0].getNewValue();
            e.getChangeSet()[0].getOldValue();
            getValue(itemKey);

            switch (panel) {
                case VIEWPANEL_SIGN:
                    // Clearing a view dimension removes its member values and blanks its displayed
                    // value in every stored point.
                    if(newValue == null ){
                        this.getDynamicPageHelper().putDimMemberValueAndUpdateAllPoint(itemKey, null, "");
                    }
                    break;
                case PAGEPANEL_SIGN:
                case RANKPANEL_SIGN:
                default: {
                    break;
                }

            }

        }

    }

    /**
     * Clears stored members when a view or page dimension field is emptied before the change is
     * applied.
     */
    @Override
    public void beforePropertyChanged(PropertyChangedArgs e){
        super.beforePropertyChanged(e);
        String itemKey = e.getProperty().getName();

        if (this.checkControlKey(itemKey)) {
            Map<String, String> elementMap = getDynamicPageHelper().getPointBySign(itemKey);
            String panel = elementMap.get(PANEL_KEY);
            String entity = elementMap.get(ENTITY_KEY);

            Object newValue = e.getChangeSet()[0].getNewValue();
            Object oldValue = e.getChangeSet()[0].getOldValue();

            // Compares by reference, so two equal but distinct values count as a change.
            boolean isNoChange = newValue == oldValue;

            Object value = getValue(itemKey);

            // Stops unless the value is unchanged or the field currently holds nothing; only those
            // cases go on to the clearing step below.
            if(!isNoChange && value != null) {
                return;
            }

            switch (panel) {

                case VIEWPANEL_SIGN:
                case PAGEPANEL_SIGN:
                    // A null value or empty text removes the dimension's member values and blanks
                    // its display value in the stored points.
                    if(newValue == null || StringUtils.isEmpty(newValue.toString())) {
                        this.getDynamicPageHelper().removeDimMemberValue(itemKey);
                        this.getDynamicPageHelper().updateAllPointMapBySign(itemKey, "");
                    }
                    break;
                case RANKPANEL_SIGN:
                default: {
                    break;
                }
            }

        }

    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String opKey = args.getOperateKey();
        switch (opKey) {
            case CONFIRM:
                // On success a flag is put into the thread cache before the dialog is filled back
                // and closed.
                if(args.getOperationResult().isSuccess()) {

                    ThreadCache.put("unbind", true);
                    this.handlePageDataAndClose();
                }else{
                    // On failure only the first error or validation message is shown.
                    List<IOperateInfo> errorInfos = args.getOperationResult().getAllErrorOrValidateInfo();
                    this.getView().showErrorNotification(errorInfos.get(0).getMessage());
                }
            default:
                break;
        }
    }

    /**
     * Handles member F7 results, keyed by the dimension element's sign used as the callback action
     * id, and the filter-dimension dialog result.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        String actionId = evt.getActionId();
        if (this.checkControlKey(actionId)) {
            // The service returns a pair: p1 is the display text and p2 is the list of selected
            // member maps.
            Pair<String, List<Map<String, String>>> result =
                    this.getTemplateMemberService().f7ClosedCallBack(actionId, evt.getReturnData());
            if (null != result) {
                if (null != result.p2) {
                    Map<String, String> dimMap = this.getDynamicPageHelper().getPointBySign(actionId);
                    // Members returned without a number are looked up by type, dimension number,
                    // id and view so that every stored member map carries a number when the lookup
                    // finds one.
                    result.p2.stream().filter(e -> StringUtils.isEmpty(e.get(NUMBER_KEY))).forEach(e -> {
                        IBaseEntry m = this.getTemplateMemberService()
                                .getMemberEntry(QuoteTypeEnum.getByValule(e.get("type")), dimMap.get(NUMBER_KEY),
                                        IDUtils.toLong(e.get(ID_KEY)), IDUtils.toLong(e.get("view")));
                        if(null != m) {
                            e.put(NUMBER_KEY, m.getNumber());
                        }
                    });
                }
                // The member list and display text are stored in the helper first, and then the
                // text is shown in the field.
                this.getDynamicPageHelper().putDimMemberValueAndUpdateAllPoint(actionId, result.p2, result.p1);
                this.getModel().setValue(actionId, result.p1);
            }
        }
        if("callback_setfilterdim".equals(actionId)) {
            // 处理排名维设置页面返回数据，以及其他联动数据
            getSetFilterDimHelper().setFilterDimCallBack(evt, this.getPageCache());
        }
    }

    /**
     * Reads the model id from the form's custom parameter and falls back to the page cache when
     * that is null.
     */
    @Override
    public long getModelId() {
        Long modelId= IDUtils.toLong(getView().getFormShowParameter().getCustomParam("KEY_MODEL_ID"));
        if (IDUtils.isNull(modelId)) {
            modelId = IDUtils.toLong(getPageCache().get("KEY_MODEL_ID"));
        }
        return modelId;
    }

    /**
     * Same lookup order as getModelId: custom parameter first, then the page cache entry.
     */
    public Long getBizDomainId() {
        Long id = IDUtils.toLong(getView().getFormShowParameter().getCustomParam("KEY_BIZDOMAIN_ID"));
        if (IDUtils.isNull(id)) {
            id = IDUtils.toLong(getPageCache().get("KEY_BIZDOMAIN_ID"));
        }
        return id;
    }

    /**
     * Parses the JSON held in the "currentsheet" custom parameter on every call.
     */
    @Override
    public SpreadSheet getActiveSheet() {
        String activeSheet = (String) this.getFormCustomParam("currentsheet");
        if (StringUtils.isNotEmpty(activeSheet)) {
            return JSONUtils.parse(activeSheet, SpreadSheet.class);
        }
        throw new KDBizException(ResManager.loadKDString("未设置当前页签。", "AbstractTemplateDimSettingPlugin_0", "epm-emr-formplugin"));
    }

    /**
     * 获取默认界面维
     */
    protected Set<String> getDefPageDims() {
        return getTemplateMemberService().getDefPageDims();
    }

    /**
     * 获取默认行列维
     */
    protected Set<String> getDefRankDims() {
        return getTemplateMemberService().getDefRankDims();
    }

    /**
     * 获取维度的默认值
     */
    protected List<Map<String, String>> getDefDimMemberValue(Map<String, String> map) {
        String panelSign = map.get(PANEL_KEY);
        List<Map<String, String>> list = null;
        switch (panelSign) {
            case VIEWPANEL_SIGN:
                // 获取隐藏维默认成员
                list = initDefaultValue(map, RangeEnum.ONLY.getIndStr(), getDefDimMemberNumber(map));
                break;
            case PAGEPANEL_SIGN:
            		// 锁定的维度不设置默认成员
            		if (getLockDims().contains(map.get(NUMBER_KEY))) {
            			return null;
            		}
                // 获取界面维默认成员 范围：全部
                list = initDefaultValue(map, RangeEnum.ALL_EXCLUDE.getIndStr(), map.get(NUMBER_KEY));
                break;
            default:
                break;
        }
        return list;
    }

    /**
     * Empty by default. Dimensions listed here get no default page member, are locked in the page
     * panel and skip the page-member check in fillBackValidate.
     */
    protected Set<String> getLockDims() {
			return Sets.newHashSet();
	}

	/**
     * 获取默认维成员编码
     */
    protected String getDefDimMemberNumber(Map<String, String> map) {
        // Asks the service for the default member number using the point's entity and short
        // number.
        return this.getTemplateMemberService().getDefDimMember(map.get(ENTITY_KEY), map.get(SHORTNUMBER_KEY));
    }

    /**
     * 初始化维度默认值
     * number: 维度的成员编码
     * scope: 选择范围
     * view: 选择视图
     */
    protected List<Map<String, String>> initDefaultValue(Map<String, String> map, String scope, String number) {
        if (StringUtils.isEmpty(number)) {
            return null;
        }
        String dimNumber = map.get(NUMBER_KEY);
        ViewBean viewBean = getTemplateMemberService().getDefView(dimNumber, getBizModelId());
        IBaseEntry member = this.getTemplateMemberService()
                .getMemberEntry(QuoteTypeEnum.MEMBER, dimNumber, number, null!=viewBean ? viewBean.getId() : null);
        Long id = null != member ? member.getId() : null;
        String name = null != member ? member.getName() : null;
        String parentNum = getParentNum(number, member);
        Map<String, String> m = this.getDynamicPageHelper()
                .getDimMemberMessageMap(id, number, name, Integer.parseInt(scope), null,
                        IDUtils.toLong(map.get("view")), parentNum);
        return Lists.newArrayList(m);
    }

    /**
     * Uses the member's parent number when it is a dimension member with a parent. Otherwise it
     * uses the given number, so a member with no parent, or no member at all, maps to its own
     * number.
     */
    private static String getParentNum(String number, IBaseEntry member) {
		String parentNum = null;
        if (member instanceof IDimensionMember) {
        	parentNum = ((IDimensionMember) member).getParentNum();
        }
        if (parentNum == null) {
        	parentNum = number; // 没有上级则置自己
        }
		return parentNum;
	}

	protected String getBizModelSign() { return BIZMODEL; }

    /**
     * Puts the resolved business model into the field. The field can only be changed while no data
     * area is a non-relation area, because such areas tie the layout to the current model.
     */
    protected void initBizModel() {
        this.getModel().setValue(this.getBizModelSign(), this.getBizModelId());
        this.getView().setEnable(!this.hasMultiModelAreaSetting(), this.getBizModelSign());
    }

    /**
     * Resolves the business model in this order: the id of the object in the field, then the
     * template model's id. If both are null, the first enabled MUITL model from the service is
     * taken, restricted to the current business domain when one is known. The result depends on
     * the map's iteration order, and null is returned when nothing matches.
     */
    protected Long getBizModelId() {
        Long bizModelId =null;
        Object obj = this.getModel().getValue(this.getBizModelSign());
        if(obj instanceof DynamicObject) {
            bizModelId = ((DynamicObject) obj).getLong(ID_KEY);
        }else {
            bizModelId = this.getTemplateModel().getBizModelId();
            if(IDUtils.isNull(bizModelId)){
                Map<Long, BizModelBean> bizModelMap = this.getTemplateMemberService().getBizModelMap();
                if(MapUtils.isNotEmpty(bizModelMap)){
                    Long bizDomainId = this.getBizDomainId();
                    for(Map.Entry<Long, BizModelBean> entry : bizModelMap.entrySet()){
                        if(entry.getValue().getBizModelType() == BizModelTypeEnum.MUITL && entry.getValue().isEnable()){
                            if(IDUtils.isNotNull(bizDomainId) && bizDomainId.equals(entry.getValue().getBizModelDomainId())) {
                                return entry.getKey();
                            }else if(IDUtils.isNull(bizDomainId)) {
                                return entry.getKey();
                            }
                        }
                    }
                }
            }
        }
        return bizModelId;
    }

    /**
     * 打开维成员选择f7
     */
    protected void openDimF7Page(String itemKey) {
        Map<String, String> map = this.getDynamicPageHelper().getPointBySign(itemKey);
        String dimNumber = map.get(NUMBER_KEY);
        CloseCallBack closeCallBack = new CloseCallBack(this, itemKey);
        MemberF7Parameter f7params = getDimF7Param(itemKey, dimNumber);
        if(itemKey.contains(VIEWPANEL_SIGN)) {
            this.getTemplateMemberService().openSingleF7(getDimByNumber(dimNumber), f7params, closeCallBack, this.getView());
        }else {
            this.getTemplateMemberService().openMultiF7(getDimByNumber(dimNumber), f7params, closeCallBack, this.getView());
        }

    }

    /**
     * Preselects the current members. Each member id maps to its stored scope, or to ONLY when the
     * scope is empty, and the LinkedHashMap keeps the selection order. The F7 view is taken from
     * the first selected member, or left null when nothing is selected.
     */
    protected MemberF7Parameter getDimF7Param(String itemKey, String dimNumber) {
        List<Map<String, String>> selectValues = this.getDynamicPageHelper().getDimMemberValue(itemKey);
        Map<Long, Integer> selectRange = new LinkedHashMap<>(16);
        selectValues.stream().forEach(m -> {
            selectRange.put(IDUtils.toLong(m.get(ID_KEY)),
                    StringUtils.isNotEmpty(m.get(SCOPE_KEY)) ? Integer.parseInt(m.get(SCOPE_KEY)) : RangeEnum.ONLY.getIndex());
        });
        Long viewId = CollectionUtils.isNotEmpty(selectValues) ? IDUtils.toLong(selectValues.get(0).get("view")) : null;
        MemberF7Parameter p = this.getTemplateMemberService().getMemberF7Parameter(dimNumber, this.getBizModelId());
        p.setViewId(viewId);
        p.setSelectIds(selectRange);
        return p;
    }

    /**
     * 获取当前业务的维度列表
     */
    protected List<IDimension> getAllDims() {
        return this.getTemplateMemberService().getAllDims(this.getBizModelId());
    }

    /**
     * Checks the field first, then the page cache, and only then the service. A fresh list is
     * written back to the page cache so later requests reuse it. An empty list counts as not
     * loaded and is fetched again.
     */
    protected List<IDimension> getAllDimsCache() {
        if (CollectionUtils.isEmpty(this.allDims)) {
            String seria = this.getPageCache().get(ALLDIMS_KEY);
            if (StringUtils.isNotEmpty(seria)){
                allDims = (List<IDimension>)ObjectSerialUtil.deSerializedBytes(seria);
            }else {
                allDims = this.getAllDims();
                this.getPageCache().put(ALLDIMS_KEY, ObjectSerialUtil.toByteSerialized(allDims));
            }

        }
        return this.allDims;
    }

    /**
     * 刷新页面时，需要清空模型中之前的设置
     */
    protected void clearTemplateDimSetting() {
        ITemplateModel template = this.getTemplateModel();
        template.getViewpointmembentry().clear();
        template.getPagemembentry().clear();
        template.getRowcolDims().clear();
        // 清空缓存
        this.getDynamicPageHelper().cleanAllPoint();
    }

    /**
     * With clear=true the cached dimension list and all existing settings are dropped first, so
     * initDefaultInfo finds an empty model and fills in defaults.
     */
    protected void refreshPage(boolean clear) {
        if (clear) {
            // 清空模板模型中维相关
            this.getPageCache().remove(ALLDIMS_KEY);
            this.clearTemplateDimSetting();
        }
        initDefaultInfo();
        initPage(this.getTemplateModel());

    }

    /**
     * Runs only when the template has no view, page or rank entries. In that case it fills all
     * three from getDefDims: view entries get their first default member, page entries get all
     * default members, and rank entries get only the dimension number. Member lists are stored in
     * the helper under each point's sign, and the model is cached at the end.
     */
    protected void initDefaultInfo() {
        ITemplateModel template = this.getTemplateModel();
        if (!(template.getViewpointmembentry().size() <= 0 && template.getPagemembentry().size() <= 0
                && template.getRowcolDims().size() <= 0)) {
            // 已有设置信息
            return;
        }

        List<Map<String, String>> dims = getDefDims();
        // 填充至模板模型
        dims.stream().filter(e -> VIEWPANEL_SIGN.equals(e.get(PANEL_KEY))).forEach(e -> {
            IViewPointDimensionEntry viewPointDimensionEntry = new DefaultViewPointDimensionEntry();
            viewPointDimensionEntry.setDimension(this.getDynamicPageHelper().buildDimension(e));
            List<Map<String, String>> members = getDefDimMemberValue(e);
            if(CollectionUtils.isNotEmpty(members)) {
                viewPointDimensionEntry.setMember(buildDimensionMember(members.get(0)));
            }
            this.getDynamicPageHelper().putDimMemberValue(e.get(SIGN_KEY), members);
            template.getViewpointmembentry().add(viewPointDimensionEntry);
        });
        dims.stream().filter(e -> PAGEPANEL_SIGN.equals(e.get(PANEL_KEY))).forEach(e -> {
            IPageDimensionEntry dimensionEntry = new DefaultPageDimensionEntry();
            dimensionEntry.setDimension(this.getDynamicPageHelper().buildDimension(e));
            List<Map<String, String>> members = getDefDimMemberValue(e);
            if(CollectionUtils.isNotEmpty(members)) {
                members.forEach(m -> dimensionEntry.addOneMember(buildDimensionMember(m)));
            }
            this.getDynamicPageHelper().putDimMemberValue(e.get(SIGN_KEY), members);
            template.getPagemembentry().add(dimensionEntry);
        });
        dims.stream().filter(e -> RANKPANEL_SIGN.equals(e.get(PANEL_KEY))).forEach(e -> template.getRowcolDims().add(e.get(NUMBER_KEY)));
        cacheTemplateModel();
    }

    protected boolean hasAreaSetting() {
        return this.getSheetManager().getAreaRanges().size() > 0;
    }

    /**
     * True as soon as any area range is not a relation area. An empty range list gives false.
     */
    protected boolean hasMultiModelAreaSetting() {
        for (IDataAreaSetting areaSetting : this.getSheetManager().getAreaRanges()) {
            if (!areaSetting.isRelation()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Assigns each dimension to one panel. Membership in the default page set wins over the
     * default rank set, and the remaining dimensions go to the view panel when isShowDim allows
     * them. For example, a dimension found in both sets ends up only in the page panel.
     */
    protected List<Map<String, String>> getDefDims() {
        List<IDimension> allDims = getAllDimsCache();
        Set<String> defaultPageDims = getDefPageDims();
        Set<String> defaultRankDims = getDefRankDims();
        List<Map<String, String>> list = new ArrayList<>(allDims.size());
        for(IDimension d : allDims) {
            if(defaultPageDims.contains(d.getNumber())) {
                list.add(this.getDynamicPageHelper().getDimMessageMap(PAGEPANEL_SIGN, d));
            }else if(defaultRankDims.contains(d.getNumber())) {
                list.add(this.getDynamicPageHelper().getDimMessageMap(RANKPANEL_SIGN, d));
            }else if(isShowDim(VIEWPANEL_SIGN, d.getNumber())) {

                list.add(this.getDynamicPageHelper().getDimMessageMap(VIEWPANEL_SIGN, d));
            }

        }
        return list;
    }

    /**
     * Uses the helper's cached points when any exist; otherwise the panel layout is recomputed
     * from the defaults.
     */
    public List<Map<String, String>> getPointEntry(){
        List<Map<String, String>> ap = this.getDynamicPageHelper().getAllPoint();
        if(CollectionUtils.isEmpty(ap)) {
            return getDefDims();
        }
        return ap;
    }

    /**
     * Builds a changeable page with the page, rank and view panels in that order. The view panel
     * comes last, and buildViewDim reads the helper's cached points when deciding which remaining
     * dimensions to add.
     */
    protected void initPage(ITemplateModel template) {
        Page page = new Page();
        page.setChangeable(true);
        addArea(template, page, PAGEPANEL_SIGN, list -> buildPageDim(PAGEPANEL_SIGN, (ITemplateModel<T>) template, list));
        addArea(template, page, RANKPANEL_SIGN, list -> buildRankDim(RANKPANEL_SIGN, (ITemplateModel<T>) template, list));
        addArea(template, page, VIEWPANEL_SIGN, list -> buildViewDim(VIEWPANEL_SIGN, (ITemplateModel<T>) template, list));
        this.commomAction(page);
    }

    /**
     * A null template, as passed after a drop, rebuilds the panel from the cached points filtered
     * by panel sign. Otherwise the consumer fills the list from the template model and the result
     * is cached in the helper.
     */
    protected void addArea(final ITemplateModel template, Page page, String panelSign, Consumer<List> consumer) {
        List<Map<String, String>> list  = new ArrayList<>(16);
        if (template == null) {
            List<Map<String, String>> allp = this.getDynamicPageHelper().getAllPoint();
            list = allp.stream().filter(e -> panelSign.equals(e.get(PANEL_KEY))).collect(Collectors.toList());
        } else {
            consumer.accept(list);
            this.getDynamicPageHelper().cacheAllPoint(list);
        }
        this.addArea(page, list, panelSign);
    }

    /**
     * Every panel uses a text-edit element; lock dimensions are locked in the page panel. Rank
     * elements are read-only, locked and untitled, and their width follows the name: 10px per
     * character plus 60px, so a 4-character name gives 100px, and a null name gives 50px. An
     * unknown panel yields null and nothing is added.
     */
    @Override
    public Element addAreaElement(Area area, Map<String, String> map, String panelSign) {
        String name = map.get(NAME_KEY);
        String elementSign = map.get(SIGN_KEY);
        String entityNumber = map.get(ENTITY_KEY);
        Element element = null;

        switch (panelSign) {
            case VIEWPANEL_SIGN:
                element = this.getDynamicElememt(name, elementSign, entityNumber, TextEditElement.class);
                break;
            case PAGEPANEL_SIGN:
                element = this.getDynamicElememt(name, elementSign, entityNumber, TextEditElement.class);
                if(this.getLockDims().contains(map.get(NUMBER_KEY))) {
                	element.setLock("new,edit");
                }
                break;
            case RANKPANEL_SIGN:
                element = this.getDynamicElememt(name, elementSign, entityNumber, TextEditElement.class);
                // 设置只能读取不可编辑
                ((TextEditElement)element).setEditStyle(0);
                element.setLock("new,edit");
                element.setCustomStyle(ap -> {
                    defaultStyle(ap);
                    ((FieldAp) ap).setShowTitle(false);
                    ap.setWidth(new LocaleString((name != null ? name.length() * 10 + 60 : 50) + "px"));
                    ap.getStyle().getPadding().setRight("7px");
                    ap.getStyle().getPadding().setLeft("7px");
                    ap.getStyle().getPadding().setTop("7px");

                    ap.getStyle().getMargin().setLeft("1px");
                    ap.getStyle().getMargin().setBottom("0px");
                });
                break;
            default:
                break;
        }

        if (element != null){
            area.addElement(element);
        }
        return element;
    }

    /**
     * Rank elements show the dimension name; other panels show the stored display value.
     */
    @Override
    public Object initElementValue(Map<String, String> map) {
        String panelSign = map.get(PANEL_KEY);
        Object value = map.get(VALUE_KEY);
        if(RANKPANEL_SIGN.equals(panelSign)) {
            value = map.get(NAME_KEY);
        }
        return value;
    }

    /**
     * Returns the display text and the member maps for one template entry. A view entry gives its
     * single member, and an empty member map leaves the text null and the list null. A page entry
     * gives every member, with the text built by the service. A rank dimension number falls to the
     * default branch and keeps the dimension name with no members.
     */
    protected Pair<String, List<Map<String, String>>>  buildDimMessageValue(Map<String, String> map, Object dimEntry) {
        String value = map.get(NAME_KEY);
        String panelSign = map.get(PANEL_KEY);
        List<Map<String, String>> members = null;
        switch (panelSign) {
            case VIEWPANEL_SIGN:
                IViewPointDimensionEntry viewEntry = (IViewPointDimensionEntry) dimEntry;
                IDimension dimension = this.getDimByNumber(viewEntry.getDimension().getNumber());
                Map<String, String> member = this.dimMemberToMap(dimension, viewEntry.getMember());
                value = member.get(NAME_KEY);
                if (MapUtils.isNotEmpty(member)) {
                    members = Lists.newArrayList(member);
                }
                break;
            case PAGEPANEL_SIGN:
                IPageDimensionEntry pageEntry = (IPageDimensionEntry) dimEntry;
                IDimension dimension1 = this.getDimByNumber(pageEntry.getDimension().getNumber());
                members = pageEntry.getMembers().stream().map(e -> this.dimMemberToMap(dimension1, e))
                        .collect(Collectors.toList());

                value = this.getMultiF7Results(members);
                break;
            default:
                break;
        }
        return Pair.onePair(value, members);
    }

    /**
     * If the template has no view entries, the method returns at once and the view panel stays
     * empty, including dimensions that were never set. Otherwise each known, shown entry adds a
     * point with its value and stores its members under the point's sign.
     */
    protected void buildViewDim(String panelSign, ITemplateModel<T> template, List<Map<String, String>> list) {

        if (CollectionUtils.isEmpty(template.getViewpointmembentry())) {
            return;
        }

        Set<String> numbers = new HashSet<>(16);
        for(IViewPointDimensionEntry entry : template.getViewpointmembentry()) {
            String dimNumber = entry.getDimension().getNumber();
            IDimension dimension = this.getDimByNumber(dimNumber);
            if (dimension == null || !isShowDim(panelSign, dimNumber)) {
                continue;
            }
            Map<String, String> map = this.getDynamicPageHelper().getDimMessageMap(panelSign, dimension);
            Pair<String, List<Map<String, String>>> pair = buildDimMessageValue(map, entry);
            map.put(VALUE_KEY, pair.p1);
            list.add(map);
            numbers.add(dimNumber);
            this.getDynamicPageHelper().putDimMemberValue(map.get(SIGN_KEY), pair.p2);

        }

        // Dimensions already placed in the cached points are also skipped, so each dimension is
        // added at most once to this panel as an unset entry.
        List<Map<String, String>> hasDims = this.getDynamicPageHelper().getAllPoint();
        if(hasDims != null) {
            hasDims.forEach(e -> numbers.add(e.get(NUMBER_KEY)));
        }

        this.getAllDimsCache().forEach(e -> {
            if(!numbers.contains(e.getNumber()) && isShowDim(panelSign, e.getNumber())) {
                //未设置维度
                list.add(this.getDynamicPageHelper().getDimMessageMap(panelSign, e));
            }
        });

    }

    /**
     * Adds one point per page entry whose dimension exists and is shown, storing all of its
     * members under the element sign.
     */
    protected void buildPageDim(String panelSign, ITemplateModel<T> template, List<Map<String, String>> list) {

        if (CollectionUtils.isEmpty(template.getPagemembentry())) {
            return;
        }
        for(IPageDimensionEntry entry : template.getPagemembentry()) {

            String dimNumber = entry.getDimension().getNumber();
            IDimension dimension = this.getDimByNumber(dimNumber);
            if (dimension == null || !isShowDim(panelSign, dimNumber)) {
                continue;
            }
            Map<String, String> map = this.getDynamicPageHelper().getDimMessageMap(panelSign, dimension);
            Pair<String, List<Map<String, String>>> pair = buildDimMessageValue(map, entry);
            map.put(VALUE_KEY, pair.p1);
            list.add(map);
            this.getDynamicPageHelper().putDimMemberValue(map.get(SIGN_KEY), pair.p2);
        }
    }

    /**
     * Rank points carry only the dimension name as their value; no members are stored for them.
     */
    protected void buildRankDim(String panelSign, ITemplateModel<T> template, List<Map<String, String>> list) {

        if (CollectionUtils.isEmpty(template.getRowcolDims())) {
            return;
        }

        for(String dimNumber : template.getRowcolDims()) {
            IDimension dimension = this.getDimByNumber(dimNumber);
            if (dimension == null || !isShowDim(panelSign, dimNumber)) {
                continue;
            }
            Map<String, String> map = this.getDynamicPageHelper().getDimMessageMap(panelSign, dimension);
            map.put(VALUE_KEY, buildDimMessageValue(map, dimNumber).p1);
            list.add(map);
        }
    }

    protected IDimension getDimByNumber(String dimNumber) {
        return this.getTemplateMemberService().getDimension(dimNumber);
    }

    /**
     * Only dynamic dimension element keys pass: they contain "!" and do not end with "_id". For
     * example, "bizmodel" or any key ending in "_id" returns false.
     */
    protected boolean checkControlKey(String controlKey) {
        if(StringUtils.isEmpty(controlKey) || controlKey.endsWith("_id") ) {
            return false;
        }
        return controlKey.contains("!");
    }

    /**
     * Hook for subclasses to hide dimensions from a panel; by default every dimension is shown.
     */
    protected boolean isShowDim(String panelSign, String dimNumber) {
        return true;
    }

	/**
	 * The translated message holds the target at index 0 and the source at index 1. Drops whose
	 * source is not a dynamic dimension control are ignored. An accepted drop moves the point,
	 * stores the updated points, rebuilds the page from the cache through initPage(null), marks
	 * the data changed and then syncs the filter settings.
	 */
	protected void dealElementDrop( String eventArgs) {
        String[] msg = DragUtil.translateMessage(eventArgs);
        String target = msg[0];
        String source = msg[1];
        // 非维度控件则不处理
        if(!this.checkControlKey(source) || this.getControl(source) == null ) {
            return;
        }
        if(this.beforeElementDrop(target, source)){
            List<Map<String, String>> mapList = this.getDynamicPageHelper().getAllPoint();
            this.elementDrop(source, target, mapList);
            this.getDynamicPageHelper().updateAllPoint( mapList);
            this.initPage(null);
            this.getModel().setDataChanged(true);
            this.afterElementDrop(target, source);

        }
    }

    /**
     * With a non-relation data area, any move that touches the rank panel is refused except view
     * to rank. Traced: rank→view gives (true)&&(true) and is blocked; page→rank is blocked;
     * view→rank gives (false)&&(true) and is allowed; view→page never touches rank and is allowed.
     */
    protected boolean beforeElementDrop(String target, String source) {
        String targetPanel = this.getDynamicPageHelper().getPanelForEventArgs(target);
        String sourcePanel = this.getDynamicPageHelper().getPanelForEventArgs(source);
        if (this.hasMultiModelAreaSetting() && ((!VIEWPANEL_SIGN.equals(sourcePanel) || !RANKPANEL_SIGN.equals(targetPanel))
                && (RANKPANEL_SIGN.equals(sourcePanel) || RANKPANEL_SIGN.equals(targetPanel)))) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("已经设置数据区域，不允许改变行列维设置。", "AbstractTemplateDimSettingPlugin_1", "epm-emr-formplugin"));
            return false;
        }
        return true;
    }

    /**
     * Passes the current rank dimension numbers to the filter helper so the cached
     * filter-dimension settings follow the new layout.
     */
    protected void afterElementDrop(String target, String source) {
        // 同步排名维度
        List<Map<String, String>> all = this.getPointEntry();
        if (CollectionUtils.isNotEmpty(all)) {
            Set<String> rangeDims = all.stream().filter(map -> RANKPANEL_SIGN.equalsIgnoreCase(map.get(PANEL_KEY))).map(v -> v.get(NUMBER_KEY)).collect(Collectors.toSet());
            getSetFilterDimHelper().removeSetFilterDimsCache(rangeDims, this.getPageCache());
        }
    }

    /**
     * The source's display value and members are read before the helper moves the element, because
     * the move changes the stored points. The helper returns the sign of the moved element.
     */
    protected String elementDrop(String source, String target, List<Map<String, String>> mapList) {
        Map<String, String> oldDimMap = this.getDynamicPageHelper().getPointBySign(source);
        String oldDisplayValue = oldDimMap.get(VALUE_KEY);
        List<Map<String, String>> oldMemberValue = this.getDynamicPageHelper().getDimMemberValue(source);
        String elementSign = this.getDynamicPageHelper().elementDrop(source, target, mapList, this);

        String targetPanel = this.getDynamicPageHelper().getPanelForEventArgs(target);
        String sourcePanel = this.getDynamicPageHelper().getPanelForEventArgs(source);

        // Moving from view to page keeps the chosen member. The old members and display text are
        // copied onto the new sign when there were any.
        if(VIEWPANEL_SIGN.equals(sourcePanel) && PAGEPANEL_SIGN.equals(targetPanel)){
            // 将源的值存到目标上
            if (CollectionUtils.isNotEmpty(oldMemberValue)) {
                this.getDynamicPageHelper().putDimMemberValue(elementSign, oldMemberValue);
                mapList.stream().filter(e -> elementSign.equals(e.get(SIGN_KEY)))
                        .forEach(e -> {e.put(VALUE_KEY, oldDisplayValue);});
            }
        }

        // A view dimension moved to the rank panel while data areas exist is recorded with its
        // last members. fillBackToTemplateModel later adds it as a viewpoint entry to each
        // non-relation area.
        if (this.hasAreaSetting() && VIEWPANEL_SIGN.equals(sourcePanel) && RANKPANEL_SIGN.equals(targetPanel)) {
            List<Map<String, List<Map<String, String>>>> addAreaView = getAddAreaView();

            Map<String, List<Map<String, String>>> map = new HashMap<>(1);
            map.put(oldDimMap.get(NUMBER_KEY),oldMemberValue);
            addAreaView.add(map);

            this.getPageCache().put(ADD_AREAVIEW, SerializationUtils.toJsonString(addAreaView));
        }

        return elementSign;
    }

    /**
     * Nothing is written or returned unless validation passes. The template model is serialized
     * under "TEMPLATEMODEL", subclasses may add more entries, and the JSON map is sent to the
     * parent before the dialog closes.
     */
    protected void handlePageDataAndClose() {
        if(this.fillBackValidate()){
            this.fillBackToTemplateModel();
            Map<String, Object> returnData = new HashMap<>(16);
            String templateModelStr = this.toByteSerialized(this.getTemplateModel());
            returnData.put("TEMPLATEMODEL", templateModelStr);
            // 获取排名维等内容放入其中
            this.fillBackToCustomParam(returnData);
            this.getView().returnDataToParent(SerializationUtils.toJsonString(returnData));
            this.getView().close();
        }
    }

    /**
     * Checks in a fixed order and stops at the first failure with a message. Every view dimension
     * needs a member, every page dimension not in getLockDims needs a member, and at least 2 rank
     * dimensions are required; for example, a single rank dimension fails with a tip.
     */
    protected boolean fillBackValidate() {
        List<Map<String, String>> all = this.getPointEntry();
        List<Map<String, String>> view = all.stream().filter(e -> VIEWPANEL_SIGN.equals(e.get(PANEL_KEY))).collect(Collectors.toList());
        List<Map<String, String>> page = all.stream().filter(e -> PAGEPANEL_SIGN.equals(e.get(PANEL_KEY))).collect(Collectors.toList());
        List<Map<String, String>> rank = all.stream().filter(e -> RANKPANEL_SIGN.equals(e.get(PANEL_KEY))).collect(Collectors.toList());
        for (Map<String, String> entry : view) {
            List<Map<String, String>> members = this.getDynamicPageHelper().getDimMemberValue(entry.get(SIGN_KEY));
            if (CollectionUtils.isEmpty(members)) {
                this.getView().showErrorNotification(ResManager.loadKDString("请选择隐藏维成员。", "AbstractTemplateDimSettingPlugin_2", "epm-emr-formplugin"));
                return false;
            }
        }
        for (Map<String, String> entry : page) {
            List<Map<String, String>> members = this.getDynamicPageHelper().getDimMemberValue(entry.get(SIGN_KEY));
            if (CollectionUtils.isEmpty(members) && !this.getLockDims().contains(entry.get(NUMBER_KEY))) {
                this.getView().showErrorNotification(ResManager.loadKDString("请选择页面维成员。", "AbstractTemplateDimSettingPlugin_3", "epm-emr-formplugin"));
                return false;
            }
        }
        if (rank.size() < 2) {
            this.getView().showTipNotification(ResManager.loadKDString("行列维至少需保留2个维度。", "AbstractTemplateDimSettingPlugin_4", "epm-emr-formplugin"));
            return false;
        }
        return true;
    }

    /**
     * Rebuilds the template model from the current points. It sets the business model id and
     * number, replaces the view and page entries and the row and column list, and sets the
     * template type, sheet manager, per-dimension views and filter dimensions.
     */
    protected void fillBackToTemplateModel() {
        List<Map<String, String>> all = this.getPointEntry();
        List<Map<String, String>> view = all.stream().filter(e -> VIEWPANEL_SIGN.equals(e.get(PANEL_KEY))).collect(Collectors.toList());
        List<Map<String, String>> page = all.stream().filter(e -> PAGEPANEL_SIGN.equals(e.get(PANEL_KEY))).collect(Collectors.toList());
        List<Map<String, String>> rank = all.stream().filter(e -> RANKPANEL_SIGN.equals(e.get(PANEL_KEY))).collect(Collectors.toList());
        ITemplateModel templateModel = this.getTemplateModel();

        templateModel.setBizModelId(getBizModelId());
        templateModel.setBizModel(this.getTemplateMemberService().getBizModelNumber(templateModel.getBizModelId()));
        templateModel.getViewpointmembentry().clear();
        templateModel.getPagemembentry().clear();
        view.forEach(entry -> {
            IViewPointDimensionEntry dimensionEntry = new DefaultViewPointDimensionEntry();
            dimensionEntry.setDimension(this.getDynamicPageHelper().buildDimension(entry));
            List<Map<String, String>> members = this.getDynamicPageHelper().getDimMemberValue(entry.get(SIGN_KEY));
            // setMember is called for each member, so the last one wins; view dimensions normally
            // hold one.
            members.forEach(e -> dimensionEntry.setMember(buildDimensionMember(e)));
            templateModel.addViewpointmembentry(dimensionEntry);
        });

        page.forEach(entry -> {
            IPageDimensionEntry dimensionEntry = new DefaultPageDimensionEntry();
            dimensionEntry.setDimension(this.getDynamicPageHelper().buildDimension(entry));
            List<Map<String, String>> members = this.getDynamicPageHelper().getDimMemberValue(entry.get(SIGN_KEY));
            members.forEach(e -> dimensionEntry.addOneMember(buildDimensionMember(e)));

            // A page entry takes its view number and view id from its first member.
            if(CollectionUtils.isNotEmpty(members)) {
                dimensionEntry.setViewNumber(dimensionEntry.getMembers().get(0).getViewNumber());
                dimensionEntry.setViewId(dimensionEntry.getMembers().get(0).getViewId());
            }
            templateModel.addPagemembentry(dimensionEntry);
        });
        templateModel.setRowcolDims(rank.stream().map(e -> e.get(NUMBER_KEY)).collect(Collectors.toList()));
        
        // The field value is turned into text and parsed, so it must hold an integer template-type
        // code.
        templateModel.setTemplateType(TemplateTypeEnum.valueOf(Integer.parseInt(this.getModel().getValue("templatetype") + "")));

        sm = this.getSheetManager();

        List<Map<String, List<Map<String, String>>>> addAreaView = getAddAreaView();
        if (CollectionUtils.isNotEmpty(addAreaView)) {
            List<IViewPointDimensionEntry> viewEntry = new ArrayList<>(16);
            // Each recorded map contributes only its first entry. That entry becomes a viewpoint
            // entry with just the dimension number set and, when members exist, its first member.
            for (Map<String, List<Map<String, String>>> areaView : addAreaView) {
                Optional<Map.Entry<String, List<Map<String, String>>>> optional= areaView.entrySet().stream().findFirst();
                if (optional.isPresent()) {
                    Map.Entry<String, List<Map<String, String>>> e = optional.get();
                    IViewPointDimensionEntry viewPointDimensionEntry = new DefaultViewPointDimensionEntry();
                    viewPointDimensionEntry.setDimension(new DefaultDimension(null, null, e.getKey(), null));
                    if (CollectionUtils.isNotEmpty(e.getValue())) {
                        viewPointDimensionEntry.setMember(this.buildDimensionMember(e.getValue().get(0)));
                    }
                    viewEntry.add(viewPointDimensionEntry);
                }
            }
            // The recorded entries go only to areas that are not relation areas.
            sm.getAreaRanges().forEach(e -> {
                if (!e.isRelation()) {
                    e.getAreaViewpointmembentry().addAll(viewEntry);
                }
            });
        }
        templateModel.setSheetManager(sm);

        List<Map<String, String>> viewAndPage = all.stream().filter(e -> VIEWPANEL_SIGN.equals(e.get(PANEL_KEY)) || PAGEPANEL_SIGN.equals(e.get(PANEL_KEY))).collect(Collectors.toList());
        Map<String, Long> dimViews = Maps.newHashMap();
        // Only view and page dimensions with a stored F7 view id get an entry, keyed by dimension
        // number.
        viewAndPage.forEach(entry -> {
            Long viewId = this.getMemberF7ViewId(entry.get(SIGN_KEY));
            if(viewId != null) {
                dimViews.put(entry.get(NUMBER_KEY), viewId);
            }
        });
        templateModel.setDimViews(dimViews);

        // 排名维设置数据填充到模型中
        this.getSetFilterDimHelper().fillBack2TemplateModelFilterDims(templateModel, this.getPageCache());
    }

    /**
     * Hook for subclasses to add their own entries to the data returned to the parent; empty here.
     */
    protected void fillBackToCustomParam(Map<String, Object> returnData) {

    }

    /**
     * 打开排名维设置页面
     */
    protected void openSetFilterDimPage() {
        List<Map<String, String>> all = this.getPointEntry();
        if(CollectionUtils.isEmpty(all)) {
            this.getView().showErrorNotification(ResManager.loadKDString("未设置维度。", "AbstractTemplateDimSettingPlugin_5", "epm-emr-formplugin"));
            return;
        }
        List<Map<String, String>> rangeDims = all.stream().filter(map -> RANKPANEL_SIGN.equalsIgnoreCase(map.get(PANEL_KEY)))
                .collect(Collectors.toList());
        if(rangeDims.size() == 0) {
            this.getView().showErrorNotification(ResManager.loadKDString("行维列维维度为空。", "AbstractTemplateDimSettingPlugin_6", "epm-emr-formplugin"));
            return;
        }
        FormShowParameter showParam = getSetFilterDimHelper().getSetFilterDimFormShowParameter(rangeDims, this.getPageCache(), this);

        this.getView().showForm(showParam);

    }

    /**
     * Returns the list parsed from the page cache, or a new empty list when nothing is stored.
     * Callers that add to it must write it back to the cache themselves.
     */
    protected List<Map<String, List<Map<String, String>>>> getAddAreaView() {
        List<Map<String, List<Map<String, String>>>> list = null;
        String seria = this.getPageCache().get(ADD_AREAVIEW);
        if (StringUtils.isNotEmpty(seria)) {
            list = (List<Map<String, List<Map<String, String>>>>) SerializationUtils.fromJsonString(seria, List.class);
        } else {
            list = Lists.newArrayList();
        }
        return list;
    }

    /**
     * A null dimension or member gives an empty map, which buildDimMessageValue treats as no
     * member. The member is looked up by type, dimension, id and view. The stored number is kept
     * unless it is empty, in which case the looked-up number is used. The parent number comes from
     * the lookup, so a failed lookup leaves id, name and parent number null.
     */
    protected Map<String, String>  dimMemberToMap(IDimension dimension, IDimensionMember dimensionMember) {
        if(dimension == null || dimensionMember == null) {
            return  Maps.newHashMap();
        }

        QuoteTypeEnum type = QuoteTypeEnum.getByValule(dimensionMember.getType());

        String dimNumber = dimension.getNumber();
        String dimMemberNumber = dimensionMember.getNumber();

        IBaseEntry member = this.getTemplateMemberService()
                .getMemberEntry(type, dimNumber, dimensionMember.getId(), dimensionMember.getViewId());
        String id  = member == null ? null : String.valueOf(member.getId());
        String name = member == null ? null : member.getName();
        String number = member == null ? null : member.getNumber();
        if (StringUtils.isEmpty(dimMemberNumber) && StringUtils.isNotEmpty(number)) {
            dimMemberNumber = number;
        }
        String parentNum = getParentNum(number, member);

        return this.getDynamicPageHelper()
                .getDimMemberMessageMap(IDUtils.toLong(id),
                        dimMemberNumber, name, dimensionMember.getScope(),
                        dimensionMember.getType(),
                        dimensionMember.getViewId(), parentNum);
    }

    protected String getMultiF7Results(List<Map<String, String>> members) {
        return this.getTemplateMemberService().getMultiF7Results(members);
    }

    /**
     * When the built member has a view id, its view number is filled from the service's view, or
     * set to null if that view is not found.
     */
    protected IDimensionMember buildDimensionMember(Map<String, String> map) {
        IDimensionMember member = this.getDynamicPageHelper().buildDimensionMember(map);
        if(IDUtils.isNotNull(member.getViewId())) {
            ViewBean view = this.getTemplateMemberService().getView(member.getViewId());
            member.setViewNumber(null != view ? view.getNumber() : null);
        }
        return member;
    }

    /**
     * Reads the F7 view id from the page cache under the element key followed by "viewId"; an
     * absent entry is handed to IDUtils.toLong as is.
     */
    protected Long getMemberF7ViewId(String f7Key){
        return IDUtils.toLong(this.getPageCache().get(f7Key + "viewId"));
    }

}
