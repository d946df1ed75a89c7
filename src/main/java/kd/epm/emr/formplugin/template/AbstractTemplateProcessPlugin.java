package kd.epm.emr.formplugin.template;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.epm.emr.business.template.IMultiSheetTemplateModel;
import kd.epm.emr.business.template.MultiSheetTemplateModel;
import kd.epm.emr.business.template.SequenceInfo;
import kd.epm.emr.business.template.TemplateInfo;
import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.business.template.dimension.IDimension;
import kd.epm.emr.business.template.service.ITemplateService;
import kd.epm.emr.business.template.service.impl.TemplateServiceImpl;
import kd.epm.emr.common.spread.command.rangedefined.ToolBarItemsEnum;
import kd.epm.emr.common.spread.domain.view.SpreadSelector;
import kd.epm.emr.common.spread.domain.view.event.EventConstant;
import kd.epm.emr.common.spread.domain.view.event.NotifyEvent;
import kd.epm.emr.common.spread.util.DataAndJsonTranslator;
import kd.epm.emr.formplugin.report.helper.SpreadMemberHelper;
import kd.epm.emr.formplugin.spread.AskExcuteInfo;
import kd.epm.emr.formplugin.spread.SpreadClientInvoker;
import kd.epm.emr.formplugin.template.helper.MarkSpecialCellHelper;
import kd.epm.emr.formplugin.template.helper.SequenceSettingHelper;
import kd.epm.emr.formplugin.template.helper.TemplateAreaManagerHelper;
import kd.epm.emr.formplugin.template.helper.TemplateDynamicPageHelper;
import kd.epm.emr.formplugin.template.helper.TemplateProcessHelper;
import kd.epm.epbs.common.model.PropertyEntry;
import kd.epm.epbs.common.model.bean.relation.FieldBean;
import kd.epm.epbs.common.util.ICell;
import kd.epm.epbs.formplugin.ICommunicateBtwForm;
import kd.epm.epbs.formplugin.pageinteraction.CommandParam;
import kd.epm.epbs.formplugin.pageinteraction.MainPage;

import org.apache.commons.collections4.CollectionUtils;

public abstract class AbstractTemplateProcessPlugin<T extends TemplateInfo>
		extends AbstractTemplateBasePlugin<T>
		implements BeforeF7SelectListener, AfterF7SelectListener, ITemplateOpenPage, ITemplateDynamicPage,
		ICommunicateBtwForm, MainPage {
	protected static final Log log = LogFactory.getLog(AbstractTemplateProcessPlugin.class);

	public static final String TOOLBARAP = "toolbarap";
	public static final String VIEW_DEFAULT = "VIEW_DEFAULT";
	public static final String VIEW_EDITAREA = "VIEW_EDITAREA";
	public static final String VIEW_EDITAREA_REL = "VIEW_EDITAREA_REL";
	public static final String BTN_BASEINFO = "btn_baseinfo";
	public static final String BTN_DIMSETTING = "btn_dimsetting";
	public static final String BTN_FLOATSETTING = "btn_floatsetting";
	public static final String AREAINFOPANEL = "areainfopanel";
	public static final String ROWDIMPANEL = "rowdimpanel";
	public static final String COLDIMPANEL = "coldimpanel";
	public static final String AREAVIEWPANEL = "areaviewpanel";
	public static final String BTN_SYNCSPREADS = "btn_syncspreads";
	public static final String BTN_SAVE = "btn_save";
	public static final String BTN_BACK = "btn_back";
	public static final String BTN_CLOSE = "btn_close";
	public static final String BTN_AREASETTING = "btn_areasetting";
	public static final String BTN_RELA_AREASETTING = "btn_rela_areasetting";
	public static final String BTN_IMPORTSTYLE = "btn_importstyle";
	public static final String BTN_IDENT_AREA = "btn_ident_area";
	public static final String CURRENTSHEET = "currentsheet";
	public static final String DATAAREAS = "dataareas";
	public static final String FIRSTGRID = "firstgrid";
	public static final String CALLBACK_SELECTAREA = "CALLBACK_SELECTAREA";
	public static final String CALLBACK_SELECTAREA_WITHBIZMODEL = "CALLBACK_SELECTAREA_WITHBIZMODEL";
	public static final String SELECT_AREA = "selectArea";
	public static final String TRUE = "true";
	public static final String FALSE = "false";
	public static final String TEMPLATEMODEL = "TEMPLATEMODEL";
	public static final String BACKCOLOR_F7CELL = "#66CDAA";
	public static final String BACKCOLOR_FLOATCELL = "#DBE5F1";
	public static final String BACKCOLOR_RED = "red";
	public static final String ON_FLOAT_SETTING = "onFloatSetting";
	public static final String IS_ROW = "isRow";
	public static final String ADDROWPROPLAB = "addrowproplab";
	public static final String ADDCOLPROPLAB = "addcolproplab";
	public static final String ADDCOLFIELDLAB = "addcolfieldlab";
	public static final String ADDROWDIMLAB = "addrowdimlab";
	public static final String ADDCOLDIMLAB = "addcoldimlab";
	public static final String ADDROWSEQLAB = "addrowseqlab";
	public static final String ADDCOLSEQLAB = "addcolseqlab";
	private static final String ISDATACHANGED = "isdatachanged";
	public static final String CACHE_DIMPROPERTYSELECTED = "CacheDimPropertySelected";

	protected static final Set<String> DropPanel = Sets.newHashSet(AREAVIEWPANEL, ROWDIMPANEL, COLDIMPANEL);

	public static final String BTN_SEQSETTING = "btn_seqsetting";

	public static final String BTN_DEL_AREASETTING = "btn_del_areasetting";

	public static final String ROW_CELL_F7 = "rowCellF7";

	public static final String COL_CELL_F7 = "colCellF7";

	public static final String SPREADF7 = "spreadf7";

	public static final String ROW = "row";
	public static final String COL = "col";

	public static final String VIEW = "view";

	public static final String EPM_PREFIX = "epm_";

	public static final String allname = "map";

	public static final String CACHE_ALL_NUMBER = "cache_all_number";

	public static final String DIM_MAPS = "dimMaps";

	public static final String PROPERTY_MAPS = "propertyMaps";

	public static final String F7_SELECTIDS = "f7_selectIds";

	public static final String CURRENTBIZMODEL = "currentbizmodel";

	public static final String CURRENTBIZMODEL_ID = "currentbizmodel_id";

	public static final String SPREADF7CLICK_RELA = "spreadF7Click_rela";

	public static final String DropEventArgs = "dropEventArgs";

	private List<IDimension> allDims;
	protected static final String ALLDIMS_KEY = "allDims";

	private List<PropertyEntry> allPropertys;
	protected static final String ALLPROPERTYS_KEY = "allPropertys";

	public static final String CALLBACK_ROWPROPERTYSETTING = "CALLBACK_ROWPROPERTYSETTING";
	public static final String CALLBACK_COLPROPERTYSETTING = "CALLBACK_COLPROPERTYSETTING";

	public static final String CALLBACK_SETCOLFIELDS = "CALLBACK_SETCOLFIELDS";

	public static final String UNDERSCORE = "_";

	protected boolean exchangeElement;

	protected boolean dropConfirm;
	protected boolean hasInitDimsPanel;

	protected TemplateDynamicPageHelper dynamicPageHelper;

	protected ITemplateService templateService;

	@Override
	public TemplateDynamicPageHelper getDynamicPageHelper() {
		// Created lazily from the page cache and bound to the drop panels on first use, so every
		// caller sees the same helper with DropPanel set.
		if (dynamicPageHelper == null) {
			dynamicPageHelper = TemplateDynamicPageHelper.getInstance(getPageCache());
			dynamicPageHelper.setDropPanel(DropPanel);

		}
		return dynamicPageHelper;
	}

	/**
	 * Created lazily on first use from the member service.
	 */
	public ITemplateService getTemplateService() {
		if (null == templateService) {
			templateService = TemplateServiceImpl.getInstance(getTemplateMemberService());
		}
		return templateService;
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addItemClickListeners(TOOLBARAP);
		addClickListeners(ADDROWPROPLAB, ADDCOLPROPLAB, ADDROWDIMLAB, ADDCOLDIMLAB, ADDCOLFIELDLAB);
		// Registers a save shortcut on the spread that raises "templateDataSave".
		SpreadClientInvoker.invokeRegistShortcutKey(getClientViewProxy(), getSpreadKey(), "templateDataSave", "D",
				true, true, true);
		registerAfterEvent(EventConstant.ActionName.CELL_SELECT, this::sendMsgToFloatPage);

	}

	/**
	 * Only in the default view is the current selection forwarded to the sequence page; while a
	 * data area is edited nothing is sent.
	 */
	protected void sendMsgToFloatPage(NotifyEvent evt) {
		if (!isEditDataArea()) {
			SpreadSelector selector = this.getSpreadSelector(this.getSpreadKey());
			if (selector != null) {
				// 给浮动控件设置发送消息
				sendMsg(this.getView(), new CommandParam(this.getView().getFormShowParameter().getFormId(),
						this.getSeqFormId(), null, new Object[] { selector }));
			}
		}
	}

	/**
	 * 处理数据选择事件
	 *
	 * @param com
	 *            数据包
	 */
	public void dealMsg(CommandParam com) {

	}


	@Override
	public void rowColOperationCheck(NotifyEvent notifyEvent) {

		// Any failure of the check cancels the row or column operation and shows the message, so
		// an invalid insert or delete never reaches the sheet.
		try {
			TemplateAreaManagerHelper.rowColOperationCheck(notifyEvent, getSheetManager(), false,
					s -> getTemplateMemberService().getRelationModel(s));
		} catch (Exception e) {
			notifyEvent.setCancel(true);
			this.getView().showTipNotification(e.getMessage());
		}
	}


	@Override
	public void updateRowAndCol2View(IClientViewProxy view, String spreadKey, AskExcuteInfo excuteinfo) {
		super.updateRowAndCol2View(view, spreadKey, excuteinfo);
		if(isEditDataArea()){
			// In the data-area view the row or column helper spread must also be resized:
			// operation 0 targets the row spread, any other value the column spread; the area
			// combo is then reloaded so its ranges match the shifted sheet.
			super.updateRowAndCol2View(view, excuteinfo.getOperation()==0?getRowSpreadKey():getColSpreadKey(), excuteinfo);
			loadDataAreaComboItems(this.getSheetManager().getAreaRanges(), getActiveDataArea(), true);
		}
		MarkSpecialCellHelper.dealSpecialCells(getView(), getSpreadKey(), getSheetManager(), true, true);
	}

	@Override
	public void adjustMultiAreaSetting(AskExcuteInfo excuteinfo) {
		IDataAreaSetting areaSetting = this.getMultiAreaSetting();
		// 更新区域设置之前，先将数据区域的特殊标记更新回去，便于后续变动范围
		MarkSpecialCellHelper.dealSpecialCells(getView(), getSpreadKey(), getSheetManager(), false, true);
		// Collects sequence settings that fall out of the adjusted areas; it is filled by the
		// adjust call and consumed by adjustFromArea, so the two calls must stay in this order.
		Set<SequenceInfo> removeSequenceInfo = new HashSet<>(16);
		TemplateAreaManagerHelper.adjustMultiAreaSetting(removeSequenceInfo, this.getSheetManager(),
				excuteinfo, false);
		// 处理主动插行列的区域修正
		TemplateAreaManagerHelper.correctionAreaSettings(this.getSheetManager());
		SequenceSettingHelper.adjustFromArea(removeSequenceInfo, this.getSheetManager().getAreaRanges());
		// The sheet manager is cached and pushed into the template model before the model is
		// cached, so both caches hold the same adjusted areas.
		this.cacheSheetManager();
		this.getTemplateModel().setSheetManager(this.getSheetManager());
		this.cacheTemplateModel();
		// If the edited area no longer has a valid range after the adjustment, fall back to the
		// first remaining area, or to the default view when no area is left.
		if (this.isEditDataArea() && areaSetting != null) {
			if (TemplateProcessHelper.validateArea(areaSetting.getAreaRange())) { // 此处，直接更新新的数据
				this.setActiveDataArea(areaSetting.getAreaRange());
			} else {
				List<IDataAreaSetting> areaSettings = this.getSheetManager().getAreaRanges();
				if (CollectionUtils.isNotEmpty(areaSettings)) {
					this.setActiveDataArea(areaSettings.get(0).getAreaRange());
				} else {
					this.switchView(VIEW_DEFAULT);
				}
			}
		}
		setDataChanged(true);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);

		// A new template gets an empty default-size spread and a fresh sheet manager with one
		// sheet at index 0; an existing one is rebuilt from its stored spread json.
		if (isAddNewStatus()) {
			processNewTemplate();

			initSheetManager();
		} else {
			processEditTemplate();
		}

		// These toolbar items are locked in the template designer whether the template is new or
		// edited.
		getSpreadContainer().lockToolbarItems(Lists.newArrayList(ToolBarItemsEnum.DATAVALIDATION,
				ToolBarItemsEnum.CHECKFORMULA, ToolBarItemsEnum.UPLOADFILE, ToolBarItemsEnum.EXPORTFILE), new ArrayList<>());
	}

	protected void processNewTemplate() {
		// 初始化控件状态
		switchView(VIEW_DEFAULT);

		// spread控件
		getSpreadContainer().rebuildSpread(
				DataAndJsonTranslator.getEmptySpreadJson(DataAndJsonTranslator.DEFAULT_ROWCOUNT,
						DataAndJsonTranslator.DEFAULT_COLUMNCOUNT, 0, 0));

	}

	protected void initSheetManager() {
		// Base info must be set on the model before the first sheet is added; the model is cached
		// afterwards and the page is marked dirty so a new template is saved.
		getMultiSheetTemplateModel().setTemplateBaseInfo(getTemplateBaseInfo());
		getMultiSheetTemplateModel().addSheet(getActiveSheet().getSheetName(), 0);
		cacheMultiSheetTemplateModel();

		setDataChanged(true);
	}

	/**
	 * Each view shows its own toolbar items and hides the others; the left panel is only shown in
	 * VIEW_EDITAREA, while the upper panel is shown in both edit views. afterSwitchView runs even
	 * when beforeSwitchView refuses the switch, so the current view is recorded anyway.
	 */
	protected void switchView(String view) {
		if (beforeSwitchView(view)) {
			// 基础设置页面、区域补充设置、关联补充设置

			switch (view) {
			case VIEW_DEFAULT:
				// 显示基础设置界面
				this.getView().setVisible(false, getToolBarItems(VIEW_EDITAREA));
				this.getView().setVisible(false, getToolBarItems(VIEW_EDITAREA_REL));
				this.getView().setVisible(true, getToolBarItems(VIEW_DEFAULT));

				((SplitContainer) this.getControl("splitcontainerap")).hidePanel(SplitDirection.left, true);
				((SplitContainer) this.getControl("splitcontainerap2")).hidePanel(SplitDirection.up, true);

				syncSpreads(false);
				break;
			case VIEW_EDITAREA:

				// 显示数据区域设置的界面
				this.getView().setVisible(false, getToolBarItems(VIEW_DEFAULT));
				this.getView().setVisible(false, getToolBarItems(VIEW_EDITAREA_REL));
				this.getView().setVisible(true, getToolBarItems(VIEW_EDITAREA));

				((SplitContainer) this.getControl("splitcontainerap")).hidePanel(SplitDirection.left, false);
				((SplitContainer) this.getControl("splitcontainerap2")).hidePanel(SplitDirection.up, false);

				syncSpreads(true);
				break;
			case VIEW_EDITAREA_REL:

				// 显示数据区域设置的界面
				this.getView().setVisible(false, getToolBarItems(VIEW_DEFAULT));
				this.getView().setVisible(false, getToolBarItems(VIEW_EDITAREA));
				this.getView().setVisible(true, getToolBarItems(VIEW_EDITAREA_REL));

				((SplitContainer) this.getControl("splitcontainerap")).hidePanel(SplitDirection.left, true);
				((SplitContainer) this.getControl("splitcontainerap2")).hidePanel(SplitDirection.up, false);

				syncSpreads(true);
				break;

			default:
				break;
			}

			// The sequence and float setting buttons are hidden after every switch, whatever the
			// view.
			this.getView().setVisible(Boolean.FALSE, BTN_SEQSETTING, BTN_FLOATSETTING);
		}

		afterSwitchView(view);
	}

	protected boolean beforeSwitchView(String view) {
		return true;
	}

	protected void afterSwitchView(String view) {
		setCurrentView(view);
		if (VIEW_EDITAREA.equals(view)) {
		}
	}

	/**
	 * When nothing is cached yet the page is treated as being in the default view.
	 */
	private String getCurrentView() {
		String currentView = this.getPageCache().get("currentView");
		if (StringUtils.isEmpty(currentView)) {
			currentView = VIEW_DEFAULT;
		}
		return currentView;
	}

	protected void setCurrentView(String view) {
		this.getPageCache().put("currentView", view);
	}

	protected void processEditTemplate() {
		// 初始化控件状态
		switchView(VIEW_DEFAULT);

		// 取模板json
		T templateBaseInfo = getTemplateBaseInfo();
		String spreadJson = templateBaseInfo.getSpreadJson();
		// 初始化模板
		initTemplateModel(templateBaseInfo);
		// 初始化
		getSpreadContainer().rebuildSpread(spreadJson);
	}

	/**
	 * The template model must be built before the multi-sheet model is initialised from it; the
	 * caching call is passed true.
	 */
	protected void initTemplateModel(T templateBaseInfo) {
		// 初始化模板对象
		templateModel = getTemplateService().getTemplateModel(templateBaseInfo);
		multiSheetTemplateModel = (IMultiSheetTemplateModel) MultiSheetTemplateModel.getInstance();
		multiSheetTemplateModel.initTemplateModel(templateModel);
		cacheMultiSheetTemplateModel(true);
	}

	@Override
	public void onGetControl(OnGetControlArgs e) {
		super.onGetControl(e);
		String ctrlKey = e.getKey();
		// Only control keys accepted by checkControlKey are routed to the template handler.
		if (checkControlKey(ctrlKey)) {
			onGetControlByTemplate(e);
		}
	}

	protected String getCurrentDimNumber(String controlKey) {
		IDimension dimension = getDimByCtrlKey(controlKey);
		if (dimension != null) {
			return dimension.getNumber();
		}
		return null;
	}

	/**
	 * Returns null for a null key, a key without a mapped point, or a point without a "number"
	 * entry.
	 */
	protected IDimension getDimByCtrlKey(String ctrlKey) {
		if (ctrlKey == null) {
			return null;
		}
		Map<String, String> map = this.getDynamicPageHelper().getPointBySign(ctrlKey);
		String dimNumber = null != map ? map.get("number") : null;
		if (StringUtils.isNotEmpty(dimNumber)) {
			IDimension dimension = getTemplateMemberService().getDimension(dimNumber);
			return dimension;
		}
		return null;
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String itemKey = evt.getItemKey();
		switch (itemKey) {
		// Invalid cell values are cleared before saving, and the dirty flag is reset only after
		// save returns.
		case BTN_SAVE:
			clearInvalidCellValues();
			save();
			setDataChanged(false);
			break;
		case BTN_BASEINFO:
			openTemplatePage();
			break;
		case BTN_DIMSETTING:
			showFormDimSetting();
			break;
		case BTN_AREASETTING:
		case BTN_RELA_AREASETTING:
			openAreaSetting(BTN_RELA_AREASETTING.equals(itemKey));
			break;
		case BTN_IMPORTSTYLE:
			break;
		// These buttons only request the spread json; the work continues when the client returns
		// it under the "identArea" or "syncSpreads" tag.
		case BTN_IDENT_AREA:
			getSpreadContainer().getSpreadJson("identArea");
			break;
		case BTN_SYNCSPREADS:
			getSpreadContainer().getSpreadJson("syncSpreads");
			break;
		case BTN_FLOATSETTING:
			showFormFloatSetting();
			break;
		// Leaving the area editor keeps the area settings, clears the dims panel cache and the
		// current business model, then reports that the settings are held.
		case BTN_BACK:
			switchView(VIEW_DEFAULT);
			// 清空浮动控件的缓存
			clearDimsPanelCache();
			setCurrentBizModel(null);
			// 提示
			this.getView().showSuccessNotification(ResManager.loadKDString("数据区域设置已暂存。", "AbstractTemplateProcessPlugin_0", "epm-emr-formplugin"));
			break;
		case BTN_SEQSETTING:
			// 顺序设置
			openSeqSetting(getSpreadSelector(this.getSpreadKey()), this.getSheetManager().getAreaRanges());
			break;
		case BTN_DEL_AREASETTING:
			// In the default view the areas come from the current selection, which may be several;
			// in an edit view only the area being edited is used. Deletion runs in the confirm
			// callback keyed BTN_DEL_AREASETTING.
			List<String> areas = new ArrayList<>(16);
			if (VIEW_DEFAULT.equals(getCurrentView())) {
				List<IDataAreaSetting> multiAreaSettings = this.getMultiAreaSettingsBySelect();
				if (CollectionUtils.isNotEmpty(multiAreaSettings)) {
					multiAreaSettings.forEach(m -> {
						areas.add(m.getAreaRange());
					});
				}
			} else {
				IDataAreaSetting multiAreaSetting = this.getMultiAreaSetting();
				if (multiAreaSetting != null) {
					areas.add(multiAreaSetting.getAreaRange());
				}
			}
			if (CollectionUtils.isNotEmpty(areas)) {
				this.getView()
						.showConfirm(
								String.format(ResManager.loadKDString("是否确定删除数据区域%s？"
										+ "如确认将删除该区域内所有维度成员相关设置信息。",
										"AbstractTemplateProcessPlugin_1", "epm-emr-formplugin"),
										areas),
								MessageBoxOptions.OKCancel,
								new ConfirmCallBackListener(BTN_DEL_AREASETTING, this));
			} else {
				this.getView().showTipNotification(ResManager.loadKDString("请下拉选择数据区域后再操作。", "AbstractTemplateProcessPlugin_2", "epm-emr-formplugin"));
			}
			break;
		default:
			break;
		}
	}

	protected void clearInvalidCellValues() {
		// Completed cells of every area are written back to the spread in one update, skipped when
		// there are none; afterwards the sheet manager is marked unchanged and re-cached.
		List<ICell> cells = new LinkedList<>();
		this.getSheetManager().getAreaRanges()
				.forEach(e -> cells.addAll(TemplateProcessHelper.getCompletedCells(e)));
		if (!cells.isEmpty()) {
			getSpreadContainer().updateCellValue2(cells);
		}

		SpreadMemberHelper.updateCellsNotChange(this.getSheetManager());
		this.cacheSheetManager();
	}

	@Override
	public void click(EventObject evt) {
		String key = ((Control) evt.getSource()).getKey();
		switch (key) {
		case ADDROWPROPLAB:
			setDimProperty(true);
			break;
		case ADDCOLPROPLAB:
			setDimProperty(false);
			break;
		case ADDCOLFIELDLAB:
			setColFields();
			break;
		default:
			break;
		}
	}

	protected void setColFields() {
		ListShowParameter param = new ListShowParameter();
		param.setFormId("bos_listf7");
		param.setBillFormId(getRelationModelEntity());
		// 打开页面样式
		param.getOpenStyle().setShowType(ShowType.Modal);
		StyleCss css = new StyleCss();
		css.setWidth("960px");
		css.setHeight("580px");
		param.getOpenStyle().setInlineStyleCss(css);
		param.setShowApproved(true);
		param.setShowUsed(true);
		param.setLookUp(true);
		param.setShowFilter(false);
		param.setShowQuickFilter(false);
		param.setShowTitle(true);
		param.setMultiSelect(true);
		ListFilterParameter listFilter = new ListFilterParameter();
		// Lists fields of the current business model excluding type '3', ordered by dseq.
		listFilter.setQFilters(Lists.newArrayList(new QFilter("bizmodel", "=", getCurrentBizModelId())
				.and(new QFilter("type", "!=", '3'))));
		listFilter.setOrderBy("dseq");
		param.setListFilterParameter(listFilter);

		// Preselects fields already placed as column entries; entries whose number has no mapped
		// field are skipped.
		List<Long> ids = new LinkedList<>();
		List<String> colEntries = this.getRowColEntry(false);
		if (CollectionUtils.isNotEmpty(colEntries)) {
			for (String e : colEntries) {
				FieldBean field = this.getRelaFieldMap().get(this.getNumberMap().get(e));
				if (field != null) {
					ids.add(field.getId());
				}
			}
			param.setSelectedRows(ids.toArray());
		}

		// The chosen fields are returned through the CALLBACK_SETCOLFIELDS close callback.
		param.setCloseCallBack(new CloseCallBack(this, CALLBACK_SETCOLFIELDS));
		this.getView().showForm(param);
	}

}
