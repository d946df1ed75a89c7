/*
 * Runs the template designer page, where one main spreadsheet holds the sheet layout and two
 * helper spreadsheets edit the row and column headers of the active data area. Toolbar clicks,
 * label clicks, client spreadsheet callbacks, drag-and-drop custom events and child-form close
 * callbacks each read the sheet manager's area settings, change them, then write the sheet manager
 * and template model back to the cache. Most working state is kept in the page cache under string
 * keys rather than in fields: the current view, the active data area, the row/col/view sign lists,
 * the name and number maps and the per-area property selections. Several steps ask the client for
 * the spreadsheet JSON under a name that matches a handler here, such as showAreaSetting or
 * saveSpreadJson, so the follow-up runs in a later request. Saving validates every area first and
 * then persists the template and its member quotes in one transaction.
 */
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
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.HashMap;
import java.util.stream.Collectors;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.epm.emr.business.template.headerarea.IHeaderInfo;
import kd.epm.emr.business.template.headerarea.IHeaderObject;
import kd.epm.emr.common.spread.command.rangedefined.CellArea;
import kd.epm.emr.common.spread.command.rangedefined.OneCell;
import kd.epm.emr.common.spread.command.style.SyncSpreadOption;
import kd.epm.emr.common.spread.domain.view.js.SpreadProperties;
import kd.epm.emr.common.template.enums.TemplateTypeEnum;
import kd.epm.emr.formplugin.spread.SpreadEasyInvoker;
import kd.epm.epbs.common.util.ExcelUtils;
import kd.epm.epbs.common.util.IDUtils;
import java.util.Collections;
import kd.epm.emr.business.template.ITemplateModel;
import kd.epm.emr.business.template.arearangedim.IRowColDimensionEntry;
import kd.epm.emr.business.template.areasetting.DataAreaSetting;
import kd.epm.emr.business.template.areasetting.IFloatInfo;
import kd.epm.emr.business.template.headerarea.HeaderInfo;
import kd.epm.emr.business.template.headerarea.HeaderObject;
import kd.epm.emr.business.template.pagedim.IPageDimensionEntry;
import kd.epm.emr.business.template.partition.IRowColPartition;
import kd.epm.emr.business.template.quote.QuoteTypeEnum;
import kd.epm.emr.business.template.relation.RelationAreaInfo;
import kd.epm.emr.common.spread.command.style.AreasStyle;
import kd.epm.emr.common.spread.command.style.CellStyleInfo;
import kd.epm.emr.common.spread.control.ISpreadContainer;
import kd.epm.epbs.common.model.IBaseEntry;
import kd.epm.epbs.common.model.bean.relation.RelationDimBean;
import kd.epm.epbs.common.model.bean.relation.RelationModelBean;
import kd.epm.epbs.common.model.bean.relation.RelationTypeEnum;
import kd.epm.epbs.common.util.Pair;
import org.apache.commons.collections4.MapUtils;
import org.jetbrains.annotations.NotNull;
import com.google.common.collect.Maps;
import kd.bos.exception.KDBizException;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.epm.emr.business.template.service.ITemplateMemberService;
import kd.epm.emr.business.template.viewpointdim.DefaultViewPointDimensionEntry;
import kd.epm.emr.business.template.viewpointdim.IViewPointDimensionEntry;
import kd.epm.emr.common.spread.command.rangedefined.ContextMenuItemsEnum;
import kd.epm.emr.common.spread.command.rangedefined.WorkbookOptions;
import kd.epm.emr.common.template.enums.FloatTypeEnum;
import kd.epm.epbs.common.model.IDimensionMember;
import kd.epm.epbs.common.util.ObjectSerialUtil;
import kd.epm.epbs.common.util.SPArrayList;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IPageCache;
import kd.epm.emr.business.template.dimension.DefaultDimension;
import kd.epm.emr.business.template.dimension.RowColDimMember;
import kd.epm.emr.business.template.pagedim.DefaultPageDimensionEntry;
import kd.epm.emr.common.spread.model.IDimMember;
import kd.epm.emr.common.template.EmrDefaultDimMember;
import kd.epm.epbs.common.enums.RangeEnum;
import kd.epm.epbs.common.util.MapInitHelper;
import kd.epm.epbs.formplugin.model.memberf7.bean.EpbsSelectedMember;
import kd.epm.epbs.formplugin.model.memberf7.bean.MultiF7Result;
import java.util.LinkedHashMap;
import kd.bos.bill.OperationStatus;
import kd.bos.form.spread.F7ItemFillBackArgs;
import kd.bos.form.spread.LookUpDataArgs;
import kd.epm.emr.common.spread.domain.view.SpreadSheet;
import kd.epm.emr.common.spread.model.DimMember;
import kd.epm.emr.common.spread.sheet.Cell;
import kd.epm.emr.formplugin.template.helper.DimPropertyHelper;
import kd.epm.epbs.business.member.f7.NewF7Utils;
import kd.epm.epbs.business.model.f7.MemberF7Parameter;
import kd.epm.epbs.common.cache.EpbsThreadCache;
import kd.epm.epbs.common.model.bean.ViewBean;
import kd.epm.epbs.common.util.JSONUtils;
import kd.epm.epbs.common.util.Point;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.emr.business.template.TemplateModelJSONUtil;
import kd.epm.emr.business.template.quote.TemplateMemberQuote;
import kd.epm.emr.formplugin.report.helper.FloatLogicHelper;
import kd.epm.emr.formplugin.template.helper.SpreadJsonHelper;
import kd.epm.epbs.common.model.bean.BizModelBean;
import kd.epm.epbs.common.util.Tuple;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.emr.business.template.CellInfo;
import kd.epm.emr.business.template.ObjectConvertUtils;
import kd.epm.emr.business.template.ReportContext;
import kd.epm.emr.common.spread.command.event.CellValueEvent;
import kd.epm.emr.common.spread.control.SpreadContainer;
import kd.epm.emr.common.spread.model.StatusBarModel;
import kd.epm.epbs.common.util.RangeModel;
import java.util.Comparator;
import java.util.Objects;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.epm.epbs.business.page.model.Area;
import kd.epm.epbs.business.page.model.BaseEditElement;
import kd.epm.epbs.business.page.model.Element;
import kd.epm.epbs.business.page.model.Page;
import kd.epm.epbs.business.page.model.TextEditElement;
import kd.epm.epbs.business.page.model.util.DragUtil;
import kd.epm.emr.business.template.ISheetManager;
import kd.epm.emr.common.template.enums.TemplateShowTypeEnum;
import kd.epm.emr.formplugin.template.helper.TemplateVersionHelper;
import kd.epm.epbs.common.enums.OperationTypeEnum;
import kd.epm.epbs.common.util.OperationLogUtil;
import kd.epm.epbs.common.util.OperationMsgUtil;

public abstract class AbstractTemplateProcessPlugin<T extends TemplateInfo>
		extends AbstractTemplateBasePlugin<T>
		implements BeforeF7SelectListener, AfterF7SelectListener, ITemplateOpenPage, ITemplateDynamicPage,
		ICommunicateBtwForm, MainPage {
	protected static final Log log = LogFactory.getLog(AbstractTemplateProcessPlugin.class);

	/**
	 * Keys of toolbar items, labels, panels and model fields; they are passed to setVisible,
	 * setEnable, getControl and setValue, so each must match a key on the form.
	 */
	public static final String TOOLBARAP = "toolbarap";
	/**
	 * View name kept under the page cache key "currentView"; getCurrentView returns it when
	 * nothing is stored, and isEditDataArea treats every other view as an area-editing view.
	 */
	public static final String VIEW_DEFAULT = "VIEW_DEFAULT";
	public static final String VIEW_EDITAREA = "VIEW_EDITAREA";
	/**
	 * View for editing a data area bound to a relation model; its panel layout hides the left
	 * dimension panel and shows only the column panel.
	 */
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
	/**
	 * Close-callback action ids of the area-selection dialog; the WITHBIZMODEL variant expects a
	 * Long business model id back, and closedCallBack drops the selection when it gets anything
	 * else.
	 */
	public static final String CALLBACK_SELECTAREA = "CALLBACK_SELECTAREA";
	public static final String CALLBACK_SELECTAREA_WITHBIZMODEL = "CALLBACK_SELECTAREA_WITHBIZMODEL";
	public static final String SELECT_AREA = "selectArea";
	public static final String TRUE = "true";
	public static final String FALSE = "false";
	public static final String TEMPLATEMODEL = "TEMPLATEMODEL";
	/**
	 * Background for F7 header cells; setCellF7Style uses the same colour value when it paints the
	 * row and column header ranges.
	 */
	public static final String BACKCOLOR_F7CELL = "#66CDAA";
	/**
	 * Background for floating header cells; setFloatCellStyle paints floating row and column
	 * ranges with the same colour value.
	 */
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
	/**
	 * Page cache key behind isDataChanged and setDataChanged; beforeClosed reads it to decide
	 * whether to ask before closing.
	 */
	private static final String ISDATACHANGED = "isdatachanged";
	/**
	 * Prefix of the per-area property selection cache; getAreaCacheKey appends "_" and the area,
	 * so area "B3:F10" gives "CacheDimPropertySelected_B3:F10".
	 */
	public static final String CACHE_DIMPROPERTYSELECTED = "CacheDimPropertySelected";

	/**
	 * The only panels elements may be dragged between; beforeElementDrop rejects a drop when
	 * source or target panel is outside this set, and getDynamicPageHelper gives the set to the
	 * helper.
	 */
	protected static final Set<String> DropPanel = Sets.newHashSet(AREAVIEWPANEL, ROWDIMPANEL, COLDIMPANEL);

	public static final String BTN_SEQSETTING = "btn_seqsetting";

	public static final String BTN_DEL_AREASETTING = "btn_del_areasetting";

	/**
	 * Close-callback ids for the single-member F7 opened from a row-header or a column-header
	 * cell; handleCellF7ReturnValues tells row from column by comparing the action id with the row
	 * one.
	 */
	public static final String ROW_CELL_F7 = "rowCellF7";

	public static final String COL_CELL_F7 = "colCellF7";

	/**
	 * Key of the spread F7 base data control; beforeF7Select routes events from this control to
	 * beforeF7SelectForSpread, and afterF7Select skips view tracking for it.
	 */
	public static final String SPREADF7 = "spreadf7";

	/**
	 * Page cache keys holding the JSON lists of signs shown in the row, column and area-viewpoint
	 * panels; getRowColEntry, getViewEntry and elementDrop read and write them.
	 */
	public static final String ROW = "row";
	public static final String COL = "col";

	public static final String VIEW = "view";

	/**
	 * Prefix used by getItemCacheKey, which builds signs as "epm_" + lower-case number + "!" +
	 * quote type value.
	 */
	public static final String EPM_PREFIX = "epm_";

	/**
	 * Page cache key of the sign-to-name map behind getNameMap; callers re-serialize the whole map
	 * after adding entries.
	 */
	public static final String allname = "map";

	/**
	 * Page cache key of the sign-to-number map behind getNumberMap, the map that turns a panel
	 * sign back into a dimension, property or field number.
	 */
	public static final String CACHE_ALL_NUMBER = "cache_all_number";

	public static final String DIM_MAPS = "dimMaps";

	public static final String PROPERTY_MAPS = "propertyMaps";

	public static final String F7_SELECTIDS = "f7_selectIds";

	/**
	 * Model field holding the current business or relation model; the "_id" variant reads the id
	 * of the same field and isRelation checks its type.
	 */
	public static final String CURRENTBIZMODEL = "currentbizmodel";

	public static final String CURRENTBIZMODEL_ID = "currentbizmodel_id";

	public static final String SPREADF7CLICK_RELA = "spreadF7Click_rela";

	/**
	 * Page cache key where dealElementDrop stores the raw drag arguments, so a drop that waited
	 * for confirmation can be replayed from confirmCallBack.
	 */
	public static final String DropEventArgs = "dropEventArgs";

	/**
	 * Memo of the business model's dimensions for this plugin instance, backed by the page cache
	 * entry under ALLDIMS_KEY.
	 */
	private List<IDimension> allDims;
	protected static final String ALLDIMS_KEY = "allDims";

	/**
	 * Memo of all dimension properties of the business model, backed by the page cache entry under
	 * ALLPROPERTYS_KEY.
	 */
	private List<PropertyEntry> allPropertys;
	protected static final String ALLPROPERTYS_KEY = "allPropertys";

	public static final String CALLBACK_ROWPROPERTYSETTING = "CALLBACK_ROWPROPERTYSETTING";
	public static final String CALLBACK_COLPROPERTYSETTING = "CALLBACK_COLPROPERTYSETTING";

	public static final String CALLBACK_SETCOLFIELDS = "CALLBACK_SETCOLFIELDS";

	public static final String UNDERSCORE = "_";

	/**
	 * Set by beforeElementDrop when the dragged row or column panel and the target panel each hold
	 * exactly one dimension; elementDrop then moves the target's old elements to the source panel,
	 * so the two are swapped.
	 */
	protected boolean exchangeElement;

	/**
	 * Set true only when the user confirms moving a row or column dimension into the viewpoint
	 * panel, so the replayed drop skips the confirmation check in beforeElementDrop.
	 */
	protected boolean dropConfirm;
	/**
	 * Guard that makes initDimsPanel build the dynamic panels at most once for this plugin
	 * instance.
	 */
	protected boolean hasInitDimsPanel;

	protected TemplateDynamicPageHelper dynamicPageHelper;

	protected ITemplateService templateService;

	/**
	 * Lazily obtains the dynamic page helper bound to this page's cache and hands it the allowed
	 * drop panels before first use.
	 */
	@Override
	public TemplateDynamicPageHelper getDynamicPageHelper() {
		if (dynamicPageHelper == null) {
			dynamicPageHelper = TemplateDynamicPageHelper.getInstance(getPageCache());
			dynamicPageHelper.setDropPanel(DropPanel);

		}
		return dynamicPageHelper;
	}

	/**
	 * Lazily builds the template service around the member service that the subclass supplies.
	 */
	public ITemplateService getTemplateService() {
		if (null == templateService) {
			templateService = TemplateServiceImpl.getInstance(getTemplateMemberService());
		}
		return templateService;
	}

	/**
	 * Registers the toolbar, the label click handlers, a client shortcut that triggers
	 * templateDataSave, and an after-event that forwards each main-sheet cell selection to
	 * sendMsgToFloatPage.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addItemClickListeners(TOOLBARAP);
		addClickListeners(ADDROWPROPLAB, ADDCOLPROPLAB, ADDROWDIMLAB, ADDCOLDIMLAB, ADDCOLFIELDLAB);
		SpreadClientInvoker.invokeRegistShortcutKey(getClientViewProxy(), getSpreadKey(), "templateDataSave", "D",
				true, true, true);
		registerAfterEvent(EventConstant.ActionName.CELL_SELECT, this::sendMsgToFloatPage);

	}

	/**
	 * Only in the default view, sends the main spreadsheet's current selection to the sequence
	 * setting form so that form can follow the user's cell choice; nothing is sent without a
	 * selection.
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


	/**
	 * Asks the area manager whether an insert or delete of rows or columns is allowed for the
	 * current areas; any exception it raises cancels the spreadsheet operation and shows the
	 * message as a tip.
	 */
	@Override
	public void rowColOperationCheck(NotifyEvent notifyEvent) {

		try {
			TemplateAreaManagerHelper.rowColOperationCheck(notifyEvent, getSheetManager(), false,
					s -> getTemplateMemberService().getRelationModel(s));
		} catch (Exception e) {
			notifyEvent.setCancel(true);
			this.getView().showTipNotification(e.getMessage());
		}
	}


	/**
	 * After rows or columns change, the main spread is updated; in an editing view the same change
	 * is mirrored to the row spread when the operation code is 0 and to the column spread
	 * otherwise, and the area combo is reloaded. Special-cell marks are then redrawn.
	 */
	@Override
	public void updateRowAndCol2View(IClientViewProxy view, String spreadKey, AskExcuteInfo excuteinfo) {
		super.updateRowAndCol2View(view, spreadKey, excuteinfo);
		if(isEditDataArea()){
			super.updateRowAndCol2View(view, excuteinfo.getOperation()==0?getRowSpreadKey():getColSpreadKey(), excuteinfo);
			loadDataAreaComboItems(this.getSheetManager().getAreaRanges(), getActiveDataArea(), true);
		}
		MarkSpecialCellHelper.dealSpecialCells(getView(), getSpreadKey(), getSheetManager(), true, true);
	}

	/**
	 * Re-fits every area setting after rows or columns were inserted or deleted. Order matters:
	 * the old special-cell marks are cleared first so they match the old ranges, then areas are
	 * adjusted and corrected, sequences dropped for removed areas, and the sheet manager cached
	 * and pushed into the template model before the active area is re-picked.
	 */
	@Override
	public void adjustMultiAreaSetting(AskExcuteInfo excuteinfo) {
		IDataAreaSetting areaSetting = this.getMultiAreaSetting();
		// 更新区域设置之前，先将数据区域的特殊标记更新回去，便于后续变动范围
		MarkSpecialCellHelper.dealSpecialCells(getView(), getSpreadKey(), getSheetManager(), false, true);
		Set<SequenceInfo> removeSequenceInfo = new HashSet<>(16);
		TemplateAreaManagerHelper.adjustMultiAreaSetting(removeSequenceInfo, this.getSheetManager(),
				excuteinfo, false);
		// 处理主动插行列的区域修正
		TemplateAreaManagerHelper.correctionAreaSettings(this.getSheetManager());
		SequenceSettingHelper.adjustFromArea(removeSequenceInfo, this.getSheetManager().getAreaRanges());
		this.cacheSheetManager();
		this.getTemplateModel().setSheetManager(this.getSheetManager());
		this.cacheTemplateModel();
		// In an editing view the active area is kept if its range is still valid, otherwise the
		// first remaining area becomes active, and with no areas left the page returns to the
		// default view.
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

	/**
	 * New templates get an empty spreadsheet and a first sheet, while existing ones are loaded
	 * from their stored JSON; both then lock data validation, formula check, upload and export on
	 * the spreadsheet toolbar.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);

		if (isAddNewStatus()) {
			processNewTemplate();

			initSheetManager();
		} else {
			processEditTemplate();
		}

		getSpreadContainer().lockToolbarItems(Lists.newArrayList(ToolBarItemsEnum.DATAVALIDATION,
				ToolBarItemsEnum.CHECKFORMULA, ToolBarItemsEnum.UPLOADFILE, ToolBarItemsEnum.EXPORTFILE), new ArrayList<>());
	}

	/**
	 * Starts a new template in the default view with an empty spreadsheet of the translator's
	 * default row and column counts.
	 */
	protected void processNewTemplate() {
		// 初始化控件状态
		switchView(VIEW_DEFAULT);

		// spread控件
		getSpreadContainer().rebuildSpread(
				DataAndJsonTranslator.getEmptySpreadJson(DataAndJsonTranslator.DEFAULT_ROWCOUNT,
						DataAndJsonTranslator.DEFAULT_COLUMNCOUNT, 0, 0));

	}

	/**
	 * Registers the active spreadsheet sheet as sheet 0 of the multi-sheet model and marks the
	 * data changed, so closing before the first save asks for confirmation.
	 */
	protected void initSheetManager() {
		getMultiSheetTemplateModel().setTemplateBaseInfo(getTemplateBaseInfo());
		getMultiSheetTemplateModel().addSheet(getActiveSheet().getSheetName(), 0);
		cacheMultiSheetTemplateModel();

		setDataChanged(true);
	}

	/**
	 * Shows the toolbar set and panels of the requested view after beforeSwitchView agrees. Each
	 * case hides the other two item sets before showing its own, because an item may appear in
	 * several sets and the last call wins. afterSwitchView, which stores the view, runs even when
	 * beforeSwitchView refuses.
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

				// In the default view the left dimension panel and the upper header panel are
				// hidden and header spreads stop following the main spread.
				syncSpreads(false);
				break;
			case VIEW_EDITAREA:

				// 显示数据区域设置的界面
				this.getView().setVisible(false, getToolBarItems(VIEW_DEFAULT));
				this.getView().setVisible(false, getToolBarItems(VIEW_EDITAREA_REL));
				this.getView().setVisible(true, getToolBarItems(VIEW_EDITAREA));

				((SplitContainer) this.getControl("splitcontainerap")).hidePanel(SplitDirection.left, false);
				((SplitContainer) this.getControl("splitcontainerap2")).hidePanel(SplitDirection.up, false);

				// Area editing shows both the left panel and the upper header spread and turns
				// header-spread syncing on.
				syncSpreads(true);
				break;
			case VIEW_EDITAREA_REL:

				// 显示数据区域设置的界面
				this.getView().setVisible(false, getToolBarItems(VIEW_DEFAULT));
				this.getView().setVisible(false, getToolBarItems(VIEW_EDITAREA));
				this.getView().setVisible(true, getToolBarItems(VIEW_EDITAREA_REL));

				((SplitContainer) this.getControl("splitcontainerap")).hidePanel(SplitDirection.left, true);
				((SplitContainer) this.getControl("splitcontainerap2")).hidePanel(SplitDirection.up, false);

				// Relation area editing hides the left row panel but keeps the upper column
				// spread, since relation areas only have column fields.
				syncSpreads(true);
				break;

			default:
				break;
			}

			// Sequence and float buttons start hidden in every view after a switch.
			this.getView().setVisible(Boolean.FALSE, BTN_SEQSETTING, BTN_FLOATSETTING);
		}

		afterSwitchView(view);
	}

	/**
	 * Hook for subclasses; returning false skips the toolbar and panel changes of switchView.
	 */
	protected boolean beforeSwitchView(String view) {
		return true;
	}

	/**
	 * Records the view in the page cache; getCurrentView and isEditDataArea read it back.
	 */
	protected void afterSwitchView(String view) {
		setCurrentView(view);
		if (VIEW_EDITAREA.equals(view)) {
		}
	}

	/**
	 * Falls back to the default view when nothing has been stored yet.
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

	/**
	 * Loads an existing template: the view is reset first, the template model is built from the
	 * stored base info, and the spreadsheet is rebuilt from the saved JSON after the model is
	 * cached.
	 */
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
	 * Builds the template model from the base info, wraps it in a fresh multi-sheet model and
	 * caches that model.
	 */
	protected void initTemplateModel(T templateBaseInfo) {
		// 初始化模板对象
		templateModel = getTemplateService().getTemplateModel(templateBaseInfo);
		multiSheetTemplateModel = (IMultiSheetTemplateModel) MultiSheetTemplateModel.getInstance();
		multiSheetTemplateModel.initTemplateModel(templateModel);
		cacheMultiSheetTemplateModel(true);
	}

	/**
	 * Dynamic panel controls are recognised by checkControlKey and created through
	 * onGetControlByTemplate; other keys get only the default handling.
	 */
	@Override
	public void onGetControl(OnGetControlArgs e) {
		super.onGetControl(e);
		String ctrlKey = e.getKey();
		if (checkControlKey(ctrlKey)) {
			onGetControlByTemplate(e);
		}
	}

	/**
	 * Returns the dimension number behind a dynamic control key, or null when the key maps to no
	 * dimension.
	 */
	protected String getCurrentDimNumber(String controlKey) {
		IDimension dimension = getDimByCtrlKey(controlKey);
		if (dimension != null) {
			return dimension.getNumber();
		}
		return null;
	}

	/**
	 * Looks up the panel point stored for a control key and resolves its "number" entry to a
	 * dimension; returns null for a null key, no point or an empty number.
	 */
	protected IDimension getDimByCtrlKey(String ctrlKey) {
		if (ctrlKey == null) {
			return null;
		}
		Map<String, String> map = this.getDynamicPageHelper().getPointBySign(ctrlKey);
		String dimNumber = null != map ? map.get("number") : null;
		if (StringUtils.isNotEmpty(dimNumber)) {
			return getTemplateMemberService().getDimension(dimNumber);
		}
		return null;
	}

	/**
	 * Dispatches toolbar clicks; keys not listed here are left to the base class call above.
	 */
	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String itemKey = evt.getItemKey();
		switch (itemKey) {
		case BTN_SAVE:
			// Saving first rewrites completed area cells, then asks the client for the spreadsheet
			// JSON; the changed flag is cleared right away while the actual save runs later in
			// saveSpreadJson.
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
		case BTN_IDENT_AREA:
			// Both buttons only request the spreadsheet JSON; the reply goes to the handler whose
			// name is passed.
			getSpreadContainer().getSpreadJson("identArea");
			break;
		case BTN_SYNCSPREADS:
			getSpreadContainer().getSpreadJson("syncSpreads");
			break;
		case BTN_FLOATSETTING:
			showFormFloatSetting();
			break;
		case BTN_BACK:
			// Leaving area editing drops the cached panel contents and the current business model
			// so the next area starts clean.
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
			List<String> areas = new ArrayList<>(16);
			// In the default view every area overlapping the selection is offered for deletion; in
			// an editing view only the active area is.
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

	/**
	 * Rewrites the cells that TemplateProcessHelper reports as completed for every area, then
	 * marks cells unchanged in the sheet manager and caches it, so the saved spreadsheet matches
	 * the area settings.
	 */
	protected void clearInvalidCellValues() {
		List<ICell> cells = new LinkedList<>();
		this.getSheetManager().getAreaRanges()
				.forEach(e -> cells.addAll(TemplateProcessHelper.getCompletedCells(e)));
		if (!cells.isEmpty()) {
			getSpreadContainer().updateCellValue2(cells);
		}

		SpreadMemberHelper.updateCellsNotChange(this.getSheetManager());
		this.cacheSheetManager();
	}

	/**
	 * Handles the panel labels: the row and column property labels open property setting and the
	 * column field label opens relation field selection.
	 */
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

	/**
	 * Opens a modal multi-select list of relation model fields that belong to the current business
	 * model, excluding type '3', ordered by dseq. Fields already shown in the column panel are
	 * preselected by mapping each panel sign to its number and then to a field id.
	 */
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
		listFilter.setQFilters(Lists.newArrayList(new QFilter("bizmodel", "=", getCurrentBizModelId())
				.and(new QFilter("type", "!=", '3'))));
		listFilter.setOrderBy("dseq");
		param.setListFilterParameter(listFilter);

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

		param.setCloseCallBack(new CloseCallBack(this, CALLBACK_SETCOLFIELDS));
		this.getView().showForm(param);
	}


	/**
	 * Entity of relation model fields shown by setColFields; subclasses may return another entity.
	 */
	protected String getRelationModelEntity() {
		return "epbs_relationmodelentity";
	}

	/**
	 * Opens the property setting dialog for the row or column axis. Only dimensions in that panel
	 * are sent, with all properties of the business model and the items already chosen for those
	 * dimensions; with no dimensions an error is shown instead. The close callback id records the
	 * axis.
	 */
	protected void setDimProperty(boolean isRow) {
		String rangeSign = isRow ? ResManager.loadKDString("行", "AbstractTemplateProcessPlugin_3", "epm-emr-formplugin", new Object[0])
				: ResManager.loadKDString("列", "AbstractTemplateProcessPlugin_4", "epm-emr-formplugin", new Object[0]);
		FormShowParameter showParam = new FormShowParameter();
		List<Map<String, String>> rangeDims = getRangeDim(isRow);
		if (rangeDims.size() == 0) {
			String errStr = ResManager.loadKDString( "%s维度属性为空。", "AbstractTemplateProcessPlugin_5", "epm-emr-formplugin",
					new Object[] { rangeSign });
			getView().showErrorNotification(errStr);
			return;
		}
		String caption = ResManager.loadKDString("%s维度属性设置", "AbstractTemplateProcessPlugin_6",
				"epm-emr-formplugin", new Object[] { rangeSign });
		showParam.setCaption(caption);
		showParam.getOpenStyle().setShowType(ShowType.Modal);
		showParam.setFormId("epbs_dimpropertysetting");
		Map<String, Object> params = new HashMap(16);
		params.put("KEY_MODEL_ID", this.getModelId());
		params.put("dimMaps", SerializationUtils.toJsonString(rangeDims));
		params.put("allPropertys", SerializationUtils.serializeToBase64(this.getAllPropertysCache()));
		List<Map<String, String>> f7Items = this.getF7itemsByDim(rangeDims, true);
		String propertyMapsCache = "";
		if (f7Items.size() > 0) {
			propertyMapsCache = SerializationUtils.toJsonString(f7Items);
		}

		params.put("propertyMaps", propertyMapsCache);
		showParam.setCustomParams(params);
		CloseCallBack closeCallBack = new CloseCallBack(this,
				isRow ? "CALLBACK_ROWPROPERTYSETTING" : "CALLBACK_COLPROPERTYSETTING");
		showParam.setCloseCallBack(closeCallBack);
		this.getView().showForm(showParam);
	}

	/**
	 * Reads the property items cached for the active area and keeps those whose dimension is, or
	 * with isExists false is not, in curDims; with nothing cached the result is empty.
	 */
	private List<Map<String, String>> getF7itemsByDim(List<Map<String, String>> curDims, boolean isExists) {
		List<Map<String, String>> curF7Items = new ArrayList(16);
		String areaCacheKey = this.getAreaCacheKey();
		String propertyMapsCache = this.getPageCache().get(areaCacheKey);
		if (!StringUtils.isEmpty(propertyMapsCache)) {
			List<Map<String, String>> allF7Items = SerializationUtils.fromJsonString(propertyMapsCache,
					List.class);
			curF7Items = this.filterF7itemsByDim(allF7Items, curDims, isExists);
		}

		return curF7Items;
	}

	/**
	 * Splits items by their "dimnum". With curDims numbers {A} and items of A, B, A, isExists true
	 * returns the two A items and false returns the B item.
	 */
	public List<Map<String, String>> filterF7itemsByDim(List<Map<String, String>> allF7items,
			List<Map<String, String>> curDims, boolean isExists) {
		List<String> dimNums = curDims.stream().map((dim) -> {
			return dim.get("number");
		}).collect(Collectors.toList());
		List<Map<String, String>> curF7Items = new ArrayList(16);
		for (Map<String, String> f7Item : allF7items) {
			if (isExists && dimNums.contains(f7Item.get("dimnum"))) {
				curF7Items.add(f7Item);
				continue;
			}
			if (!isExists && !dimNums.contains(f7Item.get("dimnum"))) {
				curF7Items.add(f7Item);
			}
		}
		return curF7Items;
	}

	/**
	 * Builds one map per dimension in the row or column panel, skipping properties and unknown
	 * numbers; "entity" and "sign" both hold the member model and "panel" is left empty. Returns
	 * an empty list when the panel is empty.
	 */
	protected List<Map<String, String>> getRangeDim(boolean isRow) {
		List<Map<String, String>> result = new ArrayList(16);
		List<String> curDims = this.getRowColEntry(isRow);
		if (CollectionUtils.isEmpty(curDims)) {
			return result;
		} else {
			for (String curDim : curDims) {
				if (!this.isProperty(curDim)) {
					IDimension dimension = this.getTemplateMemberService()
							.getDimension(this.getNumberMap().get(curDim));
					if (null != dimension) {
						Map<String, String> map = new HashMap();
						map.put("id", dimension.getId() + "");
						map.put("name", dimension.getName());
						map.put("number", dimension.getNumber());
						map.put("entity", dimension.getMemberModel());
						map.put("seq", String.valueOf(dimension.getDSeq()));
						map.put("sign", dimension.getMemberModel());
						map.put("panel", "");
						result.add(map);
					}
				}
			}

			return result;
		}
	}

	/**
	 * True for both area-editing views, since any view other than the default counts.
	 */
	protected boolean isEditDataArea() {
		return !"VIEW_DEFAULT".equals(this.getCurrentView());
	}

	/**
	 * Acts only for FIX templates. When the selection overlaps an existing area, that area is
	 * reopened by making the selection rect active and requesting the spreadsheet JSON; otherwise
	 * a new area needs dimension layout first (except for relation areas) and passes
	 * checkCanNewArea before the area dialog opens.
	 */
	protected void openAreaSetting(boolean isRela) {
		boolean selectArea = true;
		if (this.getTemplateType() == TemplateTypeEnum.FIX) {
			SpreadSelector selector = this.getSpreadSelector(this.getSpreadKey());
			if (selector != null && CollectionUtils.isNotEmpty(this.getMultiAreaSettingsBySelect())) {
				selectArea = false;
			}

			if (selectArea) {
				templateModel = this.getTemplateModel();
				if (!isRela && (templateModel == null || templateModel.getRowcolDims() == null
						|| templateModel.getRowcolDims().isEmpty())) {
					this.getView().showErrorNotification(
							ResManager.loadKDString("请先进行维度布局设置。", "AbstractTemplateProcessPlugin_7", "epm-emr-formplugin", new Object[0]));
				} else {
					if (this.checkCanNewArea(selector, this.getSheetManager().getAreaRanges(), isRela)) {
						this.selectArea(isRela);
					}
				}
			} else {
				// The selection rect becomes the active area, and getMultiAreaSetting later
				// resolves it to the overlapping area.
				this.setActiveDataArea(selector.getRect());
				this.getSpreadContainer().getSpreadJson("showAreaSetting");
			}
		}

	}

	/**
	 * Hook for subclasses that open sequence setting; does nothing here.
	 */
	public void openSeqSetting(SpreadSelector selector, List<IDataAreaSetting> multiAreaSettings) {
	}

	/**
	 * Form id of the sequence setting page, also used as the target of sendMsgToFloatPage.
	 */
	public String getSeqFormId() {
		return "epbs_template_seqsetting";
	}

	/**
	 * Receives the spreadsheet JSON requested under "showAreaSetting". It finds the area for the
	 * active range: the current one when it overlaps, else the first existing overlapping area,
	 * else a new default area after the area manager's check passes. It then switches to an
	 * editing view, fills the area combo and draws the header spreads.
	 */
	public void showAreaSetting(String spreadJson) {
		String dataArea = this.getActiveDataArea();
		if (StringUtils.isEmpty(dataArea)) {
			this.getView().showErrorNotification(
					ResManager.loadKDString("请选择区域进行设置。", "AbstractTemplateProcessPlugin_8", "epm-emr-formplugin", new Object[0]));
		} else {
			List<IDataAreaSetting> existingAreas = this.getSheetManager().getAreaRanges();
			IDataAreaSetting multiAreaSetting = this.getMultiAreaSetting();
			// 判断是否超出当前取数区域
			if (multiAreaSetting == null || !ExcelUtils.isOverlap(dataArea, multiAreaSetting.getAreaRange())) {
				// The active range may be a new selection; any overlap with a stored area reuses
				// that area rather than creating a second one.
				List<IDataAreaSetting> overlapAreas = TemplateProcessHelper.getListOverlapAreaRange(dataArea,
						existingAreas);
				if (CollectionUtils.isEmpty(overlapAreas)) {
					String message = TemplateAreaManagerHelper.setDataAreaBeforeCheck(dataArea, existingAreas);
					if (StringUtils.isNotEmpty(message)) {
						this.getView().showErrorNotification(message);
						return;
					}

					multiAreaSetting = this.defaultMultiAreaSetting(dataArea, getTemplateModel());
				} else {
					multiAreaSetting = overlapAreas.get(0);
				}
			}

			if (multiAreaSetting != null) {
				// From the default view, a set business model id opens the relation editing view,
				// and its absence the ordinary one.
				boolean isDefaultView = "VIEW_DEFAULT".equals(this.getCurrentView());
				if (isDefaultView) {
					this.switchView(IDUtils.isNotNull(this.getCurrentBizModelId()) ? "VIEW_EDITAREA_REL"
							: "VIEW_EDITAREA");
				}

				String areaRange = multiAreaSetting.getAreaRange();
				this.getModel().setValue("currentsheet", this.getActiveSheet().getSheetName());
				this.setActiveDataArea(areaRange);
				this.loadDataAreaComboItems(existingAreas, areaRange, true);
				this.showAreaSetting(spreadJson, multiAreaSetting, true);
			}
		}
	}

	/**
	 * Prepares the editing view for one area: the business model is taken from the area's relation
	 * model or the template, the dimension panels are built, and for FIX templates the row and
	 * column spreads are rebuilt to match the main sheet before headers and special cells are
	 * drawn.
	 */
	protected void showAreaSetting(String spreadJson, IDataAreaSetting multiAreaSetting, boolean isFix) {
		if (multiAreaSetting != null) {
			String areaRange = multiAreaSetting.getAreaRange();
			this.setActiveDataArea(areaRange);
			if (multiAreaSetting.getRelationAreaInfo() != null) {
				this.setCurrentBizModel(this.getTemplateMemberService()
						.getBizModelId(multiAreaSetting.getRelationAreaInfo().getRelationModel()));
			} else {
				this.setCurrentBizModel(this.getBizModelId());
			}

			this.switchView(this.isRelation() ? "VIEW_EDITAREA_REL" : "VIEW_EDITAREA");
			this.getView().setVisible(isFix, new String[] { "dataareas" });
			this.getView().setVisible(!isFix, new String[] { "firstgrid" });
			this.initRowColDimsPanel(multiAreaSetting);
			if (isFix && StringUtils.isNotEmpty(spreadJson)) {
				JSONObject jsonObject = DataAndJsonTranslator.fromSpreadJson(spreadJson);
				JSONObject selectedSheet = DataAndJsonTranslator.getSelectedSheet(jsonObject);
				if (selectedSheet != null) {
					// Missing row or column counts in the sheet JSON fall back to the translator's
					// defaults.
					Integer rowCount = selectedSheet.getInteger("rowCount");
					if (rowCount == null) {
						rowCount = DataAndJsonTranslator.DEFAULT_ROWCOUNT;
					}

					Integer columnCount = selectedSheet.getInteger("columnCount");
					if (columnCount == null) {
						columnCount = DataAndJsonTranslator.DEFAULT_COLUMNCOUNT;
					}

					Integer leftCellIndex = selectedSheet.getInteger("leftCellIndex");
					Integer topCellIndex = selectedSheet.getInteger("topCellIndex");
					// Row spread spans every sheet row and one column per row header; the column
					// spread spans every sheet column and one row per column header, or 2 rows for
					// relation areas. A 200×30 sheet with 2 row headers gives a 200×2 row spread.
					CellArea rowSpreadArea = new CellArea(0, 0, rowCount,
							multiAreaSetting.getRowHeaders().size());
					CellArea colSpreadArea = new CellArea(0, 0,
							this.isRelation() ? 2 : multiAreaSetting.getColHeaders().size(), columnCount);
					this.cacheRowColSpreadArea(rowSpreadArea, colSpreadArea);
					// The row spread starts at the main sheet's topCellIndex and the column spread
					// at its leftCellIndex, both 0 when absent.
					this.getRowSpreadContainer()
							.rebuildSpread(DataAndJsonTranslator.getEmptySpreadJson(rowSpreadArea.getRc(),
									rowSpreadArea.getCc(), 0, topCellIndex == null ? 0 : topCellIndex));
					this.getColSpreadContainer()
							.rebuildSpread(DataAndJsonTranslator.getEmptySpreadJson(colSpreadArea.getRc(),
									colSpreadArea.getCc(), leftCellIndex == null ? 0 : leftCellIndex, 0));
					this.initRowHeightsAndColWidths(selectedSheet);
					this.defaultRowColSpreads(this.getRowSpreadContainer());
					this.defaultRowColSpreads(this.getColSpreadContainer());
					SpreadEasyInvoker invoker = new SpreadEasyInvoker(this.getClientViewProxy(), this.getRowSpreadKey());
					// Both header spreads get the same clipboard option value, and the axis header
					// text of each is set to blank.
					invoker.setWorksheetOptions(SpreadProperties.SetWorkSheetOptions.CLIPBOARDOPTIONS.k(), 1);
					invoker.setWorksheetOptions("colHeaderAutoText", "blank");
					invoker = new SpreadEasyInvoker(this.getClientViewProxy(), this.getColSpreadKey());
					invoker.setWorksheetOptions(SpreadProperties.SetWorkSheetOptions.CLIPBOARDOPTIONS.k(), 1);
					invoker.setWorksheetOptions("rowHeaderAutoText", "blank");
					MarkSpecialCellHelper.markSpecialCells(new SpreadEasyInvoker(this.getClientViewProxy(), this.getSpreadKey()),
							multiAreaSetting, true);
					this.refreshRowColSpreads(multiAreaSetting);
				}
			} else {
				// Non-FIX templates show only the start cell of the area in the first-grid field.
				this.getModel().setValue("firstgrid", multiAreaSetting.getAreaRangeStart());
			}

			this.getSpreadContainer().closeToolbar();
			this.getSpreadContainer().setSelections(new CellArea(areaRange));
			// A combo switch leaves "switchArea" set; it triggers one more JSON request so the
			// newly chosen area is drawn, and is removed right after.
			if ("true".equals(this.getPageCache().get("switchArea"))) {
				this.getSpreadContainer().getSpreadJson("showAreaSetting");
				this.getPageCache().remove("switchArea");
			}

		}
	}
	/**
	 * Turns syncing between the main spread and each header spread on or off; the row and column
	 * spreads get opposite values for the first four options and both get the last one set.
	 */
	private void syncSpreads(boolean sync) {
		this.getSpreadContainer().syncSpreads(Lists.newArrayList(new String[] { this.getRowSpreadKey() }),
				SyncSpreadOption.getOptions(true, false, true, false, true), sync);
		this.getSpreadContainer().syncSpreads(Lists.newArrayList(new String[] { this.getColSpreadKey() }),
				SyncSpreadOption.getOptions(false, true, false, true, true), sync);
	}

	/**
	 * Stores both header-spread areas byte-serialized; a null area stores null under its key.
	 */
	protected void cacheRowColSpreadArea(CellArea rowSpreadArea, CellArea colSpreadArea) {
		this.getPageCache().put("rowSpreadArea", rowSpreadArea == null ? null : toByteSerialized(rowSpreadArea));
		this.getPageCache().put("colSpreadArea", colSpreadArea == null ? null : toByteSerialized(colSpreadArea));
	}

	/**
	 * Returns [row spread area, column spread area]; an entry is null when nothing is cached.
	 */
	protected CellArea[] getRowColSpreadArea() {
		CellArea[] cellAreas = new CellArea[2];
		String strRow = this.getPageCache().get("rowSpreadArea");
		String strCol = this.getPageCache().get("colSpreadArea");
		cellAreas[0] = StringUtils.isNotEmpty(strRow) ? (CellArea) deSerializedBytes(strRow) : null;
		cellAreas[1] = StringUtils.isNotEmpty(strCol) ? (CellArea) deSerializedBytes(strCol) : null;
		return cellAreas;
	}

	/**
	 * Copies default sizes and explicit row heights and column widths from the sheet JSON onto the
	 * header spreads. Indexes are grouped by size so each distinct size needs one call; rows 0 and
	 * 3 at size 30 become one setRowsHeight([0,3],30). Heights go to the row spread and widths to
	 * the column spread.
	 */
	private void initRowHeightsAndColWidths(JSONObject selectedSheet) {
		if (selectedSheet == null) {
			return;
		}
		JSONObject sheetDefaults = selectedSheet.getJSONObject("defaults");
		JSONArray sheetRows = selectedSheet.getJSONArray("rows");
		JSONArray sheetCols = selectedSheet.getJSONArray("columns");
		int rowHeight;
		int colWidth;
		if (sheetDefaults != null) {
			rowHeight = sheetDefaults.getIntValue("rowHeight");
			colWidth = sheetDefaults.getIntValue("colWidth");
			this.getRowSpreadContainer().setSheetDefaults(rowHeight, colWidth, 0);
			this.getColSpreadContainer().setSheetDefaults(rowHeight, colWidth, 0);
		}
		if (sheetRows != null) {
			// 此map的key为行高，value为该行高对应的所有行号
			Map<Integer, List<Integer>> rowHeights = new HashMap<>(16);
			for (int i = 0; i < sheetRows.size(); i++) {
				if (sheetRows.get(i) instanceof JSONObject) {
					Integer size = ((JSONObject) sheetRows.get(i)).getInteger("size");
					if (size != null) {
						List<Integer> indexes = rowHeights.computeIfAbsent(size, f -> new ArrayList<>());
						indexes.add(i);
					}
				}
			}
			rowHeights.forEach((k, v) -> {
				this.getRowSpreadContainer().setRowsHeight(v, k);
			});

		}
		if (sheetCols != null) {
			// 此map的key为列宽，value为该列宽对应的所有列号
			Map<Integer, List<Integer>> colWidths = new HashMap<>(16);
			for (int i = 0; i < sheetCols.size(); i++) {
				if (sheetCols.get(i) instanceof JSONObject) {
					Integer size = ((JSONObject) sheetCols.get(i)).getInteger("size");
					if (size != null) {
						List<Integer> indexes = colWidths.computeIfAbsent(size, f -> new ArrayList<>());
						indexes.add(i);
					}
				}
			}
			colWidths.forEach((k, v) -> {
				this.getColSpreadContainer().setColumnsWidth(v, k);
			});
		}
	}

	/**
	 * Loads the area's property selections into the cache before building the panels, because
	 * panel building reads them.
	 */
	protected void initRowColDimsPanel(IDataAreaSetting multiAreaSetting) {
		this.initAreaDimProperty(multiAreaSetting);
		this.initDimsPanel(true);
	}

	/**
	 * Seeds the property selection cache of the active area from the area's header definitions,
	 * but only when that cache is empty, so edits made in the dialog are not overwritten.
	 */
	protected void initAreaDimProperty(IDataAreaSetting ae) {
		String area = this.getAreaCacheKey();
		if (!StringUtils.isNotEmpty(this.getPageCache().get(area)) && ae != null) {
			List<Map<String, String>> selectPropertyItems = Lists.newArrayList();
			this.initDimPropertyCache("coldimpanel", ae.getColHeaders(), selectPropertyItems);
			this.initDimPropertyCache("rowdimpanel", ae.getRowHeaders(), selectPropertyItems);
			this.getPageCache().put(area, SerializationUtils.toJsonString(selectPropertyItems));
		}
	}

	/**
	 * For each header of type Property, resolves the property and its referenced dimension and
	 * records one item map in the list and in the helper; headers that do not resolve are skipped.
	 */
	protected void initDimPropertyCache(String panelSign, List<IHeaderInfo> rowColHeaders,
			List<Map<String, String>> selectPropertyItems) {
		rowColHeaders.stream().filter((e) -> {
			return "Property".equals(e.getType());
		}).forEach((e) -> {
			String propertyNumber = e.getNumber();
			PropertyEntry property = this.getPropertyByNumber(propertyNumber);
			if (property != null) {
				String dimNumber = property.getRefDimNumber();
				IDimension dimension = this.getDimByNumber(dimNumber);
				if (dimension != null) {
					Map<String, String> map = this.buildDimPropertyItemMap(panelSign, dimension, property);
					if (map != null) {
						selectPropertyItems.add(map);
						this.getDynamicPageHelper().putDimProperty(map.get("sign"), map);
					}

				}
			}
		});
	}

	/**
	 * The "key" entry joins dimension id and property id with "#", e.g. "12#34"; "sign" is the
	 * property sign used by the panels.
	 */
	protected Map<String, String> buildDimPropertyItemMap(String panelSign, IDimension dimension,
			PropertyEntry property) {
		String propertySign = this.getPropertySign(property.getNumber(), property.getRefDimNumber());
		Map<String, String> map = new HashMap(10);
		map.put("id", String.valueOf(property.getId()));
		map.put("name", property.getName());
		map.put("number", property.getNumber());
		map.put("key", String.join("#", String.valueOf(dimension.getId()), String.valueOf(property.getId())));
		map.put("dseq", String.valueOf(property.getDseq()));
		map.put("dimid", String.valueOf(dimension.getId()));
		map.put("dimname", dimension.getName());
		map.put("dimnum", dimension.getNumber());
		map.put("sign", propertySign);
		return map;
	}

	/**
	 * Drops every panel point and the cached sign lists and property items, so the next
	 * getRowColEntry, getViewEntry and initAreaDimProperty rebuild them from the active area.
	 */
	protected void clearDimsPanelCache() {
		this.getDynamicPageHelper().cleanAllPoint();
		this.getPageCache().remove(this.getAreaCacheKey());
		this.getPageCache().remove("row");
		this.getPageCache().remove("col");
		this.getPageCache().remove("view");
	}

	/**
	 * Styling runs first because setCellF7Style clears the F7 cells; filling afterwards writes the
	 * header names and members into the cleared cells.
	 */
	protected void refreshRowColSpreads(IDataAreaSetting multiAreaSetting) {
		this.setCellF7Style(multiAreaSetting);
		this.fillRowColSpreads(multiAreaSetting);
	}

	/**
	 * Writes header names and member names into the header spreads. Row header i puts its name one
	 * row above the area's first row in column i and member j at first row + j. Column headers put
	 * the name one column left of the area and member j at first column + j in row i.
	 */
	protected void fillRowColSpreads(IDataAreaSetting multiAreaSetting) {
		if (multiAreaSetting != null) {
			this.refreshHeaderDisplays(multiAreaSetting);
			CellArea cellArea = new CellArea(multiAreaSetting.getAreaRange());
			int rowStart = cellArea.getR();
			int colStart = cellArea.getC();
			List<IHeaderInfo> rowHeaders = multiAreaSetting.getRowHeaders();
			List<IHeaderInfo> colHeaders = multiAreaSetting.getColHeaders();
			List<ICell> cells = new LinkedList();
			int j;
			int i;
			for (i = 0; i < rowHeaders.size(); ++i) {
				IHeaderInfo headerInfo = rowHeaders.get(i);
				// Header names sit just outside the data area, so an area starting on the first
				// row would place them at row -1.
				cells.add(new OneCell(rowStart - 1, i, headerInfo.getName()));
				List<IHeaderObject> headerObjects = headerInfo.getHeaderObjects();
				if (headerObjects != null && !headerObjects.isEmpty()) {
					for (j = 0; j < headerObjects.size(); ++j) {
						IHeaderObject headerObject = headerObjects.get(j);
						if (headerObject != null) {
							cells.add(new OneCell(rowStart + j, i, headerObject.getName()));
						}
					}
				}
			}

			if (!cells.isEmpty()) {
				this.getRowSpreadContainer().updateCellValue2(cells);
				cells.clear();
			}

			// Relation columns show the field name in row 0 and the second header object, the
			// field's scope text, in row 1.
			if (multiAreaSetting.isRelation()) {
				// 关联表的显示推荐是：第一行是基准表 第二行是关联表的名字
				for (i = 0; i < colHeaders.size(); ++i) {
					IHeaderInfo headerInfo = colHeaders.get(i);
					cells.add(new OneCell(0, colStart + i, headerInfo.getName()));
					IHeaderObject ho = headerInfo.getHeaderObjects().get(1);
					if (ho != null) {
						cells.add(new OneCell(1, colStart + i, ho.getName()));
					}
				}
			} else {
				for (i = 0; i < colHeaders.size(); ++i) {
					IHeaderInfo headerInfo = colHeaders.get(i);
					cells.add(new OneCell(i, colStart - 1, headerInfo.getName()));
					List<IHeaderObject> headerObjects = headerInfo.getHeaderObjects();
					if (headerObjects != null && !headerObjects.isEmpty()) {
						for (j = 0; j < headerObjects.size(); ++j) {
							IHeaderObject headerObject = headerObjects.get(j);
							if (headerObject != null) {
								cells.add(new OneCell(i, colStart + j, headerObject.getName()));
							}
						}
					}
				}
			}

			if (!cells.isEmpty()) {
				this.getColSpreadContainer().updateCellValue2(cells);
			}

		}
	}


    /**
     * Refreshes display names before drawing. Float infos are split by axis and keyed by their
     * starting offset; one with a row offset of 0 or more counts as a row float even if it also
     * has a column offset. Member scopes of a relation area supply the text of relation fields.
     */
    protected void refreshHeaderDisplays(IDataAreaSetting dataAreaSetting) {
		if (dataAreaSetting == null) {
            return;
        }

        List<IFloatInfo> floatInfos = dataAreaSetting.getFloatInfos();
        Map<Integer,IFloatInfo> rowFloats = new HashMap<>(16);
        Map<Integer,IFloatInfo> colFloats = new HashMap<>(16);
        if (floatInfos != null) {
            for (IFloatInfo floatInfo : floatInfos) {
                if (floatInfo.getRow_offset() >= 0) {
                    rowFloats.put(floatInfo.getRow_offset(),floatInfo);
                } else if (floatInfo.getCol_offset() >= 0) {
                    colFloats.put(floatInfo.getCol_offset(),floatInfo);
                }
            }
        }
        Map<String,IPageDimensionEntry> scopesMap = new HashMap<>(16);
		if (dataAreaSetting.getRelationAreaInfo() != null) {
            scopesMap = dataAreaSetting.getRelationAreaInfo().getMemberScopes();
        }
        refreshHeaderDisplays(dataAreaSetting.getRowHeaders(),rowFloats,scopesMap);
        refreshHeaderDisplays(dataAreaSetting.getColHeaders(),colFloats,scopesMap);

        refreshMemberProperties(dataAreaSetting.getRowHeaders());
        refreshMemberProperties(dataAreaSetting.getColHeaders());
    }

    /**
     * Recomputes property header values of one axis from the member headers. Property headers are
     * grouped by the dimension they reference, each dimension header's non-empty member positions
     * are recorded, and dimensions without a property header are dropped before updating.
     */
    protected void refreshMemberProperties(List<IHeaderInfo> headerInfos) {
		if (CollectionUtils.isNotEmpty(headerInfos)) {
            Map<String,Map<String,IHeaderInfo>> propHeadersMap = new HashMap<>(16);
            Map<String,Set<Integer>> memIndexes = new HashMap<>(16);
            Set<String> dimsWithProp = new HashSet<>(16);
            List<IHeaderInfo> dimHeaders = new LinkedList<>();
            for (IHeaderInfo headerInfo : headerInfos) {
                if ("Property".equals(headerInfo.getType()) && headerInfo.getRefDimension() != null) {
                    dimsWithProp.add(headerInfo.getRefDimension());
                    Map<String, IHeaderInfo> ph = propHeadersMap.computeIfAbsent(headerInfo.getRefDimension(), f->new HashMap<>());
                    ph.put(headerInfo.getNumber(),headerInfo);
                } else if (headerInfo.isDimension()) {
                    dimHeaders.add(headerInfo);
                    List<IHeaderObject> headerObjects = headerInfo.getHeaderObjects();
                    Set<Integer> indexes = new HashSet<>(16);
                    for (int i = 0; i < headerObjects.size(); i++) {
                        if (headerObjects.get(i) != null) {
                            indexes.add(i);
                        }
                    }
                    memIndexes.put(headerInfo.getNumber(),indexes);
                }
            }
            //remove dim without prop
			dimHeaders.removeIf(e -> !dimsWithProp.contains(e.getNumber()));

            for (IHeaderInfo headerInfo : dimHeaders) {
                updateMemProps(headerInfo,memIndexes.get(headerInfo.getNumber()),propHeadersMap);
            }
        }
    }

    // update member properties
    protected void updateMemProps(IHeaderInfo dimHeader,Set<Integer> indexes,Map<String,Map<String,IHeaderInfo>> propHeadersMap) {
		// Fills each property header at the same positions as the dimension's members. Member
		// numbers and view numbers are queried in one batch; a position with no member or no
		// returned values clears every property header there, and a property missing from the
		// values clears just that header.
		if (dimHeader == null || CollectionUtils.isEmpty(indexes) || MapUtils.isEmpty(propHeadersMap) ||!propHeadersMap.containsKey(dimHeader.getNumber())) return;
		String dimNumber = dimHeader.getNumber();
		List<IHeaderObject> headerObjects = dimHeader.getHeaderObjects();
		// query member property values
		Set<Pair<String,String>> viewMemNumbers = new HashSet<>(16);
		indexes.forEach(i -> {
			IHeaderObject ho = headerObjects.get(i);
			if (ho != null && ho.getNumber() != null) {
				viewMemNumbers.add(Pair.onePair(ho.getViewNumber(), ho.getNumber()));
			}
		});
		Map<String, Map<String, String>> memPropValues = getTemplateMemberService().getMemberPropValues(dimNumber, viewMemNumbers);
		Map<String,IHeaderInfo> ph = propHeadersMap.get(dimNumber);
		for (Integer i : indexes) {
			IHeaderObject ho = headerObjects.get(i);
			if (ho == null) {
				ph.forEach((k,v)->v.getHeaderObjects().set(i,null));
				continue;
			}
			Map<String, String> propValues = memPropValues.get(ho.getNumber());
			if (propValues != null) {
				for (Map.Entry<String,IHeaderInfo> entry : ph.entrySet()) {
					String  propNum = entry.getKey();
					IHeaderInfo propHeader = entry.getValue();
					if (propValues.containsKey(propNum)) {
						propHeader.getHeaderObjects().set(i,new HeaderObject(false,propNum, propValues.get(propNum), QuoteTypeEnum.PROPERTY.getValue()));
					} else {
						propHeader.getHeaderObjects().set(i,null);
					}
				}
			} else {
				ph.forEach((k,v)->v.getHeaderObjects().set(i,null));
			}
		}
    }

    /**
     * Fills missing names for one axis: dimension headers get the current dimension name, fixed
     * members the looked-up member name, and floating members the member text of the float
     * partition whose dimension matches. Members that already have a name are left as they are.
     * Property headers get their name when empty, and relation fields get their name and scope
     * text.
     */
    protected void refreshHeaderDisplays(List<IHeaderInfo> headerInfos,Map<Integer,IFloatInfo> rowFloats,Map<String,IPageDimensionEntry> scopesMap) {
		String dimNumber = null;
        String propNumber = null;
		for (int i =0;i< headerInfos.size();i++) {
            IHeaderInfo info = headerInfos.get(i);
            if (info == null) {
                continue;
            }

            if ("Dimension".equals(info.getType())) {
                dimNumber = info.getNumber();
                IDimension dimension = getDimByNumber(dimNumber);
				if (dimension != null) {
                    //update name
					info.setName(dimension.getName());
                    if (CollectionUtils.isEmpty(info.getHeaderObjects())) {
                        continue;
                    }

                    //update member name
					for (int j = 0;j<info.getHeaderObjects().size();j++) {
                        IHeaderObject headerObject = info.getHeaderObjects().get(j);
                        if (headerObject == null || StringUtils.isNotEmpty(headerObject.getName())) {
                            continue;
                        }
                        if (!headerObject.isFloat()) {
                            // member name
                            IBaseEntry member = getTemplateMemberService().getMemberEntry(QuoteTypeEnum.getByValule(headerObject.getType()),dimNumber,headerObject.getNumber(),headerObject.getViewNumber());
                            if (member != null) {
                                headerObject.setName(member.getName());
                            }
                        } else {
                            // Floating members are matched by their position in the header, which
                            // works because the float map is keyed by starting offset.
                            IFloatInfo floatInfo = rowFloats.get(j);
							IRowColPartition partition;
							if (floatInfo != null && (partition = floatInfo.getPartition()) != null) {
								for (IRowColDimensionEntry dimensionEntry : partition.getRowColDimensionEntries()) {
									if (dimensionEntry.getDimension() != null && dimensionEntry.getDimension().getNumber().equals(dimNumber)) {
										headerObject.setName(getMembShowInfo(dimNumber, dimensionEntry));
									}
								}
                            }
                        }
                    }
                }
			} else if (StringUtils.isEmpty(info.getName()) && "Property".equals(info.getType()) && info.getNumber() != null && info.getRefDimension() != null) {
                PropertyEntry prop = getPropertyByNumber(info.getNumber());
				if (prop != null) {
                    info.setName(prop.getName());
                }
			} else if ("RelField".equals(info.getType()) && info.getNumber() != null) {
                FieldBean fieldBean =  getRelaFieldMap().get(info.getNumber());
				if (fieldBean != null) {
                    info.setName(fieldBean.getName());
					// A relation field with a dimension and a stored scope gets a header object at
					// index 1 that shows the scope text and carries the scope's view id, with the
					// view number as its number.
					if (fieldBean.getDimension() != null && scopesMap.containsKey(fieldBean.getNumber())) {
                        IPageDimensionEntry pe = scopesMap.get(fieldBean.getNumber());
                        IHeaderObject ho = new HeaderObject(false,fieldBean.getNumber(),getMembShowInfo(fieldBean.getDimension().getNumber(),pe),QuoteTypeEnum.FIELD.getValue());
                        ho.setViewId(pe.getViewId());
                        ho.setNumber(pe.getViewNumber());
                        info.getHeaderObjects().set(1,ho);
                    }
                }
            }
        }
    }

    /**
     * Refreshes the active area's header names, if an area is active.
     */
    protected void refreshHeaderDisplays() {
		IDataAreaSetting multiAreaSetting = getMultiAreaSetting();
		if (multiAreaSetting != null) {
            refreshHeaderDisplays(multiAreaSetting);
        }
    }

    /**
     * Marks which header cells open member F7 and which stay locked. A relation area locks the
     * whole column spread and unlocks row 1 of each field whose type is not NOTHING; an area
     * starting at column 4 with fields [NOTHING, DIMLIB] unlocks only (1,5).
     */
    protected void setCellF7Style(IDataAreaSetting multiAreaSetting) {
		if (multiAreaSetting == null) {
            return;
        }
        CellArea dataCellArea = new CellArea(multiAreaSetting.getAreaRange());
        CellArea[] rowColSpreadArea = getRowColSpreadArea();

        RelationAreaInfo relationAreaInfo = multiAreaSetting.getRelationAreaInfo();
		if (relationAreaInfo != null) {
            //colF7CellAreas only
            getColSpreadContainer().lockCells(Collections.singletonList(rowColSpreadArea[1]));
            // colIndex advances for every field, so F7 cells keep their column even when an
            // earlier field is skipped.
            int colIndex = dataCellArea.getC();
            List<CellArea> floatCellAreas = new LinkedList<>();
			for (String col : relationAreaInfo.getCols()) {
                FieldBean fb = getRelaFieldMap().get(col);
				if (fb != null && fb.getTypeEnum() != RelationTypeEnum.NOTHING) {
                    floatCellAreas.add(new CellArea(1,colIndex,1,1));
                }
                colIndex++;
            }
			//mark F7 cells and unlock them
			getColSpreadContainer().setFListCellArea(floatCellAreas,false,false);
			getColSpreadContainer().unlockCells(floatCellAreas);
        } else {
            // The row F7 range covers the area's rows and one column per row header starting at
            // column 0; the column F7 range covers one row per column header and the area's
            // columns starting at row 0.
            CellArea rowF7CellArea = new CellArea(dataCellArea.getR(),0,dataCellArea.getRc(),multiAreaSetting.getRowHeaders().size());
            CellArea colF7CellArea = new CellArea(0,dataCellArea.getC(),multiAreaSetting.getColHeaders().size(),dataCellArea.getCc());
            setCellF7Style(getRowSpreadContainer(), rowF7CellArea);
            setCellF7Style(getColSpreadContainer(), colF7CellArea);
            //set float cell style
            setFloatCellStyle(multiAreaSetting, dataCellArea);

            //lock rowcol split range, unlock col or row F7 area
            getRowSpreadContainer().lockCells(Collections.singletonList(rowColSpreadArea[0]));
            // The lock call on the whole split range comes before the unlock call on the F7 range.
            getRowSpreadContainer().unlockCells(Collections.singletonList(rowF7CellArea));
            getColSpreadContainer().lockCells(Collections.singletonList(rowColSpreadArea[1]));
            getColSpreadContainer().unlockCells(Collections.singletonList(colF7CellArea));
        }
    }

    /**
     * Paints floating ranges in the header spreads. A row float with offsets 2 to 4 in an area
     * starting at row 10 covers rows 12 to 14, i.e. 3 rows across all row-header columns; column
     * floats work the same way. One style object is reused, with its range replaced before the
     * column call.
     */
    protected void setFloatCellStyle(IDataAreaSetting multiAreaSetting,CellArea dataCellArea) {
		if (multiAreaSetting.getFloatInfos() != null) {
            AreasStyle areasStyle = new AreasStyle();
            areasStyle.setStyle(new CellStyleInfo().ofBkc("#DBE5F1"));
            List<CellArea> rowFloatCellAreas = new LinkedList<>();
			List<CellArea> colFloatCellAreas = new LinkedList<>();
			for (IFloatInfo floatInfo : multiAreaSetting.getFloatInfos()) {
				if (floatInfo.getRow_offset() > -1 && floatInfo.getRowEnd_offset() > -1) {
                    int rowStart = dataCellArea.getR() + floatInfo.getRow_offset();
                    int rowCount = floatInfo.getRowEnd_offset() - floatInfo.getRow_offset() + 1;
                    rowFloatCellAreas.add(new CellArea(rowStart, 0, rowCount,multiAreaSetting.getRowHeaders().size()));
                } else if (floatInfo.getCol_offset() > -1 && floatInfo.getColEnd_offset() > -1) {
                    int colStart = dataCellArea.getC() + floatInfo.getCol_offset() ;
                    int colCount = floatInfo.getColEnd_offset() - floatInfo.getCol_offset() + 1;
                    colFloatCellAreas.add(new CellArea(0, colStart, multiAreaSetting.getColHeaders().size(),colCount));
                }
            }
			if (!rowFloatCellAreas.isEmpty()) {
                areasStyle.setRange(rowFloatCellAreas);
                getRowSpreadContainer().setCellStyle(Collections.singletonList(areasStyle));
            }
			if (!colFloatCellAreas.isEmpty()) {
                areasStyle.setRange(colFloatCellAreas);
                getColSpreadContainer().setCellStyle(Collections.singletonList(areasStyle));
            }
        }
    }
    /**
     * Paints the range, marks each of its cells as an F7 cell and, when clearData is true, empties
     * their values.
     */
    protected void setCellF7Style(ISpreadContainer spreadContainer,CellArea cellArea,boolean clearData) {
		if (spreadContainer != null && cellArea != null) {
            AreasStyle areasStyle = new AreasStyle();
            areasStyle.setRange(Collections.singletonList(cellArea));
            areasStyle.setStyle(new CellStyleInfo().ofBkc("#66CDAA"));
            spreadContainer.setCellStyle(Collections.singletonList(areasStyle));
            //mark as F7 cells
            spreadContainer.setFListCellArea(cellArea.split(), true,false);
			if (clearData) {
                spreadContainer.updateCellValue2(cellArea.splitToCells());
            }
        }
    }
    /**
     * Default form that also clears the cell values.
     */
    protected void setCellF7Style(ISpreadContainer spreadContainer,CellArea cellArea) {
        setCellF7Style(spreadContainer,cellArea,true);
    }

    /**
	 * default multi area setting
	 */
	public IDataAreaSetting defaultMultiAreaSetting(String selectorArea, ITemplateModel templateModel) {
		// Creates the default setting for a new area, adds it to the sheet manager and caches it;
		// an empty area or missing model returns null and adds nothing.
		IDataAreaSetting multiAreaSetting = null;
        if (StringUtils.isNotEmpty(selectorArea) && templateModel != null) {
            if (isRelation()) {
                multiAreaSetting = defaultAreaSetting(selectorArea,getCurrentBizModelId());
            } else {
                multiAreaSetting = defaultAreaSetting(selectorArea,templateModel);
            }
            getSheetManager().addAreaRange(multiAreaSetting);
            cacheSheetManager();
        }
		return multiAreaSetting;
	}

    /**
     * Builds a relation area with one RelField column header per column field of the relation
     * model, skipping basic data fields, up to the area's column count. A 3-column area with
     * fields [f1, f2(basic), f3, f4, f5] gets f1, f3, f4.
     */
    protected IDataAreaSetting defaultAreaSetting(String selectorArea,Long relModelId) {
        IDataAreaSetting areaSetting = new DataAreaSetting();
        areaSetting.setAreaRange(selectorArea);
        int colCount = new CellArea(selectorArea).getCc();

        RelationModelBean modelBean = getRelationModelBean(relModelId);
        areaSetting.setRelationAreaInfo(new RelationAreaInfo(modelBean.getNumber()));
        if (CollectionUtils.isNotEmpty(modelBean.getColFields())) {
            int colIndex = 0;
            Map<String, FieldBean> fm = modelBean.getFieldBeanMap();
            for (String fieldNumber : modelBean.getColFields()) {
				//skip basic data fields
				if (RelationTypeEnum.BASICDATA == fm.get(fieldNumber).getTypeEnum()) {
                    continue;
                }
                if (colIndex < colCount) {
                    RelationDimBean rd = fm.get(fieldNumber).getDimension();
                    areaSetting.getColHeaders().add(new HeaderInfo("RelField",fieldNumber,rd != null ? rd.getNumber() : null));
                    areaSetting.getRelationAreaInfo().getCols().add(fieldNumber);
                    colIndex++;
                } else {
                    break;
                }
            }
        }
        areaSetting.refresh();
        return areaSetting;
    }

	/**
	 * Builds a plain area. When other plain areas exist, the last one is copied: new header infos
	 * from id, number, name, type and reference dimension, copied dimension lists, and its
	 * viewpoint entries. Otherwise the first layout dimension goes to rows and the rest to
	 * columns, so [Entity, Account, Period] gives rows [Entity] and columns [Account, Period]; one
	 * or no dimension leaves the headers empty.
	 */
	@NotNull
	private IDataAreaSetting defaultAreaSetting(String selectorArea, ITemplateModel templateModel) {
		IDataAreaSetting multiAreaSetting = new DataAreaSetting();
		multiAreaSetting.setAreaRange(selectorArea);
		// has normal table data area
		List<IDataAreaSetting> areaSettings = getSheetManager().getAreaRanges().stream().filter(e -> !e.isRelation()).collect(Collectors.toList());
		if (CollectionUtils.isNotEmpty(areaSettings)) {
			// search last used table area setting then copy rows,cols headers
			IDataAreaSetting copySetting = areaSettings.get(areaSettings.size() - 1);
			List<IHeaderInfo> rowHeaders = new ArrayList<>(16);
			List<IHeaderInfo> colHeaders = new ArrayList<>(16);
			copySetting.getRowHeaders().forEach(h -> rowHeaders.add(new HeaderInfo(h.getId(), h.getNumber(), h.getName(), h.getType(), h.getRefDimension())));
			copySetting.getColHeaders().forEach(h -> colHeaders.add(new HeaderInfo(h.getId(), h.getNumber(), h.getName(), h.getType(), h.getRefDimension())));

			//clone dim lists
			multiAreaSetting.setRowdims(Lists.newArrayList(copySetting.getRowdims()));
			multiAreaSetting.setColdims(Lists.newArrayList(copySetting.getColdims()));

			multiAreaSetting.setRowHeaders(rowHeaders);
			multiAreaSetting.setColHeaders(colHeaders);
			if (CollectionUtils.isNotEmpty(copySetting.getAreaViewpointmembentry())) {
				multiAreaSetting.getAreaViewpointmembentry().addAll(copySetting.getAreaViewpointmembentry());
			}
		} else {
			// default headers from templateModel dims
			List<String> rowColDims = templateModel.getRowcolDims();
			int size = rowColDims == null ? 0 : rowColDims.size();
			// >1 dim
			if (rowColDims != null && size > 1) {
				List<String> rowDims = Lists.newArrayListWithExpectedSize(1);
				List<IHeaderInfo> rowHeaders = Lists.newArrayListWithExpectedSize(1);
				List<String> colDims = Lists.newArrayListWithExpectedSize(size - 1);
				List<IHeaderInfo> colHeaders = Lists.newArrayListWithExpectedSize(size - 1);
				for (int i = 0; i < size; i++) {
					String dimNumber = rowColDims.get(i);
					HeaderInfo info = new HeaderInfo("Dimension", dimNumber);
					if (i == 0) {
						rowDims.add(dimNumber);
						rowHeaders.add(info);
					} else {
						colDims.add(dimNumber);
						colHeaders.add(info);
					}
				}

				multiAreaSetting.setRowdims(rowDims);
				multiAreaSetting.setRowHeaders(rowHeaders);
				multiAreaSetting.setColdims(colDims);
				multiAreaSetting.setColHeaders(colHeaders);
			}
		}
		return multiAreaSetting;
	}



    /**
     * Rebuilds the active area from the panels and replaces the old setting in the sheet manager.
     * Relation areas take only column fields and keep the old relation info with scopes of removed
     * fields dropped. Plain areas take rows, columns and viewpoints, and carry over float settings
     * and fixed members from the old setting where the new layout allows it.
     */
    protected IDataAreaSetting buildFromRowColDimsPanel() {
        IDataAreaSetting old = getMultiAreaSetting();
        IDataAreaSetting areaSetting = new DataAreaSetting();
        areaSetting.setAreaRange(this.getActiveDataArea());

        List<String> rowDims = new ArrayList<>(16);
        List<String> colDims = new ArrayList<>(16);
        List<IHeaderInfo> rowHeaders = new ArrayList<>(16);
        List<IHeaderInfo> colHeaders = new ArrayList<>(16);

        if (isRelation()) {
            this.addDimsAndHeaders(colDims, colHeaders, false);
            areaSetting.setColdims(colDims);
            areaSetting.setColHeaders(colHeaders);

            RelationAreaInfo ri = old.getRelationAreaInfo();
            if (ri != null) {
                ri.setCols(colDims);
                ri.getMemberScopes().entrySet().removeIf(e -> !colDims.contains(e.getKey()));
            }
            areaSetting.setRelationAreaInfo(ri);
            areaSetting.refresh();
        } else {
            this.addDimsAndHeaders(rowDims, rowHeaders, true);
            this.addDimsAndHeaders(colDims, colHeaders, false);

            areaSetting.setRowdims(rowDims);
            areaSetting.setColdims(colDims);
            areaSetting.setRowHeaders(rowHeaders);
            areaSetting.setColHeaders(colHeaders);

            List<IViewPointDimensionEntry> areaViewPoints = getAreaViewPoints();
            if (areaViewPoints != null && !areaViewPoints.isEmpty()) {
                areaSetting.getAreaViewpointmembentry().addAll(areaViewPoints);
            }

            if (old != null) {
                CellArea cellArea = new CellArea(areaSetting.getAreaRange());
                int rowCount = cellArea.getRc();
                int colCount = cellArea.getCc();

                //<dimension, header info>
                Map<String, IHeaderInfo> oldHeadersWithFixMembers =
                        this.getHeaderInfoMap(old, "Dimension", true);
                //<dimension, header info>
                Map<String, IHeaderInfo> newHeaders =
                        this.getHeaderInfoMap(areaSetting, "Dimension", false);

                //浮动区域重设处理
                if (!old.getFloatInfos().isEmpty()) {
                    List<String> oldRows = old.getRowdims();
                    List<String> oldCols = old.getColdims();
                    List<String> newRows = areaSetting.getRowdims();
                    List<String> newCols = areaSetting.getColdims();

                    boolean sameRowDims = oldRows.equals(newRows);
                    boolean sameColDims = oldCols.equals(newCols);
                    // Floats survive unchanged when the dimensions on their axis are the same list
                    // in the same order; ROWCOL floats need both axes unchanged.
                    boolean allowFloatChange = (old.getFloatOnWhere() == FloatTypeEnum.ROW && sameRowDims)
                            || (old.getFloatOnWhere() == FloatTypeEnum.COL && sameColDims)
                            || (old.getFloatOnWhere() == FloatTypeEnum.ROWCOL && sameRowDims && sameColDims);

                    if (allowFloatChange) {
                        //维度完全一致, 直接设置
                        areaSetting.setFloatInfos(old.getFloatInfos());
                        areaSetting.setFloatOnWhere(old.getFloatOnWhere());
                    } else {
                        // Otherwise a float is kept only if the same dimensions were merely
                        // reordered; its partition entries are then reordered to match the new
                        // order, and any float that cannot be reordered aborts the whole rebuild
                        // with an error.
                        boolean canSwitchRowDims = oldRows.size() == newRows.size() && oldRows.containsAll(newRows);
                        boolean canSwitchColDims = oldCols.size() == newCols.size() && oldCols.containsAll(newCols);
                        List<IFloatInfo> invalidFloatInfos = new ArrayList<>(16);

                        for (IFloatInfo floatInfo : old.getFloatInfos()) {
                            IRowColPartition partition = floatInfo.getPartition();
                            List<IRowColDimensionEntry> entries = partition.getRowColDimensionEntries();
                            Map<String, IRowColDimensionEntry> entryMap = new HashMap<>(16);
                            entries.forEach(e -> entryMap.put(e.getDimension().getNumber(), e));

                            if (floatInfo.getRow_offset() > -1) {
                                //按行浮动
                                //通过切换entry顺序可以处理的情况下, 才进行处理
                                if (canSwitchRowDims && entryMap.keySet().containsAll(newRows)) {
                                    for (int i = 0; i < newRows.size(); i++) {
                                        entries.set(i, entryMap.get(newRows.get(i)));
                                    }
                                } else {
                                    invalidFloatInfos.add(floatInfo);
                                }
                            } else if (floatInfo.getCol_offset() > -1) {
                                //按列浮动
                                //通过切换entry顺序可以处理的情况下, 才进行处理
                                if (canSwitchColDims && entryMap.keySet().containsAll(newCols)) {
                                    for (int i = 0; i < newCols.size(); i++) {
                                        entries.set(i, entryMap.get(newCols.get(i)));
                                    }
                                } else {
                                    invalidFloatInfos.add(floatInfo);
                                }
                            }
                        }

                        if (!invalidFloatInfos.isEmpty()) {
                            throw new KDBizException(ResManager.loadKDString("已有浮动设置中的维度与当前维度不匹配。", "AbstractTemplateProcessPlugin_9", "epm-emr-formplugin", new Object[0]));
                        }

                        areaSetting.setFloatInfos(old.getFloatInfos());
                        areaSetting.setFloatOnWhere(old.getFloatOnWhere());
                    }

                    areaSetting.refresh();
                }

                //固定区域的维度和成员的处理
                for (Map.Entry<String, IHeaderInfo> entry : oldHeadersWithFixMembers.entrySet()) {
                    String dimNumber = entry.getKey();

                    //可以切换的处理
                    if (newHeaders.containsKey(dimNumber)) {
                        IHeaderInfo headerInfo = entry.getValue();
                        List<IHeaderObject> headerObjects = headerInfo.getHeaderObjects();
                        int size;

                        if (headerObjects != null && (size = headerObjects.size()) > 0) {
                            //处理行或列数不一致导致的元素缺失
                            if (areaSetting.getRowdims().contains(headerInfo.getNumber()) && size >= rowCount) {
                                // A member list as long as or longer than the area is cut to the
                                // area's row or column count; 5 members on a 3-row area keep the
                                // first 3, while shorter lists are kept unchanged.
                                List<IHeaderObject> tempList = new SPArrayList(rowCount);

                                for (int i = 0; i < rowCount; ++i) {
                                    tempList.set(i, headerObjects.get(i));
                                }

                                headerObjects = tempList;
                            } else if (areaSetting.getColdims().contains(headerInfo.getNumber()) && size >= colCount) {
                                List<IHeaderObject> tempList = new SPArrayList(colCount);

                                for (int i = 0; i < colCount; ++i) {
                                    tempList.set(i, headerObjects.get(i));
                                }

                                headerObjects = tempList;
                            }

                            // Members move by dimension number, so a dimension moved between rows
                            // and columns keeps its members.
                            newHeaders.get(dimNumber).setHeaderObjects(headerObjects);
                        }
                    }
                }
            }
        }

        getSheetManager().replaceAreaRange(old, areaSetting);
        this.cacheSheetManager();
        return areaSetting;
    }

    protected void syncSettingFromPanel() {
        IDataAreaSetting afterSync = this.buildFromRowColDimsPanel();
        // The spreadsheet JSON is requested again only when an earlier step set the "needRepaint"
        // flag.
        if (afterSync != null) if ("true".equals(getPageCache().get("needRepaint"))) {
            this.getSpreadContainer().getSpreadJson("showAreaSetting");
        }
    }

    /**
     * Sets the flag read by syncSettingFromPanel and marks the data changed.
     */
    protected void needRepaint() {
        getPageCache().put("needRepaint", Boolean.TRUE.toString());
        this.setDataChanged(true);
    }

    /**
     * 获取固定视点维度条目
     *
     * @return 区域视点维度条目列表
     */
    protected List<IViewPointDimensionEntry> getAreaViewPoints() {
        // One entry per viewpoint panel sign, with the member chosen in its panel control; entries
        // without a chosen member are still added, and beforeSaveMultiSheetTemplateModel refuses
        // to save such areas.
        List<IViewPointDimensionEntry> avps = new ArrayList<>(16);
        for (String view : getViewEntry()) {
            IDimension dim = getDimByNumber(getNumberMap().get(view));
            IViewPointDimensionEntry viewPointDimensionEntry = new DefaultViewPointDimensionEntry();

            viewPointDimensionEntry.setDimension(dim);
            Map<String, String> value = getDynamicPageHelper().getDimMemberValueMap(reverseConvertSign("areaviewpanel", view));
            if (MapUtils.isNotEmpty(value)) {
                IDimensionMember member = getDynamicPageHelper().buildDimensionMember(value);
                member.setViewNumber(this.getViewNumber(member.getViewId()));
                viewPointDimensionEntry.setMember(member);
            }
            avps.add(viewPointDimensionEntry);
        }
        return avps;
    }

    /**
     * Turns the sign list of one axis into header infos. Properties add a header but no dimension
     * number, dimensions add both, and other signs are treated as relation fields whose field
     * number goes into the dimension list. Signs that no longer resolve are skipped.
     */
    protected void addDimsAndHeaders(List<String> dimNumbers, List<IHeaderInfo> headerInfos, boolean isRow) {
        if (dimNumbers != null && headerInfos != null) {
            List<String> rowCols = this.getRowColEntry(isRow);

            for (String rowcol : rowCols) {
                QuoteTypeEnum type = this.getSignType(rowcol);
                HeaderInfo info;
                if (type == QuoteTypeEnum.PROPERTY) {
                    PropertyEntry propertyEntry = this.getPropertyByNumber(getNumberMap().get(rowcol));
                    if (propertyEntry == null) {
                        continue;
                    }

                    info = new HeaderInfo(propertyEntry.getId(), propertyEntry.getNumber(), propertyEntry.getName(), "Property", propertyEntry.getRefDimNumber());
                } else if (type == QuoteTypeEnum.MEMBER) {
                    IDimension dim = getDimByNumber(getNumberMap().get(rowcol));
                    if (dim == null) {
                        continue;
                    }
                    dimNumbers.add(dim.getNumber());

                    info = new HeaderInfo(dim.getId(), dim.getNumber(), dim.getName(), "Dimension", "");
                } else {
                    FieldBean field = getRelaFieldMap().get(getNumberMap().get(rowcol));
                    if (field == null) {
                        continue;
                    }
                    dimNumbers.add(field.getNumber());

                    RelationDimBean rd = field.getDimension();
                    info = new HeaderInfo(Long.valueOf(field.getId()), field.getNumber(), field.getName(), "RelField", rd != null ? rd.getNumber() : null);
                }

                headerInfos.add(info);
            }

        }
    }

    /**
     * Supplies dimension, member, property and relation model lookups for the concrete template
     * type.
     */
    public abstract ITemplateMemberService getTemplateMemberService();

    /**
     * Business model id of the template, converted to a Long.
     */
    protected Long getBizModelId() {
        return IDUtils.toLong(getTemplateModel().getBizModelId());
    }

    protected List<IDimension> getAllDims() {
        return this.getTemplateMemberService().getAllDims(this.getBizModelId());
    }

    /**
     * Returns dimensions from the field, then the page cache, then the service, storing the
     * fetched list in both; an empty list counts as missing, so it is fetched again.
     */
    protected List<IDimension> getAllDimsCache() {
        if (CollectionUtils.isEmpty(allDims)) {
            String seria = this.getPageCache().get("allDims");
            if (StringUtils.isNotEmpty(seria)) {
                allDims = (List) ObjectSerialUtil.deSerializedBytes(seria);
            } else {
                allDims = this.getAllDims();
                this.getPageCache().put("allDims", ObjectSerialUtil.toByteSerialized(allDims));
            }
        }
        return allDims;
    }

    /**
     * First entry whose number equals the given one, or null for an empty number, empty list or no
     * match.
     */
    protected <T extends IBaseEntry> T getEntryByNumber(String number, List<T> entry) {
        if (!StringUtils.isEmpty(number) && !CollectionUtils.isEmpty(entry)) {
            return entry.stream().filter((e) -> {
                return number.equals(e.getNumber());
            }).findFirst().orElseGet(() -> {
                return null;
            });
        } else {
            return null;
        }
    }

    protected IDimension getDimByNumber(String dimNumber) {
        return this.getTemplateMemberService().getDimension(dimNumber);
    }

    protected String getPropertyEntity() {
        return this.getTemplateMemberService().getPropertyEntity();
    }

    protected List<PropertyEntry> getAllPropertys() {
        return this.getTemplateMemberService().getAllPropertys(this.getBizModelId(), (String) null);
    }

    /**
     * Returns properties from the field, then the page cache, then the service, with the same
     * empty-list rule as getAllDimsCache.
     */
    protected List<PropertyEntry> getAllPropertysCache() {
        if (CollectionUtils.isEmpty(allPropertys)) {
            String seria = this.getPageCache().get("allPropertys");
            if (StringUtils.isNotEmpty(seria)) {
                allPropertys = (List) ObjectSerialUtil.deSerializedBytes(seria);
            } else {
                allPropertys = this.getAllPropertys();
                this.getPageCache().put("allPropertys", ObjectSerialUtil.toByteSerialized(allPropertys));
            }
        }

        return allPropertys;
    }

    protected PropertyEntry getPropertyByNumber(String propNumber) {
        return this.getEntryByNumber(propNumber, this.getAllPropertysCache());
    }

    /**
     * Header spreads get a reduced context menu without cut, paste, insert, delete or hide
     * actions, and no toolbar expand button, status bar or scrollbars.
     */
    protected void defaultRowColSpreads(ISpreadContainer spreadContainer) {
        if (spreadContainer != null) {
            spreadContainer.hideContextMenuItems(Lists.newArrayList(new ContextMenuItemsEnum[]{ContextMenuItemsEnum.CUT, ContextMenuItemsEnum.CLEARCONTENTS, ContextMenuItemsEnum.PASTEOPTIONS, ContextMenuItemsEnum.FILTER, ContextMenuItemsEnum.SORT, ContextMenuItemsEnum.INSERTCOMMENT, ContextMenuItemsEnum.RICHTEXT, ContextMenuItemsEnum.CELLSFORMAT, ContextMenuItemsEnum.SETROWSHEIGHTVIEW, ContextMenuItemsEnum.SETCOLSWIDTHVIEW, ContextMenuItemsEnum.INSERTROWS, ContextMenuItemsEnum.INSERTCOLUMNS, ContextMenuItemsEnum.DELETEROWS, ContextMenuItemsEnum.DELETECOLUMNS, ContextMenuItemsEnum.HIDEROWS, ContextMenuItemsEnum.HIDECOLUMNS, ContextMenuItemsEnum.UNHIDEROWS, ContextMenuItemsEnum.UNHIDECOLUMNS, ContextMenuItemsEnum.INSERTROWMANY, ContextMenuItemsEnum.INSERTCOLUMNMANY, ContextMenuItemsEnum.INSERTROWORCOLUMNS, ContextMenuItemsEnum.DELETEROWORCOLUMNS, ContextMenuItemsEnum.PASTEFORMULA, ContextMenuItemsEnum.PASTEFORMULAFORMATTING, ContextMenuItemsEnum.CELLSFORMAT, ContextMenuItemsEnum.PASTEVALUESFORMATTING, ContextMenuItemsEnum.PASTEFORMATTING, ContextMenuItemsEnum.COPY, ContextMenuItemsEnum.PASTE, ContextMenuItemsEnum.PASTEALL, ContextMenuItemsEnum.PASTEVALUES}), null);
            spreadContainer.setToolbarExpandBtnVisible(Boolean.FALSE);
            spreadContainer.setStatusBarVisible(Boolean.FALSE);
            spreadContainer.setWorkbookOptions((new WorkbookOptions()).ofShowVerticalScrollbar(Boolean.FALSE).ofShowHorizontalScrollbar(Boolean.FALSE).ofClipBoardOptions(1));
        }
    }

    /**
     * The client reports panel drag-and-drop as a custom "drop" event carrying the drag arguments.
     */
    public void customEvent(CustomEventArgs e) {
        String name = e.getEventName();
        if ("drop".equals(name)) {
            String eventArgs = e.getEventArgs();
            this.dealElementDrop(eventArgs);
        }

    }

    /**
     * Routes child-form results by action id; after the switch, any dynamic panel control key also
     * has its F7 result applied to the panel.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String key = closedCallBackEvent.getActionId();
        Object returndata = closedCallBackEvent.getReturnData();
        String returnDataStr;
        switch (key) {
            // The dimension setting dialog returns JSON whose TEMPLATEMODEL entry holds a
            // serialized model; its sheet manager and the model replace the cached ones.
            case "btn_dimsetting":
                if (closedCallBackEvent.getReturnData() != null) {
                    returnDataStr = (String) closedCallBackEvent.getReturnData();
                    if (returnDataStr != null) {
                        Map<String, String> returnData = SerializationUtils.fromJsonString(returnDataStr, Map.class);
                        String templateModelStr = returnData.get("TEMPLATEMODEL");
                        if (templateModelStr != null) {
                            templateModel = (ITemplateModel) deSerializedBytes(templateModelStr);
                            cacheSheetManager(templateModel.getSheetManager());
                            this.cacheTemplateModel();
                            this.setDataChanged(true);
                        }
                    }
                }
                break;
            // Float setting results swap in the new area: old marks are removed, the new area is
            // drawn and marked, and it keeps the old sequence infos. The float flag is cleared and
            // buttons re-enabled even when the dialog returned nothing.
            case "btn_floatsetting":
                if (closedCallBackEvent.getReturnData() instanceof String) {
                    SpreadEasyInvoker invoker = new SpreadEasyInvoker(this.getClientViewProxy(), this.getSpreadKey());
                    IDataAreaSetting oldMul = this.getMultiAreaSetting();
                    MarkSpecialCellHelper.markSpecialCells(invoker, oldMul, false);
                    IDataAreaSetting newAreaSet = (IDataAreaSetting) deSerializedBytes((String) closedCallBackEvent.getReturnData());
                    if (newAreaSet != null) {
                        this.refreshRowColSpreads(newAreaSet);
                        MarkSpecialCellHelper.markSpecialCells(invoker, newAreaSet, true);
                        newAreaSet.setSequenceInfos(oldMul.getSequenceInfos());
                    }

                    this.getSheetManager().replaceAreaRange(oldMul, newAreaSet);
                    this.cacheSheetManager();
                    this.setDataChanged(true);
                }

                this.setOnFloatSetting(null);
                this.controlSpreadAndBtn("onFloatSetting", false);
                break;
            case "btn_baseinfo":
                this.updateTemplateBaseInfo(returndata);
                break;
            case "CALLBACK_SELECTAREA":
            case "CALLBACK_SELECTAREA_WITHBIZMODEL":
                // Area selection counts only when selectArea set the "selectArea" flag and
                // communicateMsg validated the typed range; both flags are removed before use.
                if ("true".equals(this.getPageCache().get("selectArea")) && "true".equals(this.getPageCache().get("verifyArea"))) {
                    this.getPageCache().remove("selectArea");
                    this.getPageCache().remove("verifyArea");
                    if ("CALLBACK_SELECTAREA_WITHBIZMODEL".equals(key) && !(returndata instanceof Long)) {
                        this.controlSpreadAndBtn("selectArea", false);
                        return;
                    }

                    this.clearDimsPanelCache();
                    this.setDataChanged(true);
                    IDataAreaSetting defaulted;
                    // FIX templates set the business model, from the dialog's Long or else the
                    // template, then draw through the JSON callback; DYNAMIC templates create the
                    // default area and show it without JSON.
                    if (this.getTemplateType() == TemplateTypeEnum.FIX) {
                        if (returndata instanceof Long) {
                            this.setCurrentBizModel((Long) returndata);
                        } else {
                            this.setCurrentBizModel(this.getBizModelId());
                        }

                        this.getSpreadContainer().getSpreadJson("showAreaSetting");
                    } else if (this.getTemplateType() == TemplateTypeEnum.DYNAMIC) {
                        defaulted = this.defaultMultiAreaSetting(this.getActiveDataArea(), getTemplateModel());
                        this.showAreaSetting(null, defaulted, false);
                    }
                }

                this.controlSpreadAndBtn("selectArea", false);
                break;
            case "callBack4SeqSetting":
                this.controlSpreadAndBtn("VIEW_DEFAULT", false);
                break;
            case "rowCellF7":
            case "colCellF7":
                this.handleCellF7ReturnValues(closedCallBackEvent);
                break;
            case "CALLBACK_ROWPROPERTYSETTING":
                this.propertySettingCallBack(closedCallBackEvent, true);
                break;
            case "CALLBACK_COLPROPERTYSETTING":
                this.propertySettingCallBack(closedCallBackEvent, false);
                break;
            case "CALLBACK_SETCOLFIELDS":
                this.colFieldsSettingCallBak(closedCallBackEvent);
                break;
            case "spreadF7Click_rela":
                this.spreadF7ClickCallBack_Rela(closedCallBackEvent);
                break;
        }

        // The service turns the returned data into a sign and a value list; the first value, or an
        // empty map, becomes the panel's member before the area is rebuilt.
        if (this.checkControlKey(key)) {
            Pair<String, List<Map<String, String>>> result = this.getTemplateMemberService().f7ClosedCallBack(key, returndata);
            if (null != result) {
                this.getDynamicPageHelper().putDimMemberValueAndUpdateAllPoint(key, CollectionUtils.isNotEmpty(result.p2) ? result.p2.get(0) : Maps.newHashMap(), result.p1);
                this.needRepaint();
                this.syncSettingFromPanel();
            }
        }

    }



 
	/**
	 * Applies a multi-member F7 result to a relation column: the field's dimension, view and
	 * chosen members become the field's member scope in the relation info, and the result text is
	 * written into the clicked column-spread cell. Unknown fields are ignored.
	 */
	protected void spreadF7ClickCallBack_Rela(ClosedCallBackEvent evt) {
		if (evt.getReturnData() instanceof MultiF7Result) {
	 
			MultiF7Result result = (MultiF7Result) evt.getReturnData();
			String fieldNumber = getSpreadF7SelectDimNumber();
			IDataAreaSetting areaSetting = getMultiAreaSetting();
			RelationAreaInfo ri = areaSetting.getRelationAreaInfo();
			if (StringUtils.isNotEmpty(fieldNumber) && ri != null) {
				if(!this.getRelaFieldMap().containsKey(fieldNumber)){
					return;
				}
				FieldBean fb = this.getRelaFieldMap().get(fieldNumber);
				IPageDimensionEntry pe = new DefaultPageDimensionEntry();
				pe.setDimension(new DefaultDimension(Long.valueOf(fb.getDimension().getId()), fb.getDimension().getName(),fb.getDimension().getNumber()));
				pe.setViewId(result.getViewId());
				pe.setViewNumber(result.getViewNumber());
				List<EpbsSelectedMember> selectedMembers = result.getSelectedMemberList();
				for(EpbsSelectedMember m:selectedMembers){
					pe.getMembers().add(new EmrDefaultDimMember(m.getId(),m.getName(),m.getNumber(),m.getScope(),
							Long.valueOf(m.getViewId()),m.getViewNumber(),m.getParentNumber()));
				}
				ri.getMemberScopes().put(fieldNumber, pe);
				this.setDataChanged(true);
				cacheSheetManager();
				SpreadSelector s = this.getSpreadF7Selector();
				if (s != null) {
					this.getColSpreadContainer().updateCellValue2(Collections.singletonList(new OneCell(s.getStartRow(), s.getStartCol(), result.toString())));
				}
			}
		}
	}

	/**
	 * Sets the model field that getCurrentBizModel, getCurrentBizModelId and isRelation read.
	 */
	protected void setCurrentBizModel(Long id) {
		this.getModel().setValue("currentbizmodel", id);
	}

	protected DynamicObject getCurrentBizModel() {
		return (DynamicObject) this.getModel().getValue("currentbizmodel");
	}

	protected Long getCurrentBizModelId() {
		return (Long) this.getModel().getValue("currentbizmodel_id");
	}

	/**
	 * 
	 * @return 获取业务模型或者关系模型所属的业务域
	 */
	protected Long getBizDomainId() {
		// With a business model on the template, its domain is used; otherwise the first relation
		// area whose relation model resolves supplies it. Returns null when neither exists.
		Long bizDomainId = null;
		if (!IDUtils.isNotNull(getTemplateModel().getBizModelId())) {
			 
			for (IDataAreaSetting areaSetting : getSheetManager().getAreaRanges()) {
				if (areaSetting.getRelationAreaInfo() != null) {
					RelationModelBean rmb = getTemplateMemberService()
							.getRelationModel(areaSetting.getRelationAreaInfo().getRelationModel());
					if (rmb != null) {
						bizDomainId = rmb.getBizModelDomainId();
						break;
					}
				}

			}
		} else {
			bizDomainId = getTemplateMemberService().getBizModel(getTemplateModel().getBizModelId()).getBizModelDomainId();
		}
		return bizDomainId;
	}
 

	/**
	 * True when the current model's type is "2", which selects the relation views and layouts.
	 */
	protected boolean isRelation() {
		DynamicObject bizModel = this.getCurrentBizModel();
		return bizModel != null && "2".equals(bizModel.getString("type"));
	}
 

	/**
	 * Applies the relation fields chosen in setColFields. Each row becomes a FIELD sign with its
	 * number and name; more fields than area columns are refused with a tip, so 5 fields on a
	 * 4-column area change nothing. Otherwise the caches and panel are rebuilt, and a changed set
	 * triggers repaint and a rebuild of the area.
	 */
	protected void colFieldsSettingCallBak(ClosedCallBackEvent closedCallBackEvent) {
		Object backData = closedCallBackEvent.getReturnData();
		if (backData instanceof ListSelectedRowCollection) {
			ListSelectedRowCollection col = (ListSelectedRowCollection) backData;
			Map<String, String> numberMap = this.getNumberMap();
			Map<String, String> nameMap = this.getNameMap();
			List<String> newEntries = new ArrayList<String>();
			for (ListSelectedRow e : col) {
				String cacheKey = this.getItemCacheKey(e.getNumber(), QuoteTypeEnum.FIELD);
				newEntries.add(cacheKey);
				numberMap.put(cacheKey,e.getNumber());
				nameMap.put(this.getItemCacheKey(e.getName(),QuoteTypeEnum.FIELD), e.getName());
			}
		 
			int colCount = new CellArea(this.getMultiAreaSetting().getAreaRange()).getCc();
			//控制数量
			if (newEntries.size() > colCount) {
				getView().showTipNotification(ResManager.loadKDString("设置的字段数量应小于数据区域列数，请减少选择的字段或扩大数据区域列。", "AbstractTemplateProcessPlugin_10", "epm-emr-formplugin", new Object[0]));
				return;
			}
			List<String> oldEntries = this.getRelationEntry();
			this.getPageCache().put("map", SerializationUtils.toJsonString(nameMap));
			this.getPageCache().put("cache_all_number", SerializationUtils.toJsonString(numberMap));
			this.getPageCache().put("col", SerializationUtils.toJsonString(newEntries));
			this.initDimsPanel(true);
			// A change is a different count or a missing old entry, so reordering the same fields
			// does not count.
			boolean isChange = (newEntries.size() != oldEntries.size()) || !newEntries.containsAll(oldEntries);
			if (isChange) {
				this.needRepaint();
				 
				MarkSpecialCellHelper.markSpecialCells(new SpreadEasyInvoker(this.getClientViewProxy(),this.getSpreadKey()),this.getMultiAreaSetting(),false);
				
				syncSettingFromPanel();
			}
		}
	}

	/**
	 * 属性的设置
	 */
	protected void propertySettingCallBack(ClosedCallBackEvent closedCallBackEvent, boolean isRow) {
		// Applies the property dialog result for one axis. With floats on that axis, selected
		// properties plus dimensions must fit the reserved header size: 1 dimension with 2
		// properties against 2 reserved slots fails. Items of other dimensions are kept, stale
		// properties removed, new ones inserted next to their dimension, and the area rebuilt when
		// the selection changed.
		if(closedCallBackEvent.getReturnData() == null) {
			return;
		}
		if (closedCallBackEvent.getReturnData() instanceof Map) {
			Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
		 
			@SuppressWarnings("unchecked")
			List<Map<String, String>> selectedPropItems = (List<Map<String, String>>) returnData.get("f7items");
			@SuppressWarnings("unchecked")
			List<Map<String, String>> dimsWithProps = (List<Map<String, String>>)returnData.get("dims");
			IDataAreaSetting areaSetting = this.getMultiAreaSetting();
			//控制行列头的数量
			if(areaSetting.hasFloat(isRow)) {
				List<String> dimNumbers = isRow ? areaSetting.getRowdims() : areaSetting.getColdims();
				int[] reservedRowColSize = TemplateProcessHelper.getReservedHeaderSize(areaSetting);
				int checkHeaderSize = selectedPropItems.size() + dimNumbers.size();
				if(isRow && checkHeaderSize > reservedRowColSize[0]) {
					this.getView().showErrorNotification(ResManager.loadKDString("行头位置未预留足够，不能添加新属性。", "AbstractTemplateProcessPlugin_11", "epm-emr-formplugin", new Object[0]));
					return;
				}
				if(!isRow && checkHeaderSize > reservedRowColSize[1]) {
					this.getView().showErrorNotification(ResManager.loadKDString("列头位置未预留足够，不能添加新属性。", "AbstractTemplateProcessPlugin_12", "epm-emr-formplugin", new Object[0]));
					return;
				}
			}
			 
			String areaCacheKey = this.getAreaCacheKey();
			Boolean isChange = this.checkPropertyChange(areaCacheKey, selectedPropItems, dimsWithProps);
			if (isChange) {
				this.needRepaint();
			}
			List<Map<String, String>> allF7items = new ArrayList<Map<String, String>>(16);
			// Items of dimensions outside this dialog are kept so the other axis's properties
			// survive.
			allF7items = this.getF7itemsByDim(dimsWithProps, false);
			allF7items.addAll(selectedPropItems);
			List<String> rowcolList = this.getRowColEntry(isRow);
			
			//移除已失效的属性维度项
			removeProperty2RowcolList(allF7items, rowcolList, isRow);
			
			if (allF7items != null && allF7items.size() > 0) {
				String f7dimPropertyJson = SerializationUtils.toJsonString(allF7items);
				this.getPageCache().put(areaCacheKey, f7dimPropertyJson);
				
				Map<String, String> numberMap = this.getNumberMap();
				Map<String, String> nameMap = this.getNameMap();
				for(Map<String, String> f7item: allF7items) {
					addSelProperty2RowcolList(rowcolList, numberMap, nameMap, f7item);
				}
				
				this.getPageCache().put("map", SerializationUtils.toJsonString(nameMap));
				this.getPageCache().put("cache_all_number", SerializationUtils.toJsonString(numberMap));
			}
			else {
				// With no items left, the whole per-area cache entry is removed.
				this.getPageCache().remove(areaCacheKey);
			}
			
			
			this.getPageCache().put(isRow ? "row" : "col", SerializationUtils.toJsonString(rowcolList));
			this.initDimsPanel(true);
			if (isChange) {
				MarkSpecialCellHelper.markSpecialCells(new SpreadEasyInvoker(this.getClientViewProxy(),this.getSpreadKey()),areaSetting,false);
				syncSettingFromPanel();
			}
		}	
	}
	
	/**
	 * Inserts a property sign right after the last entry of the same dimension, either the
	 * dimension or a property referencing it. In [dimA, propA1, dimB], propA2 goes at index 2. A
	 * property whose dimension is not in the list is not added.
	 */
	private void addSelProperty2RowcolList(List<String> rowcolList, Map<String, String> numberMap,
			Map<String, String> nameMap, Map<String, String> f7item) {
		if(rowcolList == null || numberMap == null || nameMap == null || f7item == null)
		{
			return;
		}
		
		String f7itmNumber = f7item.get("number");
		String dimNum = f7item.get("dimnum");
		
		String sign = getPropertySign(f7itmNumber, dimNum);
		PropertyEntry propertyEntry = getPropertyByNumber(f7itmNumber);
		if(propertyEntry == null || dimNum == null)
		{
			return;
		}
		
		numberMap.put(sign,propertyEntry.getNumber());
		nameMap.put(sign, propertyEntry.getName());
		if(!rowcolList.contains(sign)) {
			int addIndex = -1;
			for(int i = 0; i< rowcolList.size(); i++) {
				String rowcol = rowcolList.get(i);
				if(rowcol == null) {
					continue;
				}
				
				String rowcolNumber = numberMap.get(rowcol);
				PropertyEntry propertyEntryRow = getPropertyByNumber(rowcolNumber);
				
				//如果是维度,找到当前属性对应的维度
				if(!isProperty(rowcol) && dimNum.equals(rowcolNumber)) {
					addIndex = i+1;
				}
				//如果是属性,找到引用同一维度的属性
				else if(isProperty(rowcol)
						&& propertyEntryRow != null && dimNum.equals(propertyEntryRow.getRefDimNumber())) {
					addIndex = i+1;
				}
			}
			
			if(addIndex > -1) {
				rowcolList.add(addIndex, sign);
				this.getDynamicPageHelper().putDimProperty(sign, f7item);
			}
		}
	}

	/**
	 * Removes the signs of properties that were selected for this axis before but are missing from
	 * the new item list, from both the sign list and the helper.
	 */
	private void removeProperty2RowcolList(List<Map<String, String>> allF7items, List<String> rowcolList, boolean isRow) {
		if(allF7items == null || rowcolList == null) {
			return;
		}
		
		List<Map<String, String>> rangeDims = getRangeDim(isRow);
		List<Map<String, String>> selF7Items = this.getF7itemsByDim(rangeDims, true);
		Set<String> removePropertySigns = new HashSet<>(16);
		
		Set<String> allF7itemNumbers = allF7items.stream().map(e -> e.get("number")).collect(Collectors.toSet());
		
		for(Map<String, String> selF7Item : selF7Items) {
			if(!allF7itemNumbers.contains(selF7Item.get("number"))) {
				removePropertySigns.add(getPropertySign(selF7Item.get("number")
						, selF7Item.get("dimnum")));
			}
		}
		
		rowcolList.removeIf(e -> isProperty(e) && removePropertySigns.contains(e));
		
		removePropertySigns.forEach(e -> this.getDynamicPageHelper().removeDimProperty(e));
	}
	
	/**
	 * Compares the new items with the previously cached items for the same dimensions as JSON
	 * text, ignoring case; the old value comes from the parent view's page cache. The same items
	 * in another order count as a change.
	 */
	private Boolean checkPropertyChange(String areaCacheKey, List<Map<String, String>> returnF7items, List<Map<String, String>> dims) {
		Boolean result =  false;
		IPageCache parentPageCache = this.getView().getParentView().getService(IPageCache.class);
		String oldDimPropertyJson = parentPageCache.get(areaCacheKey);
	 
		String dimPropertyJson = oldDimPropertyJson == null ? "" : oldDimPropertyJson;
		if(!StringUtils.isEmpty(oldDimPropertyJson)) {
			List<Map<String, String>> allF7Items = (List<Map<String, String>>)SerializationUtils.fromJsonString(oldDimPropertyJson, List.class);
			List<Map<String, String>> curF7Items = this.filterF7itemsByDim(allF7Items, dims, true);
			dimPropertyJson = SerializationUtils.toJsonString(curF7Items);
	 
		}
		String curDimPropertyJson = SerializationUtils.toJsonString(returnF7items);
		if(!curDimPropertyJson.equalsIgnoreCase(dimPropertyJson)) {
			result =  true;
		}
		return result;
	}
	
	/**
	 * Brings the three F7 result shapes into one ListSelectedRowCollection: a single
	 * DynamicObject, a Map whose "result" entry is used, or a MultiF7Result with type, view and
	 * parent number in each row's data map. Only a collection reaches the update step.
	 */
	@SuppressWarnings("unchecked")
	protected void handleCellF7ReturnValues(ClosedCallBackEvent closedCallBackEvent) {
		if(closedCallBackEvent.getReturnData() == null) {
			return;
 
		}
		boolean isRow = "rowCellF7".equals(closedCallBackEvent.getActionId());
 
		Object result = closedCallBackEvent.getReturnData();
		
		if(result instanceof DynamicObject) {
			ListSelectedRowCollection rows = new ListSelectedRowCollection();
			ListSelectedRow row = new ListSelectedRow();
			row.setPrimaryKeyValue(((DynamicObject)result).get("id"));
			row.setNumber(((DynamicObject)result).getString("number"));
			row.setName(((DynamicObject)result).getString("name"));
			rows.add(row);
			result = rows;
		}
		else if(result instanceof Map) {
			result = ((Map<String, Object>)result).get("result");
		}
		else if(result instanceof MultiF7Result) {
			List<EpbsSelectedMember> members = ((MultiF7Result)result).getSelectedMemberList();
			ListSelectedRowCollection rows = new ListSelectedRowCollection();
			
			if(CollectionUtils.isNotEmpty(members)) {
				members.forEach(e -> {
					ListSelectedRow row = new ListSelectedRow(e.getId());
					row.setName(e.getName());
					row.setNumber(e.getNumber());
					row.setDataMap(MapInitHelper.ofMap(
							"type", e.getType(),
							"view", Long.valueOf(e.getViewId()),
							"parentnum", e.getParentNumber()
					));
					rows.add(row);
				});
			}
			result = rows;
		}
		SpreadSelector selector = this.getSpreadF7Selector();
		int startRow = selector.getStartRow();
		int startCol = selector.getStartCol();
		if(result instanceof ListSelectedRowCollection) {
			this.handelCellF7ReturnValues_fixMembers(startRow, startCol, (ListSelectedRowCollection) result, isRow);
		}
	}
	
	/**
	 * An empty result clears the clicked header cell; otherwise each row becomes a member with
	 * range ONLY, optional type, parent and view, and the names of the members actually applied
	 * are written from the clicked cell on.
	 */
	protected void handelCellF7ReturnValues_fixMembers(int startRow, int startCol, ListSelectedRowCollection result, boolean isRow) {
		List<IDimensionMember> members = new ArrayList<IDimensionMember>(16);
		
		if (result == null || result.size() == 0) {
			this.updateTemplateModel_fix(startRow, startCol, null, isRow);
			this.setSpreadF7CellValue(startRow, startCol, null, isRow);
		} else {
			for (int i = 0; i < result.size(); i++) {
				ListSelectedRow row = result.get(i);
				EmrDefaultDimMember dfMember = new EmrDefaultDimMember(
						IDUtils.toLong(row.getPrimaryKeyValue()), 
						row.getName(), row.getNumber(), 
						RangeEnum.ONLY.getIndex());
				String type = null != row.getDataMap() ? (String) row.getDataMap().get("type") : null;
				String parentNum = null != row.getDataMap() ? (String) row.getDataMap().get("parentnum") : null;
				Long viewId = null != row.getDataMap() ?  IDUtils.toLong(row.getDataMap().get("view")): null ;
				dfMember.setType(StringUtils.isNotEmpty(type)? type : null);
				dfMember.setParentNum(StringUtils.isNotEmpty(parentNum)? parentNum : null);
				dfMember.setViewId(viewId);
				dfMember.setViewNumber(getViewNumber(viewId));
				
				members.add(dfMember);
			}
			List<IDimMember> updatedMembers = this.updateTemplateModel_fix(startRow, startCol, members, isRow);
			
			List<Object> names = new ArrayList<Object>(updatedMembers.size());
			updatedMembers.forEach(e -> names.add(e != null ? e.getName() : null));
			
			this.setSpreadF7CellValue(startRow, startCol,names, isRow);
		}
		
	}
	
	//查询维度属性信息
	protected Map<Long, String> queryProInfo(Set<Long> ids) {
		// Hook for subclasses; returns an empty map here.
		return Collections.emptyMap();
	}
	
	//取显示的维度成员过滤后信息
	protected String getMembShowInfo(String dimNumber, RowColDimMember emrRowColDimMember) {
		// Asks TemplateProcessHelper for the display text of the members; an empty dimension
		// number or missing member gives "".
		if(StringUtils.isNotEmpty(dimNumber) && emrRowColDimMember != null) {
			return TemplateProcessHelper.getMemberShowInfo(getModelId(), dimNumber, emrRowColDimMember.getMembers());
		}
		return  "";
	}

	/**
	 * Copies float flag, members and view of a partition entry into a member holder for the text
	 * lookup.
	 */
	protected String getMembShowInfo(String dimNumber, IRowColDimensionEntry dimensionEntry) {
		RowColDimMember member = null;
		if(dimensionEntry != null) {
			member = new RowColDimMember();
			member.setFloat(dimensionEntry.isFloat());
			member.setMembers( dimensionEntry.getMembers());
			member.setViewId(dimensionEntry.getViewId());
			member.setViewNumber(dimensionEntry.getViewNumber());
		}
		return getMembShowInfo(dimNumber, member);
	}

	/**
	 * Copies a relation scope's members and view into a member holder; a scope without members
	 * gives "".
	 */
	protected String getMembShowInfo(String dimNumber,IPageDimensionEntry pe) {
		RowColDimMember member = null;
		if(pe!= null && CollectionUtils.isNotEmpty(pe.getMembers())) {
			member = new RowColDimMember();
			member.setViewId(pe.getViewId());
			member.setViewNumber(pe.getViewNumber());
			for(IDimensionMember pm : pe.getMembers()) {
				member.getMembers().add(new EmrDefaultDimMember(pm.getId(),pm.getName(),pm.getNumber(),pm.getScope(),pm.getViewId(),pm.getViewNumber(),pm.getParentNum()));
			}
		}
		return getMembShowInfo(dimNumber, member);
	}


	//============================================   区域公共方法_star   =================================================
	/**
	 * 根据选择的成员更新区域行/列头的成员信息
	 */
	protected List<IDimMember> updateTemplateModel_fix(int r, int c, List<IDimensionMember> members, boolean isRow) {
		// Writes F7 members into the active area's headers starting at clicked cell (r, c). In the
		// row spread c picks the header and r minus the area's first row the slot; an area from
		// row 5 clicked at (7,1) starts at header 1, slot 2. Members fill consecutive slots and
		// stop at the area's end or a floating slot; null members clear the clicked slot.
		List<IDimMember> updatedMembers = new ArrayList<IDimMember>(16);
		IDataAreaSetting multiAreaSetting = getMultiAreaSetting();
		if (multiAreaSetting == null)
			return updatedMembers;

		String f7SelectDimNumber = getSpreadF7SelectDimNumber();
		if (members != null) {
			// Applying members needs the dimension cached when the F7 opened; without it nothing
			// changes.
			if (StringUtils.isEmpty(f7SelectDimNumber)) {
				getView().showErrorNotification(ResManager.loadKDString("未匹配到维度，请重新选择。", "AbstractTemplateProcessPlugin_13", "epm-emr-formplugin", new Object[0]));
				return updatedMembers;
			}
		}

		boolean updated = false;
		CellArea cellArea = new CellArea(multiAreaSetting.getAreaRange());
		int areaRowColIndex = isRow ? (r - cellArea.getR()) : (c - cellArea.getC());
		int maxAreaRowColIndex = isRow ? (cellArea.getRc() - 1) : (cellArea.getCc() - 1);
		List<IHeaderInfo> headerInfos = isRow ? multiAreaSetting.getRowHeaders() : multiAreaSetting.getColHeaders();
		IHeaderInfo headerInfo = null;
		List<IHeaderObject> headerObjects = null;
		int headerIndex = isRow ? c : r;

		if (headerInfos != null && headerInfos.size() > headerIndex) {
			//每一列/行区域的第一个单元格的维度信息
			headerInfo = headerInfos.get(headerIndex);
			if (headerInfo != null) {
				headerObjects = headerInfo.getHeaderObjects();
				if (headerObjects == null) {
					// 补空的时候，填充一个list防止下标越界
					headerObjects = new SPArrayList();
					headerInfo.setHeaderObjects(headerObjects);
				}
			}
		}

		if (headerObjects == null)
			return updatedMembers;
		if (members != null && !members.isEmpty()) {
			for (int i = 0; i < members.size(); i++) {
				IDimensionMember member = members.get(i);
				if (member == null) {
					continue;
				}

				int index = areaRowColIndex + i;
				if (index > maxAreaRowColIndex) {
					break;
				}
				//TODO 最好完全覆盖现有成员
				IHeaderObject headerObject = headerObjects.get(index);
				if (headerObject != null && headerObject.isFloat()) {
					break;
				}
                //是否原有的成员占位对象
				if (headerObject == null) {
					headerObject = new HeaderObject();
					headerObjects.set(index, headerObject);
				}
				headerObject.setNumber(member.getNumber());
				headerObject.setType(member.getType());
				headerObject.setViewNumber(this.getViewNumber(member.getViewId()));
				headerObject.setViewId(member.getViewId());
                headerObject.setViewNumber(member.getViewNumber());
                headerObject.setParentNum(member.getParentNum());

                updatedMembers.add(new DimMember(member.getName(), member.getNumber(), member.getViewId(), member.getViewNumber(), member.getParentNum()));
                updated = true;
            }
        } else {
            //删除
    		headerObjects.set(areaRowColIndex, null);
            // A null entry in the returned list tells callers to blank the cell.
            updatedMembers.add(null);
            updated = true;
        }
        if (updated) {
            //选择成员后，成员变化，属性刷新，需要同步SpreadSheet 和 MultiAreaSetting数据
            if (!DimPropertyHelper.getDimPropPosMap(headerInfo.getNumber(), headerInfos).isEmpty()) {
                // When the dimension has property headers, their values are recomputed for the
                // changed members and written into the same header spread.
                List<ICell> propCells = DimPropertyHelper.setMemberProperties(r, c, headerInfo.getNumber(), updatedMembers, multiAreaSetting, getTemplateMemberService(), false);
                if (isRow) {
                    getRowSpreadContainer().updateCellValue2(propCells);
                } else {
                    getColSpreadContainer().updateCellValue2(propCells);
                }
            }
            cacheSheetManager();
   			setDataChanged(true);
        }
        return updatedMembers;
    }
    /**
     * F7选择后单元格赋值
     * TODO 单元格赋值待验证
     */
    protected void setSpreadF7CellValue(int r, int c, List<Object> values, boolean isRow){
        // Writes values from (r, c) downward for the row spread or rightward for the column
        // spread, stopping after the area's end row or column; with no values the single cell is
        // cleared.
        ISpreadContainer spreadContainer = isRow ? this.getRowSpreadContainer() : this.getColSpreadContainer();
        if(values != null && !values.isEmpty()) {
            List<OneCell> eCells = new ArrayList(16);
            IDataAreaSetting area = this.getMultiAreaSetting();
            String[] areaRange = area.getAreaRange().split(":");
            Point endPoint = ExcelUtils.pos2Point(areaRange[1]);
            for(Object value : values) {
                if (r > endPoint.y || c > endPoint.x)
                    break;
                eCells.add(new OneCell(r, c, value));

                if(isRow) {
                    r++;
                } else {
                    c++;
                }
            }
            spreadContainer.updateCellValue2(Lists.newArrayList(eCells));
        } else {
            spreadContainer.updateCellValue2(Lists.newArrayList(new ICell[]{new OneCell(r, c, null)}));
        }
    }
	/**
	 * 获取区域设置中按类型和成员过滤后的行、列 headers
	 */
	protected Map<String, IHeaderInfo> getHeaderInfoMap(IDataAreaSetting multiAreaSetting, String filterHeaderType, boolean hasHeaderObjects) {
		// Collects row then column headers by number, keeping only the given type and, if asked,
		// those with members; a number on both axes keeps the column header.
		Map<String, IHeaderInfo> headerInfoMap = new HashMap<>(16);
		if (multiAreaSetting != null) {
			for (IHeaderInfo headerInfo : multiAreaSetting.getRowHeaders()) {
				if ((filterHeaderType != null && !filterHeaderType.equals(headerInfo.getType()))
						|| (hasHeaderObjects && (headerInfo.getHeaderObjects() == null || headerInfo.getHeaderObjects().isEmpty())))
					continue;
				headerInfoMap.put(headerInfo.getNumber(), headerInfo);
			}
			for (IHeaderInfo headerInfo : multiAreaSetting.getColHeaders()) {
				if ((filterHeaderType != null && !filterHeaderType.equals(headerInfo.getType()))
						|| (hasHeaderObjects && (headerInfo.getHeaderObjects() == null || headerInfo.getHeaderObjects().isEmpty())))
					continue;
				headerInfoMap.put(headerInfo.getNumber(), headerInfo);
			}
		}
		return headerInfoMap;
	}

	//============================================   区域公共方法_end   ==================================================


	//============================================   电子表格_star    ==================================================
	public void spreadF7Click(LinkedHashMap<String, Object> params) {
		// Handles a click on an F7 header cell. Clicks are ignored while float ranges are being
		// chosen. The clicked cell is cached, then a relation column opens a multi-select F8 for
		// dimension or model fields, and other headers open either float setting or a
		// single-member F7.
		if (params == null) {
			return;
		}
		//判断当前操作的点在按钮浮动区还是成员浮动区域
		if (isOnFloatSetting()) {
			return;
		}
		Integer row = (Integer) params.get("r");
		Integer col = (Integer) params.get("c");
		String source = (String) params.get("source");
		boolean isRow = getRowSpreadKey().equals(source);
		boolean isCol = getColSpreadKey().equals(source);

		// 缓存被选中的spread控件
		cacheSpreadF7Selector(row, col, source);

		IDataAreaSetting areaSetting = getMultiAreaSetting();
		if(areaSetting != null) {
			CellArea cellArea = new CellArea(areaSetting.getAreaRange());
			RelationAreaInfo ri = areaSetting.getRelationAreaInfo();
			if(isCol && ri != null) {
				//如果关联指标, 根据指标名定位到纬度
				int index = col -cellArea.getC();
				// The header is found from the column's offset inside the area, as relation areas
				// only have column headers.
				IHeaderInfo hi = areaSetting.getColHeaders().get(index);
				FieldBean fb = this.getRelaFieldMap().get(hi.getNumber());
				if(fb != null && (fb.getTypeEnum() == RelationTypeEnum.DIMLIB || fb.getTypeEnum() == RelationTypeEnum.MODEL)) {
					RelationDimBean dimension = fb.getDimension();
					cacheSpreadF7SelectDimNumber(fb.getNumber());
					MemberF7Parameter f7Param = this.getTemplateMemberService().getMemberF7Parameter(dimension.getNumber());
					f7Param.setEnableView(true);
					Long viewId = null;
					IPageDimensionEntry pe = ri.getMemberScopes().get(fb.getNumber());
					if (pe != null) {
						viewId = this.getTemplateMemberService().getViewId(pe.getDimension().getNumber(), pe.getViewNumber());
						if(CollectionUtils.isNotEmpty(pe.getMembers())) {
							String dimNumber = pe.getDimension().getNumber();
							this.getTemplateMemberService().fillMemberEntry(dimNumber, pe.getViewNumber(), pe.getMembers());
							// Existing scope members are refreshed and preselected with their
							// scope, in order, and the scope's view becomes the F7's starting
							// view.
							Map<Long, Integer> selectRange = new LinkedHashMap<>(16);
							pe.getMembers().forEach(m -> {
								selectRange.put(m.getId(), m.getScope());
							});
							f7Param.setSelectIds(selectRange);
						}
					}
					this.addRelationDimFilter(fb, f7Param);
					f7Param.setMultiSelect(true);
					f7Param.setViewId(viewId);
					f7Param.setCutTree(false);
					NewF7Utils.openF8(this.getView(), f7Param, new CloseCallBack(this, "spreadF7Click_rela"));
				}
			}else {
				// Clicking a floating slot opens float setting instead of member selection.
				boolean isFloat = TemplateProcessHelper.isFloatOnRowCol(areaSetting, row, col, isRow);
				if (isFloat) {
					showFormFloatSetting();
					return;
				}
				String dimNumber = TemplateProcessHelper.getDimNumberOnRowCol(areaSetting, row, col, isRow);
				if(StringUtils.isNotEmpty(dimNumber)) {
					//缓存选择的维度编码
					cacheSpreadF7SelectDimNumber(dimNumber);
					String cellF7 = isRow ? "rowCellF7" : isCol ? "colCellF7" : "";
					MemberF7Parameter f7params = spreadF7ClickForSingleParam(dimNumber, getCellMember(isRow, row, col));
					getTemplateMemberService().openSingleF7ForSpread("spreadf7", this.getDimByNumber(dimNumber), f7params, new CloseCallBack(this,
							cellF7), this.getView());
				}
			}
		}
	}

	/**
	 * 设置维度f7参数，过滤维度
	 */
	public void addRelationDimFilter(FieldBean fieldBean, MemberF7Parameter f7Param) {
		// Limits a relation field's F7: dimension-library fields with scopes get a member-range
		// filter and the views taken from those scopes, model fields use their dimension's views,
		// and the views are then added to the F7 filter.
		if(fieldBean != null) {
			List<Long> viewIds = new ArrayList<>(16);
			List<QFilter> qFilters = new ArrayList<>(16);
			if (RelationTypeEnum.DIMLIB == fieldBean.getTypeEnum() && CollectionUtils.isNotEmpty(fieldBean.getMemberScopes())) {
				qFilters.add(SpreadMemberHelper.getMemberRangeFilter(this.getModelId(), fieldBean.getDimension().getNumber(), fieldBean.getMemberScopes()));
				//从范围设置中获取选中的多视图
				viewIds = SpreadMemberHelper.getViewIdsFromMemberScope(this.getModelId(), fieldBean.getDimension().getNumber(), fieldBean.getMemberScopes());
			}else if(RelationTypeEnum.MODEL == fieldBean.getTypeEnum() && CollectionUtils.isNotEmpty(fieldBean.getDimension().getViewIds())){
				//获取多视图
				viewIds = fieldBean.getDimension().getViewIds();
			}
			SpreadMemberHelper.addViewQFilterForF7Param(f7Param, qFilters, viewIds, true);
		}
	}

	//打开f7时设置参数
	protected MemberF7Parameter spreadF7ClickForSingleParam(String dimNumber, IHeaderObject headerObject) {
		// Builds the single-member F7 for a header cell, preselecting the cell's current member
		// and opening in its view, found by view id or else by view number.
		MemberF7Parameter p = this.getTemplateMemberService().getMemberF7Parameter(dimNumber, this.getBizModelId().longValue());
		if (null != headerObject) {
			QuoteTypeEnum typeEnum = QuoteTypeEnum.getByValule(headerObject.getType());
			IBaseEntry member = this.getTemplateMemberService().getMemberEntry(typeEnum, dimNumber, headerObject.getNumber(), headerObject.getViewNumber());
			if (null != member && IDUtils.isNotNull(member.getId())) {
				p.setSelectIds(Sets.newHashSet(member.getId()));
			}
			if (IDUtils.isNotNull(headerObject.getViewId())) {
				p.setViewId(IDUtils.toLong(headerObject.getViewId()));
			} else if (StringUtils.isNotEmpty(headerObject.getViewNumber())) {
				ViewBean viewBean = EpbsThreadCache.findViewBeanByNum(this.getModelId(), dimNumber, headerObject.getViewNumber());
				if (viewBean != null)
					p.setViewId(viewBean.getId());
			}
		}
		return p;
	}

	/**
	 * Returns the header object under a header-spread cell, using the same header and slot rule as
	 * updateTemplateModel_fix; out-of-range positions give null.
	 */
	protected IHeaderObject getCellMember(boolean isRow, Integer r, Integer c) {
		IDataAreaSetting dataAreaSetting = getMultiAreaSetting();
		CellArea cellArea = new CellArea(dataAreaSetting.getAreaRange());
		List<IHeaderInfo> headerInfos = isRow ? dataAreaSetting.getRowHeaders() : dataAreaSetting.getColHeaders();
		int headerIndex = isRow ? c : r;
		int areaRowColIndex = isRow ? (r - cellArea.getR()) : (c - cellArea.getC());
		if (headerIndex < 0 || areaRowColIndex < 0 || headerIndex >= headerInfos.size() ||
				areaRowColIndex >= headerInfos.get(headerIndex).getHeaderObjects().size())
			return null;
		return headerInfos.get(headerIndex).getHeaderObjects().get(areaRowColIndex);
	}

	/**
	 * Answers typeahead lookups in header cells with members of the cell's dimension under the
	 * usual F7 filter; float setting, relation areas, floating slots and non-dimension headers get
	 * no lookup.
	 */
	public void spreadF7LookUpData(LookUpDataArgs args) {
		if (isOnFloatSetting() || isRelation()) {
			return;
		}
		SpreadSelector selector = getSpreadSelector();
		boolean isRow = getRowSpreadKey().equals(selector.getSource());
		boolean isCol = getColSpreadKey().equals(selector.getSource());
		if (isRow || isCol) {
			int r = selector.getStartRow();
			int c = selector.getStartCol();
			IDataAreaSetting multiAreaSetting = getMultiAreaSetting();
			if (multiAreaSetting == null)
				return;
			boolean isFloat = TemplateProcessHelper.isFloatOnRowCol(multiAreaSetting, r, c, isRow);
			if (isFloat) {
				return;
			}
			List<IHeaderInfo> headerInfos = isRow ? multiAreaSetting.getRowHeaders() : multiAreaSetting.getColHeaders();
			IHeaderInfo headerInfo = isRow ? headerInfos.get(c) : headerInfos.get(r);
			if (headerInfo != null) {
				String dimNumber = "Dimension".equals(headerInfo.getType()) ? headerInfo.getNumber() : null;
				IDimension dimension = this.getDimByNumber(dimNumber);
				if(dimension != null) {
					MemberF7Parameter f7Param = this.getTemplateMemberService().getMemberF7Parameter(dimNumber, this.getBizModelId()
							.longValue());
					SpreadMemberHelper.spreadF7lookUpData(getClientViewProxy(), selector.getSource(), args, dimension.getMemberModel(), f7Param.listFilter().toFilter());
				}
			}
		}
	}

	/**
	 * Applies a member chosen from the typeahead list. For relation areas an entry with name and
	 * number is ignored, while a cleared one removes the column's scope and blanks the cell.
	 * Otherwise an id of 0 or empty name and number clears the slot, and any other id loads the
	 * member and writes it.
	 */
	public void setSpreadF7Item(F7ItemFillBackArgs arg) {
		SpreadSelector selector = getSpreadSelector();
		boolean isRow = getRowSpreadKey().equals(selector.getSource());
		boolean isCol = getColSpreadKey().equals(selector.getSource());
		if (!isRow && !isCol) {
			return;
		}
		IDataAreaSetting multiAreaSetting = getMultiAreaSetting();
		if (multiAreaSetting == null)
			return;
		if(this.isRelation()) {
			if(!StringUtils.isEmpty(arg.getNumber()) && !StringUtils.isEmpty(arg.getName())) {
				return;
			}
			//若之前设置过指标过滤，清除去掉不符合当前选中为指标的过滤成员
			clearScopeSetting(multiAreaSetting, arg.getC());
			//清除当前列指标单元格
			getColSpreadContainer().updateCellValue2(Lists.newArrayList(new ICell[]{new Cell(arg.getR(), arg.getC(), null)}));
		}
		boolean isFloat = TemplateProcessHelper.isFloatOnRowCol(multiAreaSetting, arg.getR(), arg.getC(), isRow);
		if (isFloat) {
			return;
		}
		String dimNumber = TemplateProcessHelper.getDimNumberOnRowCol(multiAreaSetting, arg.getR(), arg.getC(),
				isRow);
		//维度没有赋值时，return
		if(StringUtils.isEmpty(dimNumber)) {
			return;
		}
		cacheSpreadF7SelectDimNumber(dimNumber);
		if (arg.getId() == 0 || (StringUtils.isEmpty(arg.getName()) && StringUtils.isEmpty(arg.getNumber()))) {
			this.updateTemplateModel_fix(arg.getR(), arg.getC(), null, isRow);
		} else {
			IDimensionMember dimMem = this.getTemplateMemberService().getDimMember(dimNumber, null, arg.getId());
			this.updateTemplateModel_fix(arg.getR(), arg.getC(), Lists.newArrayList(new IDimensionMember[]{dimMem}), isRow);
		}

		this.cacheTemplateModel();
		setSpreadF7CellValue(arg.getR(), arg.getC(), Lists.newArrayList(new Object[]{arg.getName()}), isRow);
	}

	/**
	 * Dimension number cached when an F7 is opened, read back when its result arrives.
	 */
	public String getSpreadF7SelectDimNumber() {
		return getPageCache().get("spreadF7ClickDimNumber");
	}

	public void cacheSpreadF7SelectDimNumber(String dimNumber) {
		getPageCache().put("spreadF7ClickDimNumber", dimNumber);
	}

	public String getSpreadF7SelectViewId() {
		return getPageCache().get("spreadF7ClickViewId");
	}

	public void cacheSpreadF7SelectViewId(String viewId) {
		getPageCache().put("spreadF7ClickViewId", viewId);
	}

    /**
     * isHide true disables the toolbar items of the given set and hides the spreadsheet context
     * menu; false restores both.
     */
    public void controlSpreadAndBtn(String type, boolean isHide) {
        //隐藏按钮
		this.getView().setEnable(!isHide, this.getToolBarItems(type));
        //隐藏电子表格右键菜单
		SpreadClientInvoker.invokeSpreadMenuItems(this.getClientViewProxy(), this.getSpreadKey(), isHide);
    }

    //============================================   电子表格_end    ==================================================


	//============================================= 打开界面方法_star =================================================
	/**
	 * 打开模板基本字段界面
	 */
	protected void openTemplatePage() {
		// Opens the base info page in edit mode with a serialized copy of the base info.
		String caption = ResManager.loadKDString("通用模板", "AbstractTemplateProcessPlugin_14", "epm-emr-formplugin",
				new Object[0]);
		// 打开界面
		openTemplateBaseInfoPage("btn_baseinfo", caption, OperationStatus.EDIT, this.getModelId(),
				formShowParameter -> formShowParameter.setCustomParam("MULTISHEET_TEMPLATE_INFO", TemplateInfo.toByteSerialized(this.getTemplateBaseInfo().cloneBaseInfo())));
	}

	/**
	 * 维度设置界面
	 */
	protected void showFormDimSetting() {
		// Opens dimension setting. Template info, model and spread model come from the page cache
		// when present, otherwise from this page's own parameters; the business domain is passed
		// only when areas exist.
		String caption = ResManager.loadKDString("维度设置", "AbstractTemplateProcessPlugin_15", "epm-emr-formplugin",
				new Object[0]);
		FormShowParameter formShowParameter = this.openPage("btn_dimsetting", caption, ShowType.Modal);
		formShowParameter.setFormId(this.getEpbsDimSetting());
		formShowParameter.setCustomParam("KEY_MODEL_ID", this.getModelId());
		if (this.hasAreaSettings()) {
			formShowParameter.setCustomParam("KEY_BIZDOMAIN_ID", this.getBizDomainId());
		}
		if (getPageCache().get("MULTISHEET_TEMPLATE_INFO") != null) {
			formShowParameter.setCustomParam("MULTISHEET_TEMPLATE_INFO", getPageCache().get("MULTISHEET_TEMPLATE_INFO"));
		} else {
			formShowParameter.setCustomParam("MULTISHEET_TEMPLATE_INFO", this.getView().getFormShowParameter().getCustomParam
					("MULTISHEET_TEMPLATE_INFO"));
		}
		if (getPageCache().get("MULTISHEET_TEMPLATE_MODEL") != null) {
			formShowParameter.setCustomParam("MULTISHEET_TEMPLATE_MODEL", getPageCache().get("MULTISHEET_TEMPLATE_MODEL"));
		} else {
			formShowParameter.setCustomParam("MULTISHEET_TEMPLATE_MODEL",
					this.getView().getFormShowParameter().getCustomParam("MULTISHEET_TEMPLATE_MODEL"));
		}
		if (getPageCache().get("key_new_spread_model") != null) {
			formShowParameter.setCustomParam("key_new_spread_model", getPageCache().get("key_new_spread_model"));
		} else {
			formShowParameter.setCustomParam("key_new_spread_model",
					this.getView().getFormShowParameter().getCustomParam("key_new_spread_model"));
		}
		SpreadSheet spreadSheet = this.getActiveSheet();
		if (spreadSheet != null) {
			formShowParameter.setCustomParam("currentsheet",  JSONUtils.toString(spreadSheet));
		}
		this.getView().showForm(formShowParameter);
	}



	//============================================= 打开界面方法_end ==================================================


    protected void showFormFloatSetting() {
        // Opens float setting for the header spread holding the selection, after checkCanSetFloat
        // passes. Header names are refreshed so the serialized area carries display names, and the
        // dialog's page id is cached so cellClick can send ranges to it. The float flag and
        // disabled buttons last until the dialog closes.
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
        String pageId = this.getPageIdAndCache(this.getPageCache(), getEpbsFloatSetting(), true);
        this.getPageCache().put("pageId", pageId);
        formShowParameter.setPageId(pageId);
        setOnFloatSetting(isRow ? FloatTypeEnum.ROW.getVal() + "" : FloatTypeEnum.COL.getVal() + "");
        this.getView().showForm(formShowParameter);
        this.controlSpreadAndBtn("onFloatSetting", true);
    }

    /**
     * Float setting needs an active area, enough reserved header space, and, with several areas,
     * no other area beside it on the floating axis and no other area floating on the other axis.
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

        if (multiAreaSetting != null && areaSettings.size() > 1) {
            // An overlap of "row" or "rowcol" blocks row floats, and "col" or "rowcol" blocks
            // column floats.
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
     * A new area is refused when the selection lies beside an existing area in the same rows and
     * is relation, when any area floats on both axes, or when it lies beside a row-floating area
     * in the same rows or a column-floating area in the same columns.
     */
    protected boolean checkCanNewArea(SpreadSelector selector, List<IDataAreaSetting> areaRanges, boolean isRelation) {
        if (selector == null || areaRanges == null || areaRanges.isEmpty()) {
            return true;
        }
        String rect = selector.getRect();
        for (IDataAreaSetting areaSetting : areaRanges) {
            String overlapType = TemplateProcessHelper
                    .checkRowColOverlapOnAreaRanges(Lists.newArrayList(rect, areaSetting.getAreaRange()));
            if (isRelation && "row".equals(overlapType)) {
                // 存在横向排布的其他数据区域，不允许设置关系数据区域。
                this.getView().showErrorNotification(
                        ResManager.loadKDString("存在横向排布的其他数据区域，不允许再设置关系数据区域。", "AbstractTemplateProcessPlugin_23", "epm-emr-formplugin", new Object[0]));
                return false;
            }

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

    /**
     * Builds a floating dialog for float setting with model ids and the "btn_floatsetting"
     * callback; showFormFloatSetting replaces the page id set here with a cached one.
     */
    protected FormShowParameter getFloatSettingFormShowParams() {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(this.getEpbsFloatSetting());
        formShowParameter.setPageId(this.getView().getPageId() + this.getEpbsFloatSetting());
        formShowParameter.setParentPageId(this.getView().getPageId());
        formShowParameter.setCustomParam("KEY_MODEL_ID", getModelId());
        formShowParameter.setCustomParam("bizModelId", getBizModelId());

        formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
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
     * True only while a row or column float is being set, which makes header clicks select float
     * ranges.
     */
    protected boolean isOnFloatSetting() {
        String floatType = getOnFloatSetting();
        return floatType != null && (floatType.equals(FloatTypeEnum.ROW.getVal() + "")
                || floatType.equals(FloatTypeEnum.COL.getVal() + ""));
    }

    /**
     * Handler named by the ident-area JSON request; does nothing here.
     */
    public void identArea(Object params) {

    }

    /**
     * The spread F7 control and the panel controls get separate before-select hooks, both empty
     * here.
     */
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        if (evt.getSource() instanceof BasedataEdit && "spreadf7".equals(((BasedataEdit) evt.getSource()).getKey())) {
            beforeF7SelectForSpread(evt);
        } else {
            beforeF7SelectForAreaView(evt);
        }
    }

    /**
     * Remembers which view was used per dimension in the panel F7s, in a JSON map under
     * "areaPVDimViews"; the view id comes from the page cache under the control key plus "viewId".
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
     * Model id comes from this page's show parameter, falling back to the page cache.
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
     * Also refreshes the templateModel field from the cache; null when no model is loaded.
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
        // Only requests the spreadsheet JSON; saving continues in saveSpreadJson.
        this.getSpreadContainer().getSpreadJson("saveSpreadJson");
    }

    /**
     * Order matters: areas are sorted and their original ranges settled, cell content is copied
     * from the JSON into the sheet manager, and the template model is updated before validation,
     * so the saved data matches the sheet.
     */
    public void saveSpreadJson(String spreadserial) {
        // 转换sm
        // 固定rect
        TemplateAreaManagerHelper.sortAreaSettings(this.getSheetManager());
        FloatLogicHelper.fixOriginalRange(this.getSheetManager(), false);
        SpreadJsonHelper.syncSpreadCellToSm(spreadserial, this.getSheetManager(), this.getActiveSheet().getSheetName());
        this.cacheSheetManager();// 缓存sm
        this.getTemplateModel().setSheetManager(this.getSheetManager());// 更新模板对象
        this.cacheTemplateModel();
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
     * Checks every area before answering so all messages show together: viewpoints need members,
     * relation areas need all required fields and an enabled relation model, the business model
     * must be enabled and the catalog must exist. The base info is filled with data, spreadsheet
     * JSON, show type and domain even when a check fails.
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
            if (areaSetting.getAreaViewpointmembentry().stream().anyMatch(e -> e.getMember() == null)) {
                areas_invalidAVP.add(areaSetting.getAreaRange());
                isValid = false;
            }
            if (areaSetting.isRelation()) {
                RelationModelBean rm = getTemplateMemberService().getRelationModel(areaSetting.getRelationAreaInfo().getRelationModel());
                if (!areaSetting.getRelationAreaInfo().getCols().containsAll(rm.getMustInputFields())) {
                    areas_invalidRela.add(areaSetting.getAreaRange());
                    isValid = false;
                }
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
            msg = ResManager.loadKDString("业务模型必须为“启用”状态，对应的报表模板才能保存。业务模型%s状态为禁用，请先启用。", "AbstractTemplateProcessPlugin_30",
                    "epm-emr-formplugin", new Object[]{
                            invalidBizModels.stream().map(e -> e.p3).collect(Collectors.toSet())});
            this.getView().showErrorNotification(msg);
        }

        // The catalog check queries the catalog entity given in the form parameters by the
        // template's catalog id.
        boolean catalogExist = QueryServiceHelper.exists((String) this.getFormCustomParam("KEY_TEMPLATE_CATALOG_ENTITY"),
                templateBaseInfo.getTemplatecatalogId());
        if (!catalogExist) {
            msg = ResManager.loadKDString("模板分类不存在，请重新选择后再保存。", "AbstractTemplateProcessPlugin_31", "epm-emr-formplugin",
                    new Object[0]);
            this.getView().showErrorNotification(msg);
            isValid = false;
        }

        String data = TemplateModelJSONUtil.toJsonSheetManager(sm);
        templateBaseInfo.addSingleTemplateSheet(this.getMultiSheetTemplateModel().getSheetNames().get(0));
        templateBaseInfo.setData(data);
        templateBaseInfo.setSpreadJson(spreadserial);
        templateBaseInfo.setTemplatetype(this.getTemplateShowType(sm));
        templateBaseInfo.setBusinessDomain(this.getBizDomainId());

        this.getMultiSheetTemplateModel().setTemplateBaseInfo(templateBaseInfo);
        return isValid;
    }

    /**
     * Builds member quotes, then saves the template and writes the log in one transaction; any
     * failure marks the transaction for rollback and is rethrown. isAdd is decided before the
     * save, since afterwards the record always exists.
     */
    protected void saveMultiSheetTemplateModel() {
        T templateBaseInfo = this.getTemplateBaseInfo();
        List<TemplateMemberQuote> quotes = this.getTemplateService().buildMemberQuote(this.getTemplateModel(),
                this.getSheetManager());

        boolean isAdd = !QueryServiceHelper.exists(templateBaseInfo.getDataEntityNumber(),
                templateBaseInfo.getId());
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

    /**
     * While an area is being chosen in the default view, clicks send the selected range to the
     * area dialog; while a float is being set in area editing, they send float ranges. A
     * single-cell click in the main sheet also updates the status bar.
     */
    @Override
    public void cellClick(SpreadSelector selector) {
        super.cellClick(selector);
        // 框选区域后处理
        if ("VIEW_DEFAULT".equals(getCurrentView()) && "true".equals(this.getPageCache().get("selectArea"))) {
            this.selectArea(selector);
        } else if ("VIEW_EDITAREA".equals(this.getCurrentView()) && isOnFloatSetting()) {
            this.selectFloatRange(selector);
        }
        if (this.getSpreadKey().equals(selector.getSource()) && !selector.isMultiSelectCells()) {
            this.setReportStatusBar();
        }
    }



    /**
     * 控制状态栏取值
     */
    protected void setReportStatusBar() {
        // Shows the dimension members of the selected main-sheet cell in the status bar, or blank
        // text outside every area.
        StatusBarModel statusBarModel = new StatusBarModel();
        CellInfo cellInfo = new CellInfo(getSelectorStartRow(), getSelectorStartCol(), getSheetManager(), new ReportContext(getModelId(), getBizModelId()));
        if (cellInfo.getAreaSetting() != null) {
            //组装cellname
            statusBarModel.setCellNameStr(cellInfo.getRCDimMemberMessage(true));
        } else {
            statusBarModel.setCellNameStr("");
        }
        SpreadClientInvoker.invokeSetDisplayContent(getClientViewProxy(), getSpreadKey(), statusBarModel);
    }

    /**
     * Handles typing in header spreads. In relation areas only clearing a row-1 field cell is
     * accepted, removing its scope; other edits are cancelled and the cell blanked. Otherwise a
     * dimension cell is matched by member number or name, and a unique match becomes the member.
     */
    @Override
    public void cellValueUpdate(CellValueEvent cellValueEvent) {
        super.cellValueUpdate(cellValueEvent);
        // 是否行 标题
        boolean isRow = getRowSpreadKey().equals(cellValueEvent.getSource());
        boolean isCol = getColSpreadKey().equals(cellValueEvent.getSource());
        if (!isRow && !isCol) {
            return;
        }
        // 获取区域设置
        IDataAreaSetting areaSetting = getMultiAreaSetting();
        if (areaSetting == null) {
            return;
        }
        ISpreadContainer spreadContainer = isRow ? getRowSpreadContainer() : getColSpreadContainer();
        Cell cell = cellValueEvent.getCell();
        int r = cell.getRow();
        int c = cell.getCol();
        if (isCol && isRelation()) {
            if (r == 1 && (cellValueEvent.getNewValue() == null || StringUtils.isEmpty(cellValueEvent.getNewValue() + ""))) {
                clearScopeSetting(areaSetting, c);
            } else {
                cellValueEvent.setCancel(true);
                getColSpreadContainer().updateCellValue2(Lists.newArrayList(new Cell(r, c, null)));
            }
            TemplateProcessHelper.resetCellStyle(getColSpreadContainer(), r, c, isRelation(), true);
        } else {
            OneCell oneCell = new OneCell(r, c, cellValueEvent.getNewValue());
            CellArea cellArea = new CellArea(areaSetting.getAreaRange());
            // 更新的是文本，而活动单元格是维度 且为维度的
            // 首先判断编辑的维度表头，是否 真正在设置的 表头范围中。
            int areaRowColIndex = isRow ? r - cellArea.getR() : c - cellArea.getC();
            // Edits outside the area's rows (row spread) or columns (column spread) are ignored.
            int maxAreaRowColIndex = isRow ? cellArea.getRc() - 1 : cellArea.getCc() - 1;
            // 更新的范围 不在 数据范围 and 表头范围 则跳过
            if (areaRowColIndex < 0 || areaRowColIndex > maxAreaRowColIndex) {
                return;
            }
            List<IHeaderInfo> headerInfos = isRow ? areaSetting.getRowHeaders() : areaSetting.getColHeaders();

            IHeaderInfo headerInfo = isRow ? headerInfos.get(c) : headerInfos.get(r);
            if (headerInfo != null) {
                String dimNumber = "Dimension".equals(headerInfo.getType()) ? headerInfo.getNumber() : null;
                // 如果是浮动标记的偏移单元格，修改value时候，先判断当前区域是否浮动，然后判断当前单元格是否是
                // 浮动组合的第一个单元格
                IDimension dimension = getDimByNumber(dimNumber);
                // Floating slots cannot be typed into, so the edit is cancelled after the style is
                // reset.
                boolean isFloatCell = TemplateProcessHelper.isFloatOnRowCol(areaSetting, r, c, isRow);
                TemplateProcessHelper.resetCellStyle(spreadContainer, r, c, isRelation(), isFloatCell);
                if (isFloatCell) {
                    cellValueEvent.setCancel(true);
                    return;
                }
                if (dimension != null && !isFloatCell) {
                    cacheSpreadF7SelectDimNumber(dimNumber);
                    MemberF7Parameter f7Parameter = getTemplateMemberService()
                            .getMemberF7Parameter(dimNumber, getBizModelId());
                    DynamicObject memObj = null;
                    String entity = dimension.getMemberModel();
                    // Typed text is matched against both number and name within the dimension's F7
                    // filter, e.g. "1001" finds a member numbered or named "1001".
                    QFilter qfNumberName = new QFilter("number", "=", cellValueEvent.getNewValue() + "")
                            .or(new QFilter("name", "=", cellValueEvent.getNewValue() + ""));
                    String selectField = "id,number,name,view.id,view.number,parent.number";
                    boolean multiMatch = false;
                    // No match or several matches clear the slot and write an explanatory message
                    // into the cell instead of the typed value.
                    DynamicObject[] mems = BusinessDataServiceHelper.load(entity, selectField,
                            new QFilter[]{f7Parameter.listFilter().toFilter(), qfNumberName});
                    if (mems != null) {
                        if (mems.length == 1) {
                            memObj = mems[0];
                        } else if (mems.length > 1) {
                            // 多个相同的
                            multiMatch = true;
                        }
                    }
                    if (memObj != null) {
                        IDimensionMember dimMem = new EmrDefaultDimMember(memObj.getLong("id"), memObj.getString("name"),
                                memObj.getString("number"),
                                RangeEnum.ONLY.getIndex(),
                                memObj.getLong("view.id"), memObj.getString("view.number"),
                                memObj.getString("parent.number"));
                        updateTemplateModel_fix(r, c, Lists.newArrayList(dimMem), isRow);
                    } else {
                        updateTemplateModel_fix(r, c, null, isRow);
                        if (cellValueEvent.getNewValue() != null) {
                            if (multiMatch) {
                                oneCell.setValue(ResManager.loadKDString("存在多个相同维度成员名称，建议使用维度成员编码复制粘贴:%s",
                                        "AbstractTemplateProcessPlugin_32", "epm-emr-formplugin",
                                        cellValueEvent.getNewValue()));
                            } else {
                                oneCell.setValue(ResManager.loadKDString("维度成员不存在:%s",
                                        "AbstractTemplateProcessPlugin_33", "epm-emr-formplugin",
                                        cellValueEvent.getNewValue()));
                            }
                        }
                        spreadContainer.updateCellValue2(Lists.newArrayList(oneCell));
                    }
                } else {
                    // Cells of non-dimension headers are blanked, since they cannot be typed into.
                    oneCell.setValue(null);
                    spreadContainer.updateCellValue2(Lists.newArrayList(oneCell));
                }
            }
        }

    }

    /**
     * Removes the member scope of the relation field in column c of the area, then caches and
     * marks the change.
     */
    private void clearScopeSetting(IDataAreaSetting areaSetting, int c) {
        CellArea cellArea = new CellArea(areaSetting.getAreaRange());
        IHeaderInfo hi = areaSetting.getColHeaders().get(c - cellArea.getC());
        RelationAreaInfo ri = areaSetting.getRelationAreaInfo();
        if (hi != null) {
            ri.getMemberScopes().remove(hi.getNumber());
            cacheSheetManager();
            setDataChanged(true);
        }
    }

    public String getActiveDataArea() {
        return getPageCache().get("activeDataArea");
    }

    public void setActiveDataArea(String area) {
        getPageCache().put("activeDataArea", area);
    }

    /**
     * Returns the first stored area overlapping the active area; in an editing view with no active
     * area, the main spreadsheet's selection is used instead. Returns null when nothing overlaps.
     */
    public IDataAreaSetting getMultiAreaSetting() {
        IDataAreaSetting multiAreaSetting = null;
        String dataArea = getActiveDataArea();
        if (StringUtils.isEmpty(dataArea) && isEditDataArea()) {
            dataArea = getSpreadSelector(getSpreadKey()).getRect();
        }
        List<IDataAreaSetting> iDataAreaSettings = TemplateProcessHelper.getListOverlapAreaRange(dataArea, getSheetManager().getAreaRanges());
        if (CollectionUtils.isNotEmpty(iDataAreaSettings)) {
            multiAreaSetting = iDataAreaSettings.get(0);
        }
        return multiAreaSetting;
    }

    /**
     * All stored areas overlapping the main spreadsheet's current selection.
     */
    public List<IDataAreaSetting> getMultiAreaSettingsBySelect() {
        return TemplateProcessHelper.getListOverlapAreaRange(getSpreadSelector(getSpreadKey()).getRect(), getSheetManager().getAreaRanges());
    }

    @Override
    public String getSpreadKey() {
        return "spreadap";
    }

    /*
     * 之定义行列spreadkey
     */
    public String getColSpreadKey() {
        return "colspreadap";
    }

    public String getRowSpreadKey() {
        return "rowspreadap";
    }

    private ISpreadContainer colSpreadContainer = null;

    /**
     * Header spread containers are created on first use and reused within this instance.
     */
    public ISpreadContainer getColSpreadContainer() {
        if (colSpreadContainer == null) {
            colSpreadContainer = new SpreadContainer(getView(), this.getColSpreadKey());
        }
        return colSpreadContainer;
    }

    private ISpreadContainer rowSpreadContainer = null;

    public ISpreadContainer getRowSpreadContainer() {
        if (rowSpreadContainer == null) {
            rowSpreadContainer = new SpreadContainer(getView(), this.getRowSpreadKey());
        }
        return rowSpreadContainer;
    }

    /**
     * 获取维度列表
     */
    protected List<IDimension> getDimensionList() {
        // Hook for subclasses; returns an empty list here.
        return Collections.EMPTY_LIST;
    }

    /**
     * 更新模板基础信息
     **/
    protected void updateTemplateBaseInfo(Object returndata) {
        // Merges the base info returned by the dialog into the cached base info and marks the data
        // changed.
        if (returndata instanceof String) {
            T returnTemplate = (T) deSerializedBytes((String) returndata);
            T templateBaseInfo = getTemplateBaseInfo();
            templateBaseInfo.putAll(returnTemplate);
            cacheTemplateBaseInfo(templateBaseInfo);
            setDataChanged(true);
        }

    }

    private void selectArea() {
        selectArea(false);
    }

    /**
     * Opens the floating area dialog, or the subclass's business model variant, with the current
     * selection. The dialog page id and the "selectArea" flag let cellClick feed new selections to
     * it, and the buttons stay disabled until its close callback.
     */
    private void selectArea(boolean withBizModel) {
        FormShowParameter formShowParameter = new FormShowParameter();
        if (withBizModel) {
            formShowParameter.setFormId(getSelectAreaModelForm());
        } else {
            formShowParameter.setFormId("epbs_selectarea");
        }
        formShowParameter.setCustomParam("area", getSpreadSelector(getSpreadKey()).getRect());
        formShowParameter.setCustomParam("KEY_MODEL_ID", getModelId());
        formShowParameter.setCustomParam("KEY_BIZDOMAIN_ID", getBizDomainId());
        formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
        CloseCallBack
                closeCallBack =
                new CloseCallBack(this, withBizModel ? "CALLBACK_SELECTAREA_WITHBIZMODEL" : "CALLBACK_SELECTAREA");
        formShowParameter.setCloseCallBack(closeCallBack);
        getPageCache().put("pageId", formShowParameter.getPageId());
        getView().showForm(formShowParameter);
        controlSpreadAndBtn("selectArea", true);
        getPageCache().put("selectArea", "true");
    }

    /**
     * Returns null here; the business model branch of selectArea uses what a subclass returns.
     */
    protected String getSelectAreaModelForm() {
        return null;
    }


    /**
     * Items disabled while an area is being chosen.
     */
    protected static String[] ITEMS_SELECT_AREA =
            {"btn_save", "btn_importstyle", "btn_baseinfo", "btn_dimsetting", "btn_areasetting", "btn_ident_area",
                    "btn_syncspreads", "btn_back", "btn_close", "btn_seqsetting", "btn_del_areasetting", "btn_floatsetting"};

    /**
     * Items shown in the default view.
     */
    protected static String[] ITEMS_VIEW_DEFAULT =
            {"btn_save", "btn_areasetting", "btn_dimsetting", "btn_seqsetting", "btn_del_areasetting", "btn_close"};

    /**
     * Items shown while editing an ordinary area.
     */
    protected static String[] ITEMS_VIEW_EDITAREA = {"btn_areasetting", "btn_syncspreads", "areainfopanel", "btn_back",
            "btn_floatsetting", "btn_del_areasetting", "addrowproplab", "addcolproplab"};

    /**
     * Items shown while editing a relation area, including the field label and business model
     * field.
     */
    protected static String[] ITEMS_VIEW_EDITAREA_REL = {"btn_areasetting", "btn_syncspreads", "areainfopanel",
            "btn_back", "btn_del_areasetting", "addcolfieldlab", "currentbizmodel"};
    /**
     * Items disabled while float ranges are being chosen.
     */
    protected static String[] ITEMS_ON_FLOAT_SETTING =
            {"btn_baseinfo", "btn_areasetting", "btn_del_areasetting", "btn_syncspreads",
                    "areainfopanel", "btn_back", "btn_floatsetting", "btn_close", "addrowdimlab",
                    "addcoldimlab", "addrowproplab", "addcolproplab"};


    /**
     * 获取界面显示的item
     */
    protected String[] getToolBarItems(String type) {
        // Maps a view or mode name to its item set; unknown names give null.
        String[] toolBarItems = null;
        switch (type) {
            case "selectArea":
                toolBarItems = ITEMS_SELECT_AREA;
                break;
            case "VIEW_DEFAULT":
                toolBarItems = ITEMS_VIEW_DEFAULT;
                break;
            case "VIEW_EDITAREA":
                toolBarItems = ITEMS_VIEW_EDITAREA;
                break;
            case "VIEW_EDITAREA_REL":
                toolBarItems = ITEMS_VIEW_EDITAREA_REL;
                break;
            case "onFloatSetting":
                toolBarItems = ITEMS_ON_FLOAT_SETTING;
                break;
            default:
                break;
        }
        return toolBarItems;

    }

    /**
     * Pushes a newly selected range into the area dialog's "area" field.
     */
    private void selectArea(SpreadSelector selector) {
        IFormView childFormView = getChildFormView(getPageCache().get("pageId"));
        if (selector != null && childFormView != null) {
            childFormView.getModel().setValue("area", selector.getRect());
            getView().sendFormAction(childFormView);
        }
    }

    /**
     * Turns a header-spread selection into the float range sent to the float dialog. For row
     * floats the selection's rows are kept and the columns lie just left of the data area, minus
     * the header count and the cached float offset: an area at column 5 with 2 row headers and
     * offset 0 gives columns 3 to 4. The range goes to row "floatRangeIndex" of the dialog; any
     * exception, including a bad cached number, is ignored.
     */
    private void selectFloatRange(SpreadSelector selector) {
        String onFloatSetting = getOnFloatSetting();
        IFormView childFormView = null;
        if (selector != null && StringUtils.isNotEmpty(onFloatSetting) && (childFormView = getChildFormView(getPageCache().get("pageId"))) != null) {
            // 当前选择的spread
            SpreadSelector spreadSelector = getSpreadSelector();
            // 判断，当前是否是spread的选择，以及是否又选择该行或列
            boolean isRow = String.valueOf(FloatTypeEnum.ROW.getVal()).equals(onFloatSetting) && getRowSpreadKey().equals(spreadSelector.getSource());
            boolean isCol = String.valueOf(FloatTypeEnum.COL.getVal()).equals(onFloatSetting) && getColSpreadKey().equals(spreadSelector.getSource());
            if ((isRow || isCol) && childFormView != null) {
                // 成员行列索引，也就是位于表单第几个浮动组合
                String index = getPageCache().get("floatRangeIndex");
                // 需要和左右标题的间隔
                String floatoffsetStr = getPageCache().get("floatOffset");
                if (index != null) {
                    try {
                        IDataAreaSetting multiAreaSetting = getMultiAreaSetting();
                        if (multiAreaSetting != null) {
                            CellArea cellArea = new CellArea(multiAreaSetting.getAreaRange());
                            int floatOffset = floatoffsetStr == null ? 0 : Integer.parseInt(floatoffsetStr);
                            if (isRow) {
                                cellArea.setR(selector.getStartRow());
                                // 保持个数不变
                                cellArea.setRc(selector.getEndRow() - selector.getStartRow() + 1);
                                // 左侧行尾 =  数据左边 - 左侧行个数
                                cellArea.setC(cellArea.getC() - multiAreaSetting.getRowHeaders().size() - floatOffset);
                                cellArea.setCc(multiAreaSetting.getRowHeaders().size());
                            } else {
                                cellArea.setC(selector.getStartCol());
                                // 保持个数不变
                                cellArea.setCc(selector.getEndCol() - selector.getStartCol() + 1);
                                // 顶部 =  数据顶部 - 顶部行个数
                                cellArea.setR(cellArea.getR() - multiAreaSetting.getColHeaders().size() - floatOffset);
                                cellArea.setRc(multiAreaSetting.getColHeaders().size());
                            }
                            getSpreadContainer().setSelections(cellArea);
                            childFormView.getModel().setValue("floatrange", cellArea.toString(), Integer.parseInt(index));
                            getView().sendFormAction(childFormView);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
    }


    /**
     * Finds an open child view by page id through the main view; null when either is missing.
     */
    private IFormView getChildFormView(String pageId) {
        IFormView childFormView = null;
        if (StringUtils.isNotEmpty(pageId)) {
            IFormView mainPageView = getView().getMainView();
            if (mainPageView != null) {
                childFormView = mainPageView.getView(pageId);
            }
        }
        return childFormView;
    }

    /**
     * Receives messages from child dialogs. During float setting the dialog's range is applied as
     * if selected; otherwise the typed area must be non-empty, contain ":" and pass range
     * validation, and the "verifyArea" flag records the outcome for closedCallBack.
     */
    @Override
    public boolean communicateMsg() {
        if (isOnFloatSetting()) {
            String floatRange = (String) getFormCustomParam("floatrange");
            if (StringUtils.isNotEmpty(floatRange)) {
                RangeModel range = new RangeModel(floatRange);
                selectFloatRange(new SpreadSelector(range.getY_start(),
                        range.getX_start(), range.getY_end(), range.getX_end()));
            }
        } else {
            String area = (String) getFormCustomParam("area");
            String msg = "";
            if (StringUtils.isEmpty(area)) {
                msg = ResManager.loadKDString("区域不能为空。", "AbstractTemplateProcessPlugin_34", "epm-emr-formplugin");
            } else if (area.indexOf(':') == -1) {
                msg = ResManager.loadKDString("请输入正确的单元格范围。", "AbstractTemplateProcessPlugin_35", "epm-emr-formplugin");
            } else {
                msg = ExcelUtils.validateRange(area);
            }
            if (StringUtils.isNotEmpty(msg)) {
                getView().showTipNotification(msg);
                getPageCache().put("verifyArea", "false");
                return false;
            } else {
                getPageCache().put("verifyArea", "true");
                setActiveDataArea(area);
            }
        }
        return true;
    }


    /**
     * 值变更事件
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Switching the area combo clears panel caches, makes the new area active, and requests
        // the JSON when an area was shown before; "switchArea" makes showAreaSetting request it
        // once more. Panel controls store the chosen member, with its view when the entity has
        // one, and rebuild the area.
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        Object oldValue = e.getChangeSet()[0].getOldValue();
        Object newValue = e.getChangeSet()[0].getNewValue();
        if ("dataareas".equals(key)) {
            clearDimsPanelCache();
            // 数据区域发生变化，记录当前数据区域
            setActiveDataArea((String) newValue);
            if (oldValue != null) {
                //如果 原数据区域不为空，切换数据区域时，将旧的区域刷新出来
                getSpreadContainer().getSpreadJson("showAreaSetting");
            }
            getPageCache().put("switchArea", "true");
        } else if (checkControlKey(key)) {
            if (newValue instanceof DynamicObject) {
                DynamicObject value = (DynamicObject) newValue;
                Long viewId = value.getDataEntityType().getProperties().containsKey("view_id") ? value.getLong("view_id") : null;
                Map<String, String> map = getDynamicPageHelper().getDimMemberMessageMap(value.getLong("id"), value.getString("number"), value.getString("name"), RangeEnum.ONLY.getIndex(), QuoteTypeEnum.MEMBER.getValue(), viewId,
                        ObjectConvertUtils.getParentNum(value.getString("longnumber")));
                getDynamicPageHelper().putDimMemberValue(key, map);
                syncSettingFromPanel();
            } else if (newValue == null) {
                // Clearing a panel control removes its member value but does not rebuild the area.
                getDynamicPageHelper().putDimMemberValue(key, null);
            }
        }
    }


    /**
     * Shortcut target that shows the cached template model JSON followed by the sheet manager JSON
     * in a text dialog.
     */
    public void templateDataSave() {
        StringBuilder data = new StringBuilder(getPageCache().get("MULTISHEET_TEMPLATE_MODEL"));
        data.append(TemplateModelJSONUtil.toJsonSheetManager(getSheetManager()));
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("epbs_textmsg");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("msg", data.toString());
        getView().showForm(formShowParameter);
    }

    /**
     * Closing with unsaved changes is cancelled and replaced by a confirmation, unless "isClose"
     * is already set.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        if (getPageCache().get("isClose") == null && isDataChanged()) {
            this.getView().showConfirm(ResManager.loadKDString("模板内容改变且未保存，是否退出？",
                    "AbstractTemplateProcessPlugin_36", "epm-emr-formplugin"), MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener("isClose"));
            e.setCancel(true);
        }
    }


    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        switch (callBackId) {

            case "isClose":
                // 确认关闭
                if (messageBoxClosedEvent.getResult().equals(MessageBoxResult.Yes)) {
                	// The flag stops beforeClosed from asking again when close runs.
                	getPageCache().put("isClose", "true");
                    getView().close();
                }
                break;
            case "btn_del_areasetting":
                if (MessageBoxResult.Yes == messageBoxClosedEvent.getResult()) {
                    deleteAreaSetting();
                    getView().showSuccessNotification(
                            ResManager.loadKDString("删除成功。", "AbstractTemplateListPlugin_11", "epm-emr-formplugin"));
                    // 操作处理完毕，标记数据发生变化
                    this.setDataChanged(true);
                }
                break;
            case "drop_to_areaviewpanel":
                if (MessageBoxResult.Yes == messageBoxClosedEvent.getResult()) {
                	// The confirmed drop is replayed from the cached drag arguments with
                	// confirmation switched off.
                	dropConfirm = true;
                    dealElementDrop(getPageCache().get("dropEventArgs"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 区域设置删除
     */
    public void deleteAreaSetting() {
        // Removes the active area in an editing view, or every area under the selection in the
        // default view, matching by range. The old spread is cached first for the mark redraw;
        // afterwards the first remaining area becomes active, or the page returns to the default
        // view.
        List<IDataAreaSetting> areaSettings = getSheetManager().getAreaRanges();
        boolean isEditDataArea = isEditDataArea();
        List<IDataAreaSetting> removes = new ArrayList<>(16);
        if (isEditDataArea) {
            IDataAreaSetting multiArea = getMultiAreaSetting();
            if (multiArea != null) {
                removes.add(multiArea);
            }
        } else {
            removes.addAll(getMultiAreaSettingsBySelect());
        }
        String nextArea = "";
        if (CollectionUtils.isNotEmpty(removes)) {
        	MarkSpecialCellHelper.cacheOldSpread(getPageCache(), getSheetManager());
            areaSettings.removeIf(f -> removes.stream().anyMatch(m -> m.getAreaRange().equals(f.getAreaRange())));
            cacheSheetManager();
            getTemplateModel().setSheetManager(getSheetManager());
            cacheTemplateModel();
            // 修改区域设置下拉框值
            if (isEditDataArea && CollectionUtils.isNotEmpty(areaSettings)) {
                nextArea = areaSettings.get(0).getAreaRange();
            }
        }
        if (isEditDataArea) {
            if (StringUtils.isNotEmpty(nextArea)) {
                loadDataAreaComboItems(areaSettings, nextArea, true);
                setActiveDataArea(nextArea);
                getSpreadContainer().getSpreadJson("showAreaSetting");
            } else {// 切换到默认视图
                switchView("VIEW_DEFAULT");
            }
        }
        MarkSpecialCellHelper.drawMarkPoint(getPageCache(), getView(), getSheetManager(), getSpreadKey(), true, true);
    }
    
    /**
     * Missing flag counts as unchanged.
     */
    protected boolean isDataChanged() {
    	String ischanged = getPageCache().get("isdatachanged");
    	return ischanged == null ? false : Boolean.parseBoolean(ischanged);
    }
    
    protected void setDataChanged(boolean dataChanged) {
    	getPageCache().put("isdatachanged",  String.valueOf(dataChanged));
    }
    
    /**
     * Dynamic panel keys contain "!" and do not end with "_id": "abc!def" passes, while
     * "abc!def_id" and "abcdef" do not.
     */
    protected boolean checkControlKey(String controlKey) {
		if (StringUtils.isEmpty(controlKey) || controlKey.endsWith("_id")
				|| !controlKey.contains("!")) {
			return false;
		}
		return true;
	}

    /**
     * Builds the dimension panels once per instance. With isInit true the points are rebuilt from
     * the cached sign lists; with false the stored points are reused. Relation areas get only the
     * column panel.
     */
    protected void initDimsPanel(boolean isInit) {
        if (hasInitDimsPanel) {
            return;
        }
        Page page = new Page();
        page.setChangeable(true);
        if (isInit) {
            this.getDynamicPageHelper().cleanAllPoint();
        }

        if (this.isRelation()) {
            addArea(isInit ? getRelationEntry() : null, page, "coldimpanel");
        } else {
            addArea(isInit ? getRowColEntry(false) : null, page, "coldimpanel");
            addArea(isInit ? getRowColEntry(true) : null, page, "rowdimpanel");
            addArea(isInit ? getViewEntry() : null, page, "areaviewpanel");
        }

        commomAction(page);
        hasInitDimsPanel = true;
    }

    /**
     * Gets a panel's items either from stored points filtered by panel or by turning each sign
     * into a dimension, property or field map; viewpoint items also carry the chosen member id,
     * and fresh maps are cached as the new points.
     */
    protected void addArea(List<String> dimNumbers, Page page, String panelSign) {
        List<Map<String, String>> list;
        if (dimNumbers == null) {
            list = this.getDynamicPageHelper().getAllPoint().stream().filter(e -> panelSign.equals(e.get("panel")))
				.collect(Collectors.toList());
        } else {
            list = dimNumbers.stream().map(e -> {
                Map<String, String> map;
                QuoteTypeEnum signType = this.getSignType(e);
                if (signType == QuoteTypeEnum.MEMBER) {
                    map = this.getDimItemMap(panelSign, e);
                } else if (signType == QuoteTypeEnum.PROPERTY) {
                    map = this.getPropertyItemMap(panelSign, e);
                } else {
                    map = this.getFieldItemMap(panelSign, e);
                }
                if ("areaviewpanel".equals(panelSign)) {
                    Map<String, String> viewValue = this.getDynamicPageHelper().getDimMemberValueMap(map.get("sign"));
                    if (MapUtils.isNotEmpty(viewValue)) {
                        map.put("value", viewValue.get("id"));
                    }
                }
                return map;
            }).collect(Collectors.toList());
            // gc数据缓存
            this.getDynamicPageHelper().cacheAllPoint(list);
        }
        this.addArea(page, list, panelSign);
    }

    /**
     * Viewpoint items become editable fields; row and column items become locked text labels.
     * Label width is 12 px per name character plus 40, so a 4-character name is 88 px and a
     * missing name 50 px; dimensions are bold on white while properties are plain.
     */
    @Override
    public Element addAreaElement(Area area, Map<String, String> map, String panelSign) {
        String name = map.get("name");
        String elementSign = map.get("sign");
        String entityNumber = map.get("entity");
        Element element = null;
        switch (panelSign) {
            case "areaviewpanel":
            	 // 添加属性值下拉框
                element = this.getDynamicElememt(name, elementSign, entityNumber,
                        BaseEditElement.class);
                element.setCustomStyle(ap -> {
                    defaultStyle(ap);
                    ((EntryFieldAp) ap).setFieldStyle(2);
                    ap.setHeight(new LocaleString("30px"));// 整体
                    ap.setWidth(new LocaleString("92%"));
                    this.getDynamicPageHelper().setStyleZero(ap);
                    ap.getStyle().getMargin().setLeft("10px");// 整体
                    ap.getStyle().getMargin().setTop("5px");
                });
                break;
            case "rowdimpanel":
            case "coldimpanel":
                element = this.getDynamicElememt(name, elementSign, entityNumber, TextEditElement.class);
                ((TextEditElement) element).setFieldStyle(2);
                ((TextEditElement) element).setEditStyle(0);
                element.setLock("new,edit");
                element.setCustomStyle(ap -> {
                    defaultStyle(ap);
                    ((FieldAp) ap).setShowTitle(false);
                    ap.setTextAlign("center");
                    ap.setWidth(new LocaleString(
                            (name != null ? (name.length() * 12 + 40)
                                    : 50) + "px"));
                    ap.setHeight(new LocaleString("30px"));// 整体
                    this.getDynamicPageHelper().setStyleZero(ap);
                    ap.getStyle().getMargin().setTop("5px");
                    if (!isProperty(elementSign)) {
                        ap.setFontWeight("bold");
                        ((FieldAp) ap).setFieldBackColor("#ffffff");
                    }
                });
                break;

            default:
                break;
        }
        if (element != null) {
            area.addElement(element);
        }
        return element;
    }

    /**
     * Row and column labels show the item name; viewpoint fields show the chosen member id when
     * one is stored.
     */
    @Override
    public Object initElementValue(Map<String, String> map) {
        String panelSign = map.get("panel");
        Object value = map.get("value");
        if ("rowdimpanel".equals(panelSign) || "coldimpanel".equals(panelSign)) {
        	value = map.get("name");
            // title
        }
        if ("areaviewpanel".equals(panelSign)) {
            Map<String, String> memberMap = this.getDynamicPageHelper().getDimMemberValueMap(map.get("sign"));
            if (MapUtils.isNotEmpty(memberMap)) {
                value = IDUtils.toLong(memberMap.get("id"));
            }
        }
        return value;
    }

    protected boolean isProperty(String sign) {
        return QuoteTypeEnum.PROPERTY == this.getSignType(sign);
    }

	/**
	 * A sign with exactly one "!" is typed by the text after it; other signs are resolved by the
	 * helper, and an empty sign gives null.
	 */
	protected QuoteTypeEnum getSignType(String sign) {
		if (StringUtils.isNotEmpty(sign)) {
			String[] p = sign.split("!");
			if (p.length == 2) {
				return QuoteTypeEnum.getByValule(p[1]);
			}
			return this.getDynamicPageHelper().getSignType(sign);
		}
		return null;
	}

    /**
     * Processes a drop: arguments are decoded to target and source, unknown sources are ignored,
     * and the arguments are cached for replay. If beforeElementDrop allows it, points are moved,
     * the panels rebuilt and the area synced; special marks are redrawn either way.
     */
    protected void dealElementDrop(String eventArgs) {
        if (StringUtils.isEmpty(eventArgs)) {
            return;
        }
        String[] msg = DragUtil.translateMessage(eventArgs);
		String target = msg[0]; // 目标
		String source = msg[1]; // 当前拖动
		if (!checkControlKey(source) || getControl(source) == null) {
            return;
        }
        getPageCache().put("dropEventArgs", eventArgs);
		if (this.beforeElementDrop(target, source)) {
            // 获取所有的点信息
            List<Map<String, String>> mapList = this.getDynamicPageHelper().getAllPoint();
			elementDrop(source, target, mapList);
            // 更新gc数据
            this.getDynamicPageHelper().updateAllPoint(mapList);
			// 删除控件，重新添加
			initDimsPanel(false);
            getModel().setDataChanged(true);
            // 重绘界面
			this.afterElementDrop(target, source);
		}
        // 刷新一下预设坑位
        MarkSpecialCellHelper.drawMarkPoint(getPageCache(), getView(), getSheetManager(), getSpreadKey(), true, true);
	}

    /**
     * Loads the combo with the active range plus every other area, sorted by start row and then
     * start column, when flag is true; the combo value is set to the range in every case.
     */
    protected void loadDataAreaComboItems(List<IDataAreaSetting> existingAreas, String areaRange, boolean flag) {
        if (flag) {
            ComboEdit comboEdit = (ComboEdit) this.getControl("dataareas");
            List<ComboItem> items = new ArrayList<>(16);
            items.add(new ComboItem(new LocaleString(areaRange), areaRange));
            if (CollectionUtils.isNotEmpty(existingAreas)) {
                existingAreas.forEach(m -> {
                    if (!m.getAreaRange().equals(areaRange)) {
                        items.add(new ComboItem(new LocaleString(m.getAreaRange()), m.getAreaRange()));
                    }
                });
            }
            Comparator<ComboItem> firstComparator = Comparator.comparingInt(c -> new RangeModel(c.getValue()).getY_start());
            Comparator<ComboItem> thanComparator = Comparator.comparingInt(c -> new RangeModel(c.getValue()).getX_start());
            items.sort(firstComparator.thenComparing(thanComparator));
            comboEdit.setComboItems(items);
        }
        this.getModel().setValue("dataareas", areaRange);
    }

	/**
	 * Refuses drops outside the allowed panels, properties leaving their panel, and cross-panel
	 * moves in floating areas. A move leaving one dimension on a row or column axis is refused
	 * unless the target also has one, in which case the two are swapped. Moving a dimension with
	 * members into viewpoints first asks for confirmation.
	 */
	protected boolean beforeElementDrop(String target, String source) {
		String targetPanel = this.getDynamicPageHelper().getPanelForEventArgs(target);
		String sourcePanel = this.getDynamicPageHelper().getPanelForEventArgs(source);
        if (!DropPanel.contains(targetPanel) || !DropPanel.contains(sourcePanel)) {
            throw new KDBizException(ResManager.loadKDString("该区域不允许拖拽。",
                    "AbstractTemplateProcessPlugin_37", "epm-emr-formplugin", new Object[] {}));
        }
		if (this.isProperty(source) && !Objects.equals(sourcePanel, targetPanel)) {
            throw new KDBizException(ResManager.loadKDString("属性控件不允许拖动到其他面板。",
                    "AbstractTemplateProcessPlugin_38", "epm-emr-formplugin", new Object[] {}));
        }
		if (!Objects.equals(sourcePanel, targetPanel) && (CollectionUtils.isNotEmpty(this.getMultiAreaSetting().getFloatInfos()) || this.isOnFloatSetting())) {
            throw new KDBizException(ResManager.loadKDString("当前区域已设置浮动，不允许拖动到其他面板。",
                    "AbstractTemplateProcessPlugin_39", "epm-emr-formplugin", new Object[] {}));
        }
        if (!Objects.equals(sourcePanel, targetPanel)
                && ("rowdimpanel".equals(sourcePanel) || "coldimpanel".equals(sourcePanel))) {
            List<Map<String, String>> allPoint = this.getDynamicPageHelper().getAllPoint();
            long sourceDimCount = this.getDynamicPageHelper().getAllPoint(allPoint, sourcePanel).stream()
                    .filter(e -> !this.isProperty(e.get("sign"))).count();
            long targetDimCount = this.getDynamicPageHelper().getAllPoint(allPoint, targetPanel).stream()
                    .filter(e -> !this.isProperty(e.get("sign"))).count();
            if (sourceDimCount == 1 && targetDimCount == 1 && !"areaviewpanel".equals(targetPanel)) {
                this.exchangeElement = true;
            } else if (sourceDimCount == 1) {
                throw new KDBizException(ResManager.loadKDString("行维和列维至少需要有一个维度。",
                        "AbstractTemplateProcessPlugin_40", "epm-emr-formplugin", new Object[] {}));
            }
        }
        // 行列维拖动到区域隐藏：原始有设置成员的行列维才触发确认提示
        if (!dropConfirm && !Objects.equals(sourcePanel, targetPanel)
                && ("rowdimpanel".equals(sourcePanel) || "coldimpanel".equals(sourcePanel))
                && "areaviewpanel".equals(targetPanel)) {
            List<IHeaderInfo> headerInfos = "rowdimpanel".equals(sourcePanel)
                    ? this.getMultiAreaSetting().getRowHeaders()
				: this.getMultiAreaSetting().getColHeaders();
			Map<String, String> dimMap = this.getDynamicPageHelper().getPointBySign(source);
            IHeaderInfo headerInfo = headerInfos.stream()
                    .filter(e -> Objects.equals(e.getNumber(), dimMap.get("number"))).findFirst().orElseGet(() -> null);
            if (null != headerInfo && CollectionUtils.isNotEmpty(headerInfo.getHeaderObjects().stream()
                    .filter(e -> null != e && StringUtils.isNotEmpty(e.getNumber())).collect(Collectors.toList()))) {
                String msg = ResManager.loadKDString("行列维度调整到区域隐藏，对应维度设置的成员将自动清除，确定要执行调整吗？",
                        "AbstractTemplateProcessPlugin_41", "epm-emr-formplugin", new Object[] {});
                this.getView().showConfirm(msg, MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener("drop_to_areaviewpanel", this));
                return false;
			}
		}
        return true;
	}

    /**
     * Moves the element among the points and returns its new sign. Target signs are captured
     * before the move so a swap can send them back to the source panel. Properties follow their
     * dimension to another axis but are dropped, with their cached selections, when it moves to
     * viewpoints. Finally the panel sign lists are written to the cache.
     */
    protected String elementDrop(String source, String target, List<Map<String, String>> mapList) {
		String targetPanel = this.getDynamicPageHelper().getPanelForEventArgs(target); // 目标
		String sourcePanel = this.getDynamicPageHelper().getPanelForEventArgs(source); // 当前拖动
        List<String> targetAllSigns = this.getDynamicPageHelper().getAllPoint(mapList, targetPanel).stream()
                .map(e -> e.get("sign")).collect(Collectors.toList());
		// sign 替换相应的值
		String elementSign = this.getDynamicPageHelper().elementDrop(source, target, mapList, this);
        if (!Objects.equals(sourcePanel, targetPanel)) {
            List<String> sorlist = mapList.stream().filter(e -> sourcePanel.equals(e.get("panel")))
                    .map(this::convertSign).collect(Collectors.toList());
            if ("areaviewpanel".equals(targetPanel)) {
                // 移除成员后，属性带不过来
                List<String> delProperty = clearPropertyByHasPropertyDimDrop(source, sorlist);
                mapList.removeIf(e -> sourcePanel.equals(e.get("panel")) && delProperty.contains(this.convertSign(e)));
            } else {
                // 移除成员后，属性带不过去
				List<String> delProperty = this.getPropertyByHasPropertyDimDrop(source, sorlist);
                // 被替换的元素，需要将对应带的属性取出来，单独清理
				delProperty.forEach(
						e -> this.getDynamicPageHelper().elementDrop(this.reverseConvertSign(sourcePanel, e), target, mapList, this));
                if (this.exchangeElement) {
					targetAllSigns.forEach(
							e -> this.getDynamicPageHelper().elementDrop(e, sourcePanel, mapList, this));
                }
            }
		}

        List<String> collist = mapList.stream().filter(e -> "coldimpanel".equals(e.get("panel")))
                .map(this::convertSign).collect(Collectors.toList());
        List<String> rowlist = mapList.stream().filter(e -> "rowdimpanel".equals(e.get("panel")))
                .map(this::convertSign).collect(Collectors.toList());
        List<String> viewlist = mapList.stream().filter(e -> "areaviewpanel".equals(e.get("panel")))
                .map(this::convertSign).collect(Collectors.toList());
        this.getPageCache().put("col", SerializationUtils.toJsonString(collist));
        this.getPageCache().put("row", SerializationUtils.toJsonString(rowlist));
        this.getPageCache().put("view", SerializationUtils.toJsonString(viewlist));

        return elementSign;
	}

	/**
	 * Sets the repaint flag before syncing so the rebuilt area is drawn.
	 */
	protected void afterElementDrop(String target, String source) {
        // 更新gc缓存
        this.needRepaint();
        // 更新模型+gc缓存
        this.syncSettingFromPanel();
    }

    protected String getAreaCacheKey() {
        return "CacheDimPropertySelected_" + this.getActiveDataArea();
    }

    protected String getAreaCacheKey(String area) {
        return "CacheDimPropertySelected_" + area;
    }

    /**
     * Dimensions of the template's layout, in the order of the cached dimension list; null when no
     * layout is set.
     */
    protected List<IDimension> getRankDim() {
        if (CollectionUtils.isEmpty(getTemplateModel().getRowcolDims())) {
            return null;
        }
        List<String> dimNumbers = getTemplateModel().getRowcolDims();
        return getAllDimsCache().stream().filter(e -> dimNumbers.contains(e.getNumber())).collect(Collectors.toList());
    }

    private RelationModelBean relationModelBean = null;

    /**
     * After the first fetch this returns the same bean whatever id is passed; it is fetched only
     * for relation areas.
     */
    protected RelationModelBean getRelationModelBean(Long relaModelId) {
        if (relationModelBean == null && this.isRelation()) {
            relationModelBean = getTemplateMemberService().getRelationModel(relaModelId);
        }
        return relationModelBean;
    }

    private Map<String, FieldBean> relaFieldMap = null;

    /**
     * Fields of the current relation model by number, or an empty map when none applies; cached
     * for this instance.
     */
    protected Map<String, FieldBean> getRelaFieldMap() {
        if (relaFieldMap == null) {
            RelationModelBean bean = this.getRelationModelBean(this.getCurrentBizModelId());
            relaFieldMap = null != bean ? bean.getFieldBeanMap() : Maps.newHashMap();
        }
        return relaFieldMap;
    }

    /**
     * Returns the row or column sign list, building it when not cached. Without an active area all
     * layout dimensions but the last are used; with one, its Dimension and Property headers, or
     * its dimension list when there are no headers. Name and number maps are cached together with
     * it.
     */
    protected List<String> getRowColEntry(boolean isRow) {
        String rowColKey = isRow ? "row" : "col";
		if (getPageCache().get(rowColKey) == null) {
			List<String> list = new ArrayList<>();
			IDataAreaSetting ae = this.getMultiAreaSetting();
            List<IDimension> rank = getRankDim();
            if (ae == null) {
                rank.remove(rank.size() - 1);// 最后一个维度为viewdim
                rank.forEach(e -> setDimInfoMapCache(e, list));
			} else {
				List<IHeaderInfo> rowColHeaders = isRow ? ae.getRowHeaders() : ae.getColHeaders();
				if (CollectionUtils.isNotEmpty(rowColHeaders)) {
					for (IHeaderInfo headerInfo : rowColHeaders) {
						if ("Dimension".equals(headerInfo.getType())) {
							setDimInfoMapCache(getDimByNumber(headerInfo.getNumber()), list);
						} else if ("Property".equals(headerInfo.getType())) {
							setDimInfoMapCache(getPropertyByNumber(headerInfo.getNumber()), list);
						}
					}
				} else {
					List<String> dims = isRow ? ae.getRowdims() : ae.getColdims();
					dims.forEach(e -> setDimInfoMapCache(getDimByNumber(e), list));
				}
			}
			getPageCache().put(rowColKey, SerializationUtils.toJsonString(list));
            getPageCache().put("map", SerializationUtils.toJsonString(getNameMap()));
            getPageCache().put("cache_all_number", SerializationUtils.toJsonString(getNumberMap()));
        }
		return SerializationUtils.fromJsonString(getPageCache().get(rowColKey), List.class);
    }



    /**
     * Returns the viewpoint sign list, building it from the active area's viewpoint entries and
     * storing each chosen member as its panel value. An area without viewpoints returns an empty
     * list without caching it.
     */
    protected List<String> getViewEntry(){
        if(this.getPageCache().get("view")==null){
            List<String> list = Lists.newArrayList();
            IDataAreaSetting ae = getMultiAreaSetting();
            if (null == ae || ae.getAreaViewpointmembentry() == null || ae.getAreaViewpointmembentry().isEmpty())
                return  new ArrayList<>(16);
            for (IViewPointDimensionEntry viewPointDimensionEntry: ae.getAreaViewpointmembentry()){
                IDimension dimension = getDimByNumber(viewPointDimensionEntry.getDimension().getNumber());
                if (dimension == null){
                    continue;
                }
                String cacheKey = setDimInfoMapCache(dimension, list);
                if (viewPointDimensionEntry.getMember() != null){
                    IBaseEntry member = getTemplateMemberService().getMemberEntry(
                            QuoteTypeEnum.MEMBER,
                            dimension.getNumber(),
                            viewPointDimensionEntry.getMember().getNumber(),
                            viewPointDimensionEntry.getMember().getViewNumber()
                    );
                    if (null != member){
                        Long viewId = member instanceof IDimensionMember ? ((IDimensionMember) member).getViewId() : null;
                        getDynamicPageHelper().putDimMemberValue(reverseConvertSign("areaviewpanel",cacheKey), getDynamicPageHelper().getDimMemberMessageMap(
                                member.getId(),
                                member.getNumber(),
                                member.getName(),
                                RangeEnum.ONLY.getIndex(),
                                viewPointDimensionEntry.getMember().getType(),
                                viewId,
                                null
                        ));
                    }
                }
            }
            this.getPageCache().put("view",SerializationUtils.toJsonString(list));
            this.getPageCache().put("map",SerializationUtils.toJsonString(getNameMap()));
            this.getPageCache().put("cache_all_number",SerializationUtils.toJsonString(getNumberMap()));
            return list;
        }
        return SerializationUtils.fromJsonString(this.getPageCache().get("view"), List.class);
    }

    /**
     * Relation column list; it shares the "col" cache key with getRowColEntry, so
     * clearDimsPanelCache clears both. Without an area all fields but the last are used; with one,
     * its RelField headers or its dimension list.
     */
    protected List<String> getRelationEntry(){
        String cacheKey = "col";
        if(this.getPageCache().get(cacheKey)==null){
            List<String> list = new ArrayList<>();
            IDataAreaSetting ae = getMultiAreaSetting();
            if (ae == null){
                List<FieldBean> rank =
                        getRelaFieldMap().entrySet().stream().map(e-> e.getValue()).collect(Collectors.toList());
                rank.remove(rank.size()-1);
                rank.forEach(e-> setDimInfoMapCache(e, list));
            } else {
                List<IHeaderInfo> rowColHeaders = ae.getColHeaders();
                if (CollectionUtils.isNotEmpty(rowColHeaders)){
                    for(IHeaderInfo headerInfo : rowColHeaders){
                        if ("RelField".equals(headerInfo.getType())){
                            setDimInfoMapCache(getRelaFieldMap().get(headerInfo.getNumber()), list);
                        } else if ("Property".equals(headerInfo.getType())){
                        }
                    }
                } else {
                    List<String> dims = ae.getColdims();
                    dims.forEach(e-> setDimInfoMapCache(getDimByNumber(e), list));
                }
            }
            this.getPageCache().put(cacheKey,SerializationUtils.toJsonString(list));
            this.getPageCache().put("map",SerializationUtils.toJsonString(getNameMap()));
            this.getPageCache().put("cache_all_number",SerializationUtils.toJsonString(getNumberMap()));
        }
        return SerializationUtils.fromJsonString(this.getPageCache().get(cacheKey), List.class);
    }

    /**
     * Maps each relation column sign back to its field number.
     */
    protected List<String> getRelationEntryNumbers() {
        List<String> entries = getRelationEntry();
        Map<String,String> numberMap = getNumberMap();
        return entries.stream().map(e-> numberMap.get(e)).collect(Collectors.toList());
    }


    /**
     * Builds a panel sign; number "Account" with no type gives "epm_account!" plus the MEMBER
     * value.
     */
    protected String getItemCacheKey(String number, QuoteTypeEnum type) {
        number = null != number ? number.toLowerCase() : null;
        type = null != type ? type : QuoteTypeEnum.MEMBER;
        return "epm_" + number + "!" + type.getValue();
    }

    /**
     * Adds an entry's sign to the list and records its name and number; null adds nothing and
     * returns null, and an unknown type adds "" with empty name and number.
     */
    protected String setDimInfoMapCache(Object entry, List<String> list) {
        if(null == entry){
            return null;
        }
        String cacheKey = "";
        String number = "";
        String name = "";
        if (entry instanceof IDimension){
            cacheKey = getItemCacheKey(((IDimension) entry).getNumber(), QuoteTypeEnum.MEMBER);
            number = ((IBaseEntry) entry).getNumber();
            name = ((IBaseEntry) entry).getName();
        } else if (entry instanceof PropertyEntry) {
            cacheKey = getPropertySign((PropertyEntry) entry);
            number = ((IBaseEntry) entry).getNumber();
            name = ((IBaseEntry) entry).getName();
        } else if (entry instanceof FieldBean) {
            cacheKey = getItemCacheKey(((FieldBean) entry).getNumber(), QuoteTypeEnum.FIELD);
            number = ((FieldBean) entry).getNumber();
            Object nameObj = ((FieldBean) entry).getName();
            if (nameObj instanceof String) {
                name = (String)nameObj;
            }
        }
        list.add(cacheKey);
        this.getNameMap().put(cacheKey,name);
        this.getNumberMap().put(cacheKey,number);
        return cacheKey;
    }

    /**
     * A missing map is created empty and stored at once.
     */
    private Map<String,String> getCacheMap(String cacheKey){
        Map<String,String> map = null;
        String seria = this.getPageCache().get(cacheKey);
        if(StringUtils.isEmpty(seria)){
            map = new HashMap<>(16);
            getPageCache().put(cacheKey,SerializationUtils.toJsonString(map));
        }else{
            map = SerializationUtils.fromJsonString(seria, Map.class);
        }
        return map;
    }

    private Map<String, String> nameMap = null;

    /**
     * Loaded once per instance; callers re-serialize it to the cache after changes.
     */
    protected Map<String,String> getNameMap(){
        if(nameMap == null){
            nameMap = getCacheMap("map");
        }
        return nameMap;
    }

    private Map<String, String> numberMap = null;

    protected Map<String,String> getNumberMap(){
        if(numberMap == null){
            numberMap =  getCacheMap("cache_all_number");
        }
        return numberMap;
    }

    /**
     * Turns a panel point into a panel-independent sign; properties use their referenced
     * dimension, or "" when the property is unknown.
     */
    protected String convertSign(Map<String, String> map) {
        QuoteTypeEnum type = getDynamicPageHelper().getSignType(map.get("sign"));
        if (type == QuoteTypeEnum.PROPERTY){
            PropertyEntry prop = getPropertyByNumber(map.get("number"));
            String refNumber = null != prop ? prop.getRefDimNumber() : "";
            return getPropertySign(map.get("number"), refNumber);
        }
        return getItemCacheKey(map.get("number"), type);
    }

    /**
     * Turns a panel-independent sign into the sign used in a given panel, through the matching
     * item map.
     */
    protected String reverseConvertSign(String panelSign, String sign){
        String convertSign = null;
        QuoteTypeEnum type = getSignType(sign);
        switch (type){
            case PROPERTY:
                convertSign = getPropertyItemMap(panelSign, sign).get("sign");
                break;
            case MEMBER:
                convertSign = getDimItemMap(panelSign, sign).get("sign");
                break;
            case FIELD:
                convertSign = getFieldItemMap(panelSign, sign).get("sign");
                break;
        }
        return  convertSign;
    }

    protected String getPropertySign(String propertyNumber, String dimNumber){
        PropertyEntry property = new PropertyEntry(null, null, propertyNumber);
        property.setRefDimNumber(dimNumber);
        return getPropertySign(property);
    }

    /**
     * Joins entity, lower-case property number, lower-case dimension number and "!"+PROPERTY value
     * with "_"; entity E, property Color and dimension Product give "E_color_product_!" plus the
     * value. A null property gives "".
     */
    protected String getPropertySign(PropertyEntry property){
        if(property == null) {
            return "";
        }
        return String.join("_", getPropertyEntity(), property.getNumber().toLowerCase(), property.getRefDimNumber().toLowerCase(), "!" + QuoteTypeEnum.PROPERTY.getValue());
    }

    /**
     * The three item lookups resolve a sign through the number map and throw a business exception
     * naming the sign or number when nothing is found.
     */
    protected Map<String,String> getDimItemMap(String panelSign, String dimNumber){
        IDimension dimension = getDimByNumber(getNumberMap().get(dimNumber));
        if (dimension == null)
            throw new KDBizException(ResManager.loadKDString("维度%s不存在。", "AbstractTemplateProcessPlugin_42", "epm-emr-formplugin", new Object[] {dimNumber}));
        return getDynamicPageHelper().getDimMessageMap(panelSign, dimension);
    }

    protected Map<String,String> getPropertyItemMap(String panelSign, String propertyNumber){
        PropertyEntry property =getPropertyByNumber(getNumberMap().get(propertyNumber));
        if (property == null){
            throw new KDBizException(ResManager.loadKDString("维度属性%s不存在。", "AbstractTemplateProcessPlugin_43", "epm-emr-formplugin", new Object[] {getNumberMap().get(propertyNumber)}));
        }
        return getDynamicPageHelper().getPropertyMessageMap(panelSign, property, getPropertyEntity());
    }

    protected Map<String,String> getFieldItemMap(String panelSign, String fieldNumber){
        FieldBean field = getRelaFieldMap().get(getNumberMap().get(fieldNumber));
        if (field == null) {
            throw new KDBizException(ResManager.loadKDString("关系字段%s不存在。", "AbstractTemplateProcessPlugin_44", "epm-emr-formplugin", new Object[] {getNumberMap().get(fieldNumber)}));
        }
        return getDynamicPageHelper().getFieldMessageMap(panelSign, field);
    }

    /**
     * Like getPropertyByHasPropertyDimDrop, and also removes the dropped dimension's items from
     * the active area's property cache.
     */
    protected List<String> clearPropertyByHasPropertyDimDrop(String source, List<String> sorlist){
        List<String> delProperty = getPropertyByHasPropertyDimDrop(source, sorlist);
        if (CollectionUtils.isEmpty(delProperty)){
            return delProperty;
        }
        String sourceNumber = getDynamicPageHelper().getPointBySign(source).get("number");
        String areaCacheKey = getAreaCacheKey();
        String propertyCache = getPageCache().get(areaCacheKey);
        if (StringUtils.isNotEmpty(propertyCache)){
            List<Map<String, String>> propertyMap = SerializationUtils.fromJsonString(propertyCache, List.class);
            propertyMap.removeIf(e -> sourceNumber.equals(e.get("dimnum")));
            getPageCache().put(areaCacheKey, SerializationUtils.toJsonString(propertyMap));
        }
        return delProperty;
    }

    /**
     * Lists the property signs in sorlist that reference the dragged dimension, when the dragged
     * element is a dimension that has properties; otherwise the list is empty.
     */
    protected List<String> getPropertyByHasPropertyDimDrop(String source, List<String> sorlist){
        List<String> delProperty = Lists.newArrayList();
        if (source==null || sorlist==null){
            return delProperty;
        }
        Set<String> hasPropertyDimNumberSet = getTemplateMemberService().getAllPropertyRefDimNumbers(getTemplateModel().getBizModelId());
        String sourceNumber = getDynamicPageHelper().getPointBySign(source).get("number");
        if (!isProperty(source) && hasPropertyDimNumberSet.contains(sourceNumber)){
            sorlist.forEach(e->{
                if (isProperty(e)){
                    PropertyEntry propertyEntry = getPropertyByNumber(getNumberMap().get(e));
                    if (propertyEntry != null){
                        if (sourceNumber.equals(propertyEntry.getRefDimNumber())){
                            delProperty.add(e);
                        }
                    }
                }
            });
        }
        return delProperty;
    }


    /**
     * View number for an id, or null for a null id or unknown view.
     */
    protected String getViewNumber(Long viewId) {
        if (IDUtils.isNull(viewId)) {
            return null;
        }
        ViewBean view = getTemplateMemberService().getView(viewId);
        return (null == view) ? null : view.getNumber();
    }

    protected Long getMemberF7ViewId(String f7Key) {
        return IDUtils.toLong(getPageCache().get(f7Key + "viewId"));
    }

    /**
     * 获取当前模板是展示类型
     * */
    protected String getTemplateShowType(ISheetManager sm) {
        // Classifies the template: areas without floats or relation give FIX; otherwise floats win
        // over relation, which wins over several sheets. Two areas, one floating and one relation,
        // give FIX_FLOAT, and no areas on a single sheet stay ONLY_TABLE.
        TemplateShowTypeEnum type = TemplateShowTypeEnum.ONLY_TABLE;
        int areaCount = sm.getAreaRanges().size();
        //重点关注数据区域
        int floatCount = 0;
        int relationCount = 0;
        for (IDataAreaSetting as: sm.getAreaRanges()) {
            if (CollectionUtils.isNotEmpty(as.getFloatInfos())){
                floatCount++;
            }
            if (as.isRelation()){
                relationCount++;
            }
        }
        if (floatCount == 0 && relationCount == 0 && areaCount > 0){
            type = TemplateShowTypeEnum.FIX;
        } else {
            if (floatCount > 0){
                type = TemplateShowTypeEnum.FIX_FLOAT;
            } else if (relationCount > 0){
                type = TemplateShowTypeEnum.FIX_RELA;
            } else if (getMultiSheetTemplateModel().getSheetNames().size() > 1){
                type = TemplateShowTypeEnum.MULTI_SHEET;
            }
        }
        return type.getValue();
    }

    /**
     * Writes an ADD log for new templates and UPDATE otherwise, with the template number in the
     * message.
     */
    protected void writeSaveLog(T template, boolean isAdd) {
        String versionNumber = TemplateVersionHelper.formatVersionNumber(template.getVersionNumber());

        OperationTypeEnum op = isAdd ? OperationTypeEnum.ADD : OperationTypeEnum.UPDATE;
        OperationLogUtil.writeLog(getBizAppId(), template.getDataEntityNumber(), op, OperationMsgUtil.getSaveSucTipWithNumber(template.getNumber()), getModelId());
    }
}
