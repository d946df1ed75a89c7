/*
 * Turns spreadsheet control events from the client into changes on a server-side sheet model, and
 * passes them to the owning form plugin. Most handlers fetch the sheet manager from the plugin, or
 * else deserialize it from the page cache. Each then offers the change to the plugin as a
 * cancellable before-NotifyEvent, applies it to the Sheet or Cell, sends an after-notification,
 * and hands the manager back through cacheSheetModel. Storing it back needs the plugin to
 * implement ISheetModelSupplier, and cacheSheetModel throws otherwise. Lookup, F7 and named-invoke
 * events instead copy the client parameters into argument objects and call plugin methods by name
 * through reflection.
 */
package kd.epm.emr.formplugin.spread;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.spread.F7ItemFillBackArgs;
import kd.bos.form.spread.LookUpDataArgs;
import kd.bos.form.spread.Spread;
import kd.bos.form.spread.SpreadActionAdapter;
import kd.bos.form.spread.SpreadPostDataInfo;
import kd.bos.form.spread.event.SpreadEvent;
import kd.bos.util.StringUtils;
import kd.epm.emr.business.template.ISheetManager;
import kd.epm.emr.business.template.SpreadDataModelUtil;
import kd.epm.emr.business.template.spread.IMultiSheetTemplateModelSupport;
import kd.epm.emr.common.spread.command.event.CellValueEvent;
import kd.epm.emr.common.spread.command.event.SpreadActionListener;
import kd.epm.emr.common.spread.domain.view.SpreadSelector;
import kd.epm.emr.common.spread.domain.view.event.EventConstant.ActionName;
import kd.epm.emr.common.spread.domain.view.event.IAfterEventHandle;
import kd.epm.emr.common.spread.domain.view.event.ISpreadListener;
import kd.epm.emr.common.spread.domain.view.event.NotifyEvent;
import kd.epm.emr.common.spread.domain.view.js.SpreadProperties;
import kd.epm.emr.common.spread.listener.ISpreadBaseSupport;
import kd.epm.emr.common.spread.sheet.Cell;
import kd.epm.emr.common.spread.sheet.Sheet;
import kd.epm.emr.formplugin.template.AbstractTemplateProcessPlugin;
import kd.epm.epbs.common.util.ObjectSerialUtil;
import kd.epm.epbs.common.util.ThrowableHelper;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.MethodUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 电子表格数据模型
 */
public class SpreadDataModel extends SpreadActionAdapter {

	/** The plug-in methods the client may call back by name: spread JSON replies, shortcuts, menu items, call-backs. */
	private static final Set<String> CLIENT_CALLBACKS = new HashSet<>(Arrays.asList("invokeSaveEvent", "showCellInfo",
			"reportDataSave", "showAreaSetting", "saveSpreadJson", "identArea", "syncSpreads", "templateDataSave"));

	/**
	 * @param plugin 所属表单插件
	 */
	public SpreadDataModel(AbstractFormPlugin plugin) {
		super(plugin);
	}

	/**
	 * 删除行
	 */
	public void deleteRows(SpreadEvent event) {

	}

	/**
	 * 删除列
	 */
	public void deleteColumns(SpreadEvent event) {

	}

	/**
	 * 插入行
	 */
	public void addRows(SpreadEvent event) {

	}

	/**
	 * 插入列
	 */
	public void addColumns(SpreadEvent event) {

	}

	/**
	 * 产生新的操作指令
	 * 
	 * @param event
	 */
	@Override
	public void askExecute(SpreadEvent event) {
		super.askExecute(event);
		// getSheetManager throws a RuntimeException when no model can be found, so a missing model
		// ends this handler with an error rather than skipping it.
		ISheetManager sm = getSheetManager(event);
		if (sm != null) {
			Spread spread = (Spread) event.getSource();
			SpreadPostDataInfo data = spread.getPostDataInfo();
			// Nothing happens unless the client sent invoke parameters; the indices in them are
			// normalized in place before AskExcuteInfo reads them.
			if (MapUtils.isNotEmpty(data.getInvokeParams())) {
				adjustExcuteInfo(data.getInvokeParams());
				AskExcuteInfo askExcuteInfo = new AskExcuteInfo(data);
				NotifyEvent notifyEvent = new NotifyEvent(askExcuteInfo, askExcuteInfo.getActionname(), null);
				doBeforeNotify(notifyEvent);
				if (!notifyEvent.isCancel()) {
					// Listeners get the after-notification before the sheet model is adjusted and
					// cached, so a cancel in doBeforeNotify leaves both the model and the cache
					// untouched.
					doAfterNotify(askExcuteInfo, askExcuteInfo.getActionname());
					adjustSheet(askExcuteInfo, sm);
					cacheSheetModel(sm);
				}
			}
		}
	}

	// 调整多行单列或者多列单行操作信息(返回的信息有可能不是连续)
	private void adjustExcuteInfo(LinkedHashMap<String, Object> param) {
		// Only insert-row and insert-column requests are rewritten. Any other method leaves the
		// parameters as they arrived.
		String method = (String) param.get("method");
		if (SpreadProperties.InsertMethod.INSERTCOL.k().equals(method)
				|| SpreadProperties.InsertMethod.INSERTROW.k().equals(method)) {
			if (param.get("data") instanceof List) {
				List<Integer> val = (List<Integer>) param.get("data");
				// A one-element list is left as is. For longer lists, a run where each index is
				// the previous one plus one, such as [3,4,5], becomes the first index repeated,
				// [3,3,3]. A gap, as in [3,5], leaves the list unchanged.
				if (val.size() > 1) {
					boolean isContinute = true;
					for (int i = 1; i < val.size(); i++) {
						// The right side is an int, so the boxed value is unboxed and the
						// comparison is numeric, not by reference.
						if (val.get(i) != val.get(i - 1) + 1) {
							isContinute = false;
							break;
						}
					}
					if (isContinute) {
						List<Integer> newval = new ArrayList<>(val.size());
						int insert = val.get(0);
						for (int i = 0; i < val.size(); i++) {
							newval.add(insert);
						}
						param.put("data", newval);
					}
					return;
				}
			} else if (param.get("data") instanceof Map) {
				Map<String, Integer> data = (Map<String, Integer>) param.get("data");
				// The map form must carry both selectIndex and count, because unboxing a missing
				// key throws. For example, {selectIndex:2, count:3} becomes [2,2,2], and a count
				// of 0 gives an empty list.
				int selectIndex = data.get("selectIndex");
				int oprtCount = data.get("count");
				List<Integer> newval = new ArrayList<>(oprtCount);
				for (int i = 0; i < oprtCount; i++) {
					newval.add(selectIndex);
				}
				param.put("data", newval);
			}
		}
	}

	/**
	 * 单元格选择变化
	 * 
	 * @param event
	 */
	public void selectedSpread(SpreadEvent event) {
		// 当前单元格选择行列
		SpreadPostDataInfo data = (SpreadPostDataInfo) event.getPostData();
		// Selection handling and the CELL_SELECT notifications run only when both the row list and
		// the column list are non-empty.
		if (data.getSelRows() != null && !data.getSelRows().isEmpty() && data.getSelCols() != null
				&& !data.getSelCols().isEmpty()) {
			// 若有缓存的初始选择区域，则以其替换选择行列
			modifySelectData(data);
			// 排序
			sortSelectData(data);
			// 选择区域行列范围
			int focusCellRow_st = data.getSelRows().get(0);
			// After sorting, the first and last entries are the bounds. For example, rows
			// [5,2,-1,3] sort to [-1,2,3,5], lose the -1 to give [2,3,5], and so span rows 2 to 5.
			int focusCellRow_end = data.getSelRows().get(data.getSelRows().size() - 1);
			int focusCellCol_st = data.getSelCols().get(0);
			int focusCellCol_end = data.getSelCols().get(data.getSelCols().size() - 1);
			SpreadSelector selector = new SpreadSelector(focusCellRow_st, focusCellCol_st, focusCellRow_end,
					focusCellCol_end, ((Control) event.getSource()).getKey());
			// 给插件提供多选区域信息
			if (SpreadBasePlugin.class.isAssignableFrom(plugin.getClass())) {
				SpreadBasePlugin s = SpreadBasePlugin.class.cast(plugin);
				Map<String, Object> status = (Map<String, Object>) s.getClientViewProxy().getViewState(s.getSpreadKey());
				if (status != null && status.containsKey("selections")) {
					List<Map<String, Integer>> selections = (List<Map<String, Integer>>) status.get("selections");
					selector.setSelections(selections);
				}
			}
			// 电子表格插件
			if (plugin instanceof ISpreadBaseSupport) {
				// Plugins with ISpreadBaseSupport get a selector built from the same bounds, plus
				// the multi-area selections read from the view state of the control that raised
				// the event. Listener plugins also receive cellClick with it.
				SpreadSelector spreadSelector = new SpreadSelector(focusCellRow_st, focusCellCol_st, focusCellRow_end,
						focusCellCol_end, ((Control) event.getSource()).getKey());
				// 当前单元格选择区域
				IClientViewProxy clientViewProxy = plugin.getView()
						.getService(IClientViewProxy.class);
				Map<String, Object> status = (Map<String, Object>) clientViewProxy
						.getViewState(((Control) event.getSource()).getKey());
				if (status != null && status.containsKey("selections")) {
					List<Map<String, Integer>> selections = (List<Map<String, Integer>>) status.get("selections");
					spreadSelector.setSelections(selections);
				}
				ISpreadBaseSupport.class.cast(plugin).setSpreadSelector(spreadSelector);
				if (plugin instanceof SpreadActionListener) {
					SpreadActionListener.class.cast(plugin).cellClick(spreadSelector);
				}
			}
			// The selection is announced as CELL_SELECT, and a cancel in the before-notification
			// suppresses only the after-notification.
			NotifyEvent selectEvt = new NotifyEvent(data, ActionName.CELL_SELECT, null);
			doBeforeNotify(selectEvt);
			if (!selectEvt.isCancel()) {
				doAfterNotify(data, ActionName.CELL_SELECT);
			}
		}
	}

	// 用缓存的初始选择区域替换选择数据
	private void modifySelectData(SpreadPostDataInfo data) {
		// The cached initial selector is used once. Its inclusive bounds are expanded to index
		// lists, so start row 1 and end row 3 give [1,2,3]. It is then removed from the page
		// cache, so later selections use the client's own rows and columns.
		String selectorSerial = plugin.getPageCache().get("spread_selector_init");
		if (StringUtils.isNotEmpty(selectorSerial)) {
			SpreadSelector selector = (SpreadSelector) ObjectSerialUtil.deSerializedBytes(selectorSerial);
			List<Integer> selRows = new ArrayList<>(10);
			List<Integer> selCols = new ArrayList<>(10);
			for (int r = selector.getStartRow(); r <= selector.getEndRow(); r++) {
				selRows.add(r);
			}
			for (int c = selector.getStartCol(); c <= selector.getEndCol(); c++) {
				selCols.add(c);
			}
			data.setSelCols(selCols);
			data.setSelRows(selRows);
			plugin.getPageCache().remove("spread_selector_init");
		}
	}

	// 排序
	private void sortSelectData(SpreadPostDataInfo data) {
		// Both lists are sorted in place and in ascending order, which puts any -1 marker at the
		// front.
		data.getSelRows().sort(sortSmallTobig());
		data.getSelCols().sort(sortSmallTobig());
		// 去除-1
		int rowindex = data.getSelRows().indexOf(-1);
		int colindex = data.getSelCols().indexOf(-1);
		// rowindex is an int, so List.remove removes by position, not by value. Only the first -1
		// found is removed.
		if (rowindex != -1) {
			data.getSelRows().remove(rowindex);
		}
		if (colindex != -1) {
			data.getSelCols().remove(colindex);
		}
	}

	/**
	 * 更新单元格值
	 * 
	 * @param event
	 */
	@Override
	public void updateCellValue(SpreadEvent event) {
		// The key of the control that raised the event is read first; it decides below whether the
		// sheet model is touched.
		String source = ((Spread) event.getSource()).getKey();
		super.updateCellValue(event);
		boolean valueChanged = false;
		SpreadPostDataInfo data = (SpreadPostDataInfo) event.getPostData();
		// In the first pass, each non-map value is offered to a SpreadActionListener plugin as a
		// CellValueEvent. valueChanged becomes true if at least one such value is not cancelled.
		// Without a listener, any non-map value counts.
		for (LinkedHashMap<String, Object> e : data.getValues()) {
			Integer r = (Integer) e.get("r");
			Integer c = (Integer) e.get("c");
			Object val = e.get("v");
			if (val instanceof Map) {
				continue;
			}
			Cell eCell = new Cell();
			eCell.setRow(r);
			eCell.setCol(c);
			CellValueEvent cellValueEvent = new CellValueEvent(null, val, eCell, source);
			if ((plugin instanceof SpreadActionListener)) {
				((SpreadActionListener) plugin).cellValueUpdate(cellValueEvent);
				// 插件取消时不视为值变化
				if (cellValueEvent.isCancel()) {
					continue;
				}
			}
			valueChanged = true;
		}
		// The multi-sheet template model is cached only when some value survived the first pass.
		// This happens before the row/column check, so those spreads still refresh it.
		if (plugin instanceof IMultiSheetTemplateModelSupport && valueChanged) {
			((IMultiSheetTemplateModelSupport) plugin).cacheMultiSheetTemplateModel();
		}
		// 行/列表格的值变化不更新表格模型
		if (plugin instanceof AbstractTemplateProcessPlugin) {
			if (((AbstractTemplateProcessPlugin) plugin).getRowSpreadKey().equals(source)
					|| ((AbstractTemplateProcessPlugin) plugin).getColSpreadKey().equals(source)) {
				return;
			}
		}
		ISheetManager sm;
		// Unlike askExecute, a missing sheet model is swallowed here, and the model-update part is
		// then skipped quietly.
		try {
			sm = getSheetManager(event);
		} catch (Exception e) {
			sm = null;
		}
		if (sm != null && data.getValues() != null) {
			// 字符串值修剪
			data.getValues().forEach(v -> {
				if (v.get("v") instanceof String) {
					v.put("v", SpreadDataModelUtil.trim(v.get("v").toString()));
				}
			});
			Sheet sheet = (Sheet) sm.getSheet();
			// 执行多个值的更新事件
			NotifyEvent mulevt = new NotifyEvent(sm, ActionName.UPDATE_MULVALUE, data);
			// The multi-value before-notification is raised only for a non-empty list, but its
			// cancel flag is checked either way. An empty list simply runs the loop zero times.
			if (!data.getValues().isEmpty()) {
				doBeforeNotify(mulevt);
			}
			if (!mulevt.isCancel()) {
				for (LinkedHashMap<String, Object> e : data.getValues()) {
					Object val = e.get("v");
					// Only scalar values and null reach the cells; maps and other objects are
					// skipped.
					if (val instanceof Number || val instanceof String || val instanceof Character || val == null) {
						Integer r = (Integer) e.get("r");
						Integer c = (Integer) e.get("c");
						Cell cell = sheet.getCell(r, c);
						// 转换值
						val = SpreadDataModelUtil.dealValue(val);
						// 单个单元格更新事件
						NotifyEvent evt = new NotifyEvent(cell, ActionName.UPDATE_VALUE, val);
						doBeforeNotify(evt);
						if (!evt.isCancel()) {
							// A before-listener can swap the value by setting a check parameter,
							// which then replaces the converted value.
							if (evt.getCheckParam() != null) {
								val = evt.getCheckParam();
							}
							// The after-notification for a cell fires only when setValue returns
							// true.
							if (cell.setValue(val)) {
								doAfterNotify(cell, ActionName.UPDATE_VALUE);
							}
						}
					}
				}
				doAfterNotify(data, ActionName.UPDATE_MULVALUE);
			}
			// The after-handle hook and the caching run even when the multi-value event was
			// cancelled.
			doAfterEventHandle(ActionName.UPDATE_VALUE);
			cacheSheetModel(sm);
		}
	}

	// 在动作执行前进行事件通知
	private void doBeforeNotify(NotifyEvent evt) {
		// When the plugin is not an ISpreadListener, nothing is notified and no event can ever be
		// cancelled.
		if (ISpreadListener.class.isAssignableFrom(plugin.getClass())) {
			ISpreadListener.class.cast(plugin).doBeforeNotify(evt);
		}
	}

	// 在动作执行后进行事件通知
	private void doAfterNotify(Object source, ActionName actionName) {
		if (ISpreadListener.class.isAssignableFrom(plugin.getClass())) {
			// The listener gets a fresh NotifyEvent carrying only the source and the action name,
			// not the before-event or its parameters.
			ISpreadListener.class.cast(plugin).doAfterNotify(new NotifyEvent(source, actionName));
		}
	}

	// 修改单元格后处理
	private void doAfterEventHandle(ActionName actionName) {
		if (IAfterEventHandle.class.isAssignableFrom(plugin.getClass())) {
			IAfterEventHandle.class.cast(plugin).afterSpreadEventHandle(actionName);
		}
	}

	/**
	 * 设置公式
	 * 
	 * @param event
	 */
	public void updateFormula(SpreadEvent event) {

		ISheetManager sm;
		// As in updateCellValue, a failure to find the model is swallowed and the formulas are
		// ignored.
		try {
			sm = getSheetManager(event);
		} catch (Exception e) {
			sm = null;
		}
		if (sm != null) {
			Spread spread = (Spread) event.getSource();
			SpreadPostDataInfo data = spread.getPostDataInfo();
			// The formulas are expected as a list of maps holding r and c as Integers and f as the
			// formula string.
			if (data.getInvokeParams() != null && data.getInvokeParams().get("formulas") != null) {
				List formulas = (List) data.getInvokeParams().get("formulas");
				if (!formulas.isEmpty()) {
					NotifyEvent mulevt = new NotifyEvent(sm, ActionName.UPDATE_MULFORMULA, formulas);
					doBeforeNotify(mulevt);
					// Cancelling the multi-formula event returns before any cell is touched or the
					// model is cached.
					if (mulevt.isCancel()) {
						return;
					}
					Sheet sheet = (Sheet) sm.getSheet();
					formulas.forEach(e -> {
						LinkedHashMap<String, Object> item = (LinkedHashMap<String, Object>) e;
						Cell cell = sheet.getCell((Integer) item.get("r"), (Integer) item.get("c"));
						String val = (String) item.get("f");
						NotifyEvent evt = new NotifyEvent(cell, ActionName.UPDATE_FORMULA, val);
						doBeforeNotify(evt);
						if (!evt.isCancel()) {
							// Each formula is set only when its own before-notification is not
							// cancelled. The others in the list still proceed.
							cell.setFormula(val);
							doAfterNotify(cell, ActionName.UPDATE_FORMULA);
						}
					});
					doAfterNotify(formulas, ActionName.UPDATE_MULFORMULA);
					cacheSheetModel(sm);
				}
			}
		}
	}

	/**
	 * 显示维度信息
	 */
	public void showCellDimInfo(SpreadEvent event) {
	}

	/**
	 * 插入范围行
	 */
	public void insertRangeRow(SpreadEvent event) {
		ISheetManager sm = getSheetManager(event);
		if (sm != null) {
			Spread spread = (Spread) event.getSource();
			SpreadPostDataInfo data = spread.getPostDataInfo();
			// Rows are inserted only inside the column span startCol to endCol, starting at
			// selcIndex, with oprtCount rows in all.
			insertRangeRows((Sheet) sm.getSheet(), data.getStartCol(), data.getEndCol(), data.getSelcIndex(),
					data.getOprtCount());
			cacheSheetModel(sm);
		}
	}

	public void insertRangeCols(SpreadEvent event) {
		ISheetManager sm = getSheetManager(event);
		if (sm != null) {
			Spread spread = (Spread) event.getSource();
			SpreadPostDataInfo data = spread.getPostDataInfo();
			// The column variant takes its span from the start and end rows instead of the
			// columns.
			insertRangeCols((Sheet) sm.getSheet(), data.getStartRow(), data.getEndRow(), data.getSelcIndex(),
					data.getOprtCount());
			cacheSheetModel(sm);
		}
	}

	public void delRangeRow(SpreadEvent event) {
		ISheetManager sm = getSheetManager(event);
		if (sm != null) {
			Spread spread = (Spread) event.getSource();
			SpreadPostDataInfo data = spread.getPostDataInfo();
			// Deletion takes the same arguments as insertion: the column span, then the selected
			// row index and the count.
			delRangeRows((Sheet) sm.getSheet(), data.getStartCol(), data.getEndCol(), data.getSelcIndex(),
					data.getOprtCount());
			cacheSheetModel(sm);
		}
	}

	public void delRangeCols(SpreadEvent event) {
		ISheetManager sm = getSheetManager(event);
		if (sm != null) {
			Spread spread = (Spread) event.getSource();
			SpreadPostDataInfo data = spread.getPostDataInfo();
			// The column deletion is bounded by the selected row span, as with insertion.
			delRangeCols((Sheet) sm.getSheet(), data.getStartRow(), data.getEndRow(), data.getSelcIndex(),
					data.getOprtCount());
			cacheSheetModel(sm);
		}
	}

	/**
	 * 在列范围内插入行
	 * 
	 * @param sheet
	 * @param fromColIdx
	 * @param toColIdx
	 * @param selcRowindex
	 * @param rowCount
	 */
	public static void insertRangeRows(Sheet sheet, int fromColIdx, int toColIdx, int selcRowindex, int rowCount) {
		// These static helpers only forward to the Sheet, so they can be applied to a sheet
		// without any event.
		sheet.insertRangeRows(fromColIdx, toColIdx, selcRowindex, rowCount);
	}

	/**
	 * 在行范围内插入列
	 * 
	 * @param sheet
	 * @param fromRowIdx
	 * @param toRowIdx
	 * @param selcColindex
	 * @param colCount
	 */
	public static void insertRangeCols(Sheet sheet, int fromRowIdx, int toRowIdx, int selcColindex, int colCount) {
		sheet.insertRangeCols(fromRowIdx, toRowIdx, selcColindex, colCount);
	}

	public static void delRangeRows(Sheet sheet, int fromColIdx, int toColIdx, int selcRowindex, int rowCount) {
		sheet.delRangeRows(fromColIdx, toColIdx, selcRowindex, rowCount);
	}

	public static void delRangeCols(Sheet sheet, int fromRowIdx, int toRowIdx, int selcColindex, int colCount) {
		sheet.delRangeCols(fromRowIdx, toRowIdx, selcColindex, colCount);
	}

	private ISheetManager getSheetManager(SpreadEvent event) {
		ISheetManager sm = null;
		// The plugin's own manager takes precedence, and the page cache entry is read only when
		// the plugin supplies none.
		if (ISheetModelSupplier.class.isAssignableFrom(plugin.getClass())) {
			sm = ISheetModelSupplier.class.cast(plugin).getSheetManager();
		}
		if (sm != null) {
			return sm;
		}
		IPageCache pageCache = plugin.getPageCache();
		String serial = pageCache.get("key_new_spread_model");
		if (serial != null) {
			sm = SpreadDataModelUtil.getSheetManager(serial);
		}
		// When neither source yields a manager this throws, so callers never get null back.
		if (sm == null) {
			throw new RuntimeException(ResManager.loadKDString("找不到spread模型序列。", "SpreadDataModel_0",
					"epm-emr-formplugin", new Object[0]));
		}
		return sm;
	}

	private void cacheIt(SpreadEvent event, String cacheKey, String serial) {
		IPageCache pageCache = plugin.getPageCache();
		// The entry key is the given prefix followed by the control key, so each spread control
		// has its own entry.
		pageCache.put(cacheKey + ((Spread) event.getSource()).getKey(), serial);
	}

	private void cacheSheetModel(ISheetManager sm) {
		// The manager is stored only through the plugin. A plugin without ISheetModelSupplier
		// makes every caller fail here, after its sheet has already been changed in memory.
		if (ISheetModelSupplier.class.isAssignableFrom(plugin.getClass())) {
			ISheetModelSupplier.class.cast(plugin).cacheSheetManager(sm);
		} else {
			throw new KDBizException("not implement interface's method[cacheSheetModel] ");
		}
	}

	// 从小到大排序
	private Comparator<Integer> sortSmallTobig() {
		return new Comparator<Integer>() {
			@Override
			public int compare(Integer x, Integer y) {
				// Integer.compare gives ascending order without the overflow of subtraction; a
				// null entry would throw on unboxing.
				return Integer.compare(x, y);
			}
		};
	}

	/**
	 * 数据变化调整表格
	 * 
	 * @param excuteinfo
	 * @param sm
	 */
	public static void adjustSheet(AskExcuteInfo excuteinfo, ISheetManager sm) {
		Sheet sheet = (Sheet) sm.getSheet();
		// The switch is on the method string. A method that matches no case leaves the sheet
		// unchanged.
		switch (excuteinfo.getMethod().getMethod()) {
		case "deleteCol":
			// Plain indices are applied once each in list order; each batch entry repeats the same
			// position getSize times. For example, position 4 with size 2 calls delColumn(4)
			// twice.
			excuteinfo.getOperationdata().forEach(sheet::delColumn);
			excuteinfo.getBatchOperationData().forEach(e -> {
				for (int i = 0; i < e.getSize(); i++) {
					sheet.delColumn(e.getOprtPosition());
				}
			});
			break;
		case "insertCol":
			excuteinfo.getOperationdata().forEach(e -> {
				// When isRev is set, insertions go to the right of the index; otherwise
				// insertColumn is used at that index.
				if (excuteinfo.isRev()) {
					sheet.insertColumnToRight(e);
				} else {
					sheet.insertColumn(e);
				}
			});
			excuteinfo.getBatchOperationData().forEach(e -> {
				for (int i = 0; i < e.getSize(); i++) {
					if (excuteinfo.isRev()) {
						sheet.insertColumnToRight(e.getOprtPosition());
					} else {
						sheet.insertColumn(e.getOprtPosition());
					}
				}
			});
			break;
		case "deleteRow":
			excuteinfo.getOperationdata().forEach(sheet::delRow);
			excuteinfo.getBatchOperationData().forEach(e -> {
				for (int i = 0; i < e.getSize(); i++) {
					sheet.delRow(e.getOprtPosition());
				}
			});
			break;
		case "insertRow":
			excuteinfo.getOperationdata().forEach(e -> {
				// Rows follow the same rule as columns: with isRev set they are inserted at the
				// bottom side of the index.
				if (excuteinfo.isRev()) {
					sheet.insertRowToBottom(e);
				} else {
					sheet.insertRow(e);
				}
			});
			excuteinfo.getBatchOperationData().forEach(e -> {
				for (int i = 0; i < e.getSize(); i++) {
					if (excuteinfo.isRev()) {
						sheet.insertRowToBottom(e.getOprtPosition());
					} else {
						sheet.insertRow(e.getOprtPosition());
					}
				}
			});
			break;
		}
	}

	public void getLookupData(SpreadEvent event) {
		if (((SpreadPostDataInfo) event.getPostData()).getInvokeParams() != null) {
			// r and c must be present as Integers, or the cast to int throws.
			int r = (int) ((SpreadPostDataInfo) event.getPostData()).getInvokeParams().get("r");
			int c = (int) ((SpreadPostDataInfo) event.getPostData()).getInvokeParams().get("c");
			Map<String, Object> lookupDataInfo = (Map<String, Object>) ((SpreadPostDataInfo) event.getPostData())
					.getInvokeParams().get("lookupInfo");
			LookUpDataArgs bean = new LookUpDataArgs();
			// r and c are set after populating, so they override any r or c values inside the
			// lookup info.
			populateValues(bean, lookupDataInfo);
			bean.setR(r);
			bean.setC(c);
			// The plugin is called only when populating filled in a lookup value.
			if (bean.getValue() != null) {
				callPluginMethod("spreadF7LookUpData", bean);
			}
		}
	}

	public void setItemByIdFromClient(SpreadEvent event) {
		if (((SpreadPostDataInfo) event.getPostData()).getInvokeParams() != null) {
			F7ItemFillBackArgs bean = new F7ItemFillBackArgs();
			// All invoke parameters are copied onto the fill-back bean by matching property names.
			populateValues(bean, ((SpreadPostDataInfo) event.getPostData()).getInvokeParams());

			callPluginMethod("setSpreadF7Item", bean);
		}
	}

	public void f7Click(SpreadEvent event) {
		if (((SpreadPostDataInfo) event.getPostData()).getInvokeParams() != null
				&& ((SpreadPostDataInfo) event.getPostData()).getInvokeParams().containsKey("cell")) {
			// The cell map is changed in place by adding the key of the source control, so the
			// plugin can tell which spread was clicked.
			LinkedHashMap<String, Object> params = (LinkedHashMap<String, Object>) ((SpreadPostDataInfo) event
					.getPostData()).getInvokeParams().get("cell");
			if(event.getSource() instanceof Spread) {
				params.put("source", ((Spread) event.getSource()).getKey());
			}
			// params is declared as a LinkedHashMap, so the private overload is chosen at compile
			// time. Both overloads behave alike.
			callPluginMethod("spreadF7Click", params);
		}
	}

	/**
	 * 将值按属性名填充到bean中
	 *
	 * @param populateBean
	 *            要填充属性的JavaBean
	 * @param values
	 *            以属性名为键的值
	 *
	 * @exception RuntimeException
	 *                填充失败时抛出
	 * @see BeanUtils#populate(Object, Map)
	 */
	protected void populateValues(final Object populateBean, Map<String, ? extends Object> values) {
		try {
			// The checked reflection errors from BeanUtils are wrapped so that callers need no
			// throws clause.
			BeanUtils.populate(populateBean, values);
		} catch (final InvocationTargetException | IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public void invokePluginMethod(SpreadEvent event) {
		String methodName = (String) ((SpreadPostDataInfo) event.getPostData()).getInvokeParams().get("invokemethod");
		// Corner-tag clicks are accepted but ignored here, before the name check.
		if ("cornerTagClick".equals(methodName)) {
			return;
		}
		// Only names in CLIENT_CALLBACKS may be invoked; any other name is rejected with a
		// business exception.
		if (!CLIENT_CALLBACKS.contains(methodName)) {
			throw new KDBizException("not allowed plugin method[" + methodName + "]");
		}
		Object data = ((SpreadPostDataInfo) event.getPostData()).getInvokeParams().get("data");
		try {
			// The posted data is passed as the single argument, and MethodUtils picks a method of
			// that name whose parameter accepts it.
			MethodUtils.invokeMethod(plugin, methodName, data);
		} catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
			handleException(e);
		}
	}

	private void callPluginMethod(String methodName, LinkedHashMap<String, Object> invokeParams) {
		try {
			MethodUtils.invokeMethod(plugin, methodName, invokeParams);
		} catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
			// The error is shown to the user first and then rethrown, so the request still fails.
			plugin.getView().showErrorNotification(ThrowableHelper.toString(e));
			throw new RuntimeException(e);
		}
	}

	/**
	 * Find matching method, and invoke..
	 *
	 * @param methodName
	 * @param params
	 */
	public void callPluginMethod(String methodName, Object params) {

		try {
			MethodUtils.invokeMethod(plugin, methodName, params);
		} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
			// This public overload serves callers with arbitrary argument types, such as the
			// lookup and fill-back beans above.
			plugin.getView().showErrorNotification(ThrowableHelper.toString(e));
			throw new RuntimeException(e);
		}
	}

	private void handleException(Exception e) {
		// A business exception thrown inside the plugin method arrives wrapped as the cause. It is
		// rethrown unchanged so its own message reaches the user, and any other failure is wrapped
		// in a RuntimeException.
		if (e != null && e.getCause() instanceof KDBizException) {
			throw (KDBizException) e.getCause();
		}
		throw new RuntimeException(e);
	}
}
