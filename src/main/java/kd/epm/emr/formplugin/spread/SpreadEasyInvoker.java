/*
 * Builds the argument maps for spreadsheet control methods on the client and either sends each one
 * at once through SpreadClientInvoker or, in batch mode, queues it in an insertion-ordered map
 * keyed by the client method name. Queued calls of the same kind merge into one payload, so many
 * cells become one client call. startToInvoke later sends every queued entry in the order its key
 * was first added, then empties the queue. Static helpers pack rows, columns, ranges, values,
 * formulas, styles and menu items into the key-value maps the client methods read. Higher-level
 * methods walk a sheet manager's data areas and float settings to turn ranges into F7 cells or
 * locked cells.
 */
package kd.epm.emr.formplugin.spread;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.function.Predicate;

import kd.bos.form.IClientViewProxy;
import kd.epm.emr.business.template.ISheetManager;
import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.business.template.areasetting.IFloatInfo;
import kd.epm.emr.common.spread.domain.view.js.SpreadProperties;
import kd.epm.emr.common.spread.domain.view.js.SpreadProperties.AddContextMenuItemsMethod;
import kd.epm.emr.common.spread.domain.view.js.SpreadProperties.CallBackActionMethod;
import kd.epm.emr.common.spread.domain.view.js.SpreadProperties.ClearCellsStyleMethod;
import kd.epm.emr.common.spread.domain.view.js.SpreadProperties.GetRangeValues;
import kd.epm.emr.common.spread.domain.view.js.SpreadProperties.LockCellMethod;
import kd.epm.emr.common.spread.domain.view.js.SpreadProperties.LockToolbarItemsMethod;
import kd.epm.emr.common.spread.domain.view.js.SpreadProperties.ResetCellMethod;
import kd.epm.emr.common.spread.domain.view.js.SpreadProperties.SetCellStyleMethod;
import kd.epm.emr.common.spread.domain.view.js.SpreadProperties.SetColumnsVisible;
import kd.epm.emr.common.spread.domain.view.js.SpreadProperties.SetColumnsWidthMethod;
import kd.epm.emr.common.spread.domain.view.js.SpreadProperties.SetF7TypeCellMethod;
import kd.epm.emr.common.spread.domain.view.js.SpreadProperties.SetFormulaMethod;
import kd.epm.emr.common.spread.domain.view.js.SpreadProperties.SetFrozenSheetMethod;
import kd.epm.emr.common.spread.domain.view.js.SpreadProperties.SetRowsHeightMethod;
import kd.epm.emr.common.spread.domain.view.js.SpreadProperties.SetRowsVisible;
import kd.epm.emr.common.spread.domain.view.js.SpreadProperties.SetSpanMethod;
import kd.epm.emr.common.spread.domain.view.js.SpreadProperties.SetWorkSheetOptions;
import kd.epm.emr.common.spread.domain.view.js.SpreadProperties.ToolbarItemNamesEnum;
import kd.epm.emr.common.spread.domain.view.js.SpreadProperties.UnlockCellMethod;
import kd.epm.emr.common.spread.domain.view.js.SpreadProperties.UpdataValueMethod;
import kd.epm.emr.common.spread.domain.view.js.SpreadProperties.setHyperLinkCellMethod;
import kd.epm.emr.common.spread.sheet.Cell;
import kd.epm.emr.common.spread.sheet.ISheet;
import kd.epm.emr.common.template.Tuple;
import kd.epm.epbs.common.util.ICell;
import kd.epm.epbs.common.util.MapInitHelper;
import kd.epm.epbs.common.util.RangeModel;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 客户端方法快捷调用
 * 
 */
public class SpreadEasyInvoker {

	/**
	 * Client view proxy that every call in this class goes through.
	 */
	private IClientViewProxy view;

	/**
	 * Key of the spreadsheet control, passed as the first argument of every client call.
	 */
	private String spreadKey;

	/**
	 * Pending batch calls. The key is the client method name; for F7 cells, column widths and row
	 * heights it is the name with setting values appended. The value is the argument payload,
	 * which later calls of the same kind extend. LinkedHashMap keeps first-insertion order, which
	 * is the order startToInvoke sends them, and putting an existing key again keeps its place.
	 */
	private LinkedHashMap<String, Object> orderlist;

	// 是否需要批量
	private boolean isBatch = false;

	/**
	 * Starts in immediate mode with an empty queue.
	 */
	public SpreadEasyInvoker(IClientViewProxy view, String spreadKey) {
		this.spreadKey = spreadKey;
		this.view = view;
		orderlist = new LinkedHashMap<>();
	}

	/**
	 * 是否批量处理
	 * 
	 * @param isBatch
	 */
	public void setBatch(boolean isBatch) {
		// Turning batch mode off does not send or drop queued calls; they stay in orderlist until
		// startToInvoke runs.
		this.isBatch = isBatch;
	}

	/**
	 * Sends every queued call and empties the queue. isBatch is left as it is, so later calls keep
	 * queuing if batch mode is still on.
	 */
	public void startToInvoke() {
		Set<Entry<String, Object>> set = orderlist.entrySet();
		for (Entry<String, Object> entry : set) {
			String key = entry.getKey();
			// The F7, row-height and column-width keys carry appended values, so they are matched
			// with contains and sent under the bare method name; for example, widths queued with
			// num 80 sit under the width name followed by "80".
			if (key.contains(SetF7TypeCellMethod.SETF7TYPECELL.k())) {
				view.invokeControlMethod(spreadKey, SetF7TypeCellMethod.SETF7TYPECELL.k(),
						new Object[] { entry.getValue() });
			} else if (key.contains(SetRowsHeightMethod.SETROWSHEIGHT.k())) {
				view.invokeControlMethod(spreadKey, SetRowsHeightMethod.SETROWSHEIGHT.k(),
						new Object[] { entry.getValue() });
			} else if (key.contains(SetColumnsWidthMethod.SETCOLUMNSWIDTH.k())) {
				view.invokeControlMethod(spreadKey, SetColumnsWidthMethod.SETCOLUMNSWIDTH.k(),
						new Object[] { entry.getValue() });
			} else if (AddContextMenuItemsMethod.ADDCONTENTMENUITEMS.k().equalsIgnoreCase(key)) {
				// Queued menu items are a bare list; here they are wrapped with the invokeAction
				// callback, the same wrapper addContextMenuItem builds in immediate mode.
				view.invokeControlMethod(spreadKey, AddContextMenuItemsMethod.ADDCONTENTMENUITEMS.k(), new Object[] {
						MapInitHelper.ofMap(AddContextMenuItemsMethod.CALLBACK.k(), "invokeAction",
								AddContextMenuItemsMethod.ITEMS.k(), entry.getValue()) });
			} else if (key.contains(ResetCellMethod.RESETCELL.k())) {
				// Queued reset ranges are a bare list, wrapped here under the reset range key; the
				// queued key itself is the method name.
				view.invokeControlMethod(spreadKey, key, new Object[] {
						MapInitHelper.ofMap(ResetCellMethod.RANGE.k(), entry.getValue()) });
			} else {
				// All other keys, such as span, style, value, formula, lock, unlock, cell tag and
				// clear-style, are the method name, and their payload is passed unchanged.
				view.invokeControlMethod(spreadKey, key, new Object[] { entry.getValue() });
			}
		}
		// Cleared only after the loop, so if an invoke throws, the queue keeps all its entries,
		// including those already sent.
		orderlist.clear();
	}

	/**
	 * 快捷添加子菜单
	 * 
	 * @param itemName
	 * @param itemText
	 * @param workArea
	 * @param subMenuItems
	 */
	public static void addContextSubMenuItem(String itemName, String itemText, String[] workArea,
			List<Map<String, Object>> subMenuItems) {
		// Appends to the caller's list in place; a list built this way fits the subMenuItems
		// parameter of addContextMenuItemAndSubMenu, which stores it under the submenu key.
		Map<String, Object> subMenuItem = new HashMap<>(16);
		subMenuItem.put(AddContextMenuItemsMethod.NAME.k(), itemName);
		subMenuItem.put(AddContextMenuItemsMethod.TEXT.k(), itemText);
		subMenuItem.put(AddContextMenuItemsMethod.WORKAREA.k(), workArea);
		subMenuItems.add(subMenuItem);
	}

	/**
	 * Returns the live queue, not a copy, so changes by the caller alter what startToInvoke sends.
	 */
	public Map<String, Object> getOrderlist() {
		return orderlist;
	}

	public void setSingleSpan(int r, int c, int rc, int cc) {
		// Always sends at once, even in batch mode, with one range and no style in the payload.
		SpreadClientInvoker.invokeSetSpanMethod(view, spreadKey, packedStyleCellMap(getSingleRanges(r, c, rc, cc), null));
	}

	/**
	 * Wraps one range in a mutable list, so batch callers can later append more ranges to it.
	 */
	public static List<Map<String, Object>> getSingleRanges(int r, int c, int rc, int cc) {
		List<Map<String, Object>> cells = new ArrayList<>(10);
		cells.add(packRangeFeature(r, c, rc, cc));
		return cells;
	}

	public void clearCellsStyle(int r, int c, int rc, int cc) {
		List<Map<String, Object>> cells = getSingleRanges(r, c, rc, cc);
		// In batch mode the first call stores this fresh list itself and later calls append their
		// range to it, so one clear-style call covers all queued ranges.
		if (isBatch) {
			List<Map<String, Object>> oldMapList = (List<Map<String, Object>>) orderlist
					.get(ClearCellsStyleMethod.CLEARCELLSSTYLE.k());
			if (oldMapList == null) {
				oldMapList = cells;
			} else {
				oldMapList.addAll(cells);
			}
			orderlist.put(ClearCellsStyleMethod.CLEARCELLSSTYLE.k(), oldMapList);
		} else {
			SpreadClientInvoker.clearCellsStyle(view, spreadKey, cells);
		}
	}

	public void setSpan(int r, int c, int rc, int cc) {
		Map<String, Object> features = packedStyleCellMap(getSingleRanges(r, c, rc, cc), null);
		// Batch mode keeps a single span payload: the first call stores it, and later calls add
		// their range to its range list, so all spans go out in one call.
		if (isBatch) {
			Map<String, Object> oldparam = (Map<String, Object>) orderlist.get(SetSpanMethod.SETSPAN.k());
			if (oldparam == null) {
				oldparam = features;
			} else {
				List<Map<String, Object>> rm = (List<Map<String, Object>>) oldparam.get(SetSpanMethod.RANGE.k());
				rm.add(packRangeFeature(r, c, rc, cc));
			}
			orderlist.put(SetSpanMethod.SETSPAN.k(), oldparam);
		} else {
			SpreadClientInvoker.invokeSetSpanMethod(view, spreadKey, features);
		}
	}

	public void updataValue(int r, int c, Object value) {
		// Each call adds one row, column and value map. In batch mode these collect in one list
		// under the value method; otherwise a one-element list is sent.
		Map<String, Object> valMap = packedUpdateCellMap(r, c, value);
		if (isBatch) {
			List<Map<String, Object>> oldparam = (List<Map<String, Object>>) orderlist
					.get(UpdataValueMethod.UPDATAVALUE.k());
			if (oldparam == null) {
				oldparam = new ArrayList<>();
			}
			oldparam.add(valMap);
			orderlist.put(UpdataValueMethod.UPDATAVALUE.k(), oldparam);
		} else {
			List<Map<String, Object>> cellValues = new ArrayList<>();
			cellValues.add(valMap);
			SpreadClientInvoker.invokeUpdataValueMethod(view, spreadKey, cellValues);
		}
	}

	public void updataValue(ICell cell, Object value) {
		// Takes the row and column from the cell.
		updataValue(cell.getRow(), cell.getCol(), value);
	}

	public void setFormula(int r, int c, Object value) {
		// Same flow as updataValue, but the payload carries the value under the formula key and
		// queues under the formula method.
		Map<String, Object> valMap = packedFormulaCellMap(r, c, value);
		if (isBatch) {
			List<Map<String, Object>> oldparam = (List<Map<String, Object>>) orderlist
					.get(SetFormulaMethod.SETFORMULA.k());
			if (oldparam == null) {
				oldparam = new ArrayList<>();
			}
			oldparam.add(valMap);
			orderlist.put(SetFormulaMethod.SETFORMULA.k(), oldparam);
		} else {
			List<Map<String, Object>> cellValues = new ArrayList<>();
			cellValues.add(valMap);
			SpreadClientInvoker.invokeSetFormulaMethod(view, spreadKey, cellValues);
		}
	}

	public void setF7TypeCell(int r, int c, int rc, int cc, int selectType, int dst) {
		Map<String, Object> feature = packRangeFeature(r, c, rc, cc);
		Map<String, Object> features;
		List<Map<String, Object>> items;
		// One payload holds one select type and display style, so the batch key appends both:
		// selectType 0 and dst 0 give the method name followed by "00", and ranges with the same
		// pair merge into that payload's range list.
		String key = SetF7TypeCellMethod.SETF7TYPECELL.k() + selectType + dst;
		if (isBatch) {
			features = (Map<String, Object>) orderlist.get(key);
			items = new ArrayList<>();
			if (features != null) {
				// Reuses the stored range list, so the new range is added to the queued payload.
				items = (List<Map<String, Object>>) features.get(SetF7TypeCellMethod.RANGE.k());
			} else {
				features = new HashMap<>();
			}
		} else {
			features = new HashMap<>();
			items = new ArrayList<>();
		}
		items.add(feature);
		features.put(SetF7TypeCellMethod.RANGE.k(), items);
		features.put(SetF7TypeCellMethod.SELECTTYPE.k(), selectType);
		features.put(SetF7TypeCellMethod.DISPLAYSTYLE.k(), dst);

		if (isBatch) {
			orderlist.put(key, features);
		} else {
			SpreadClientInvoker.invokeSetF7TypeCellMethod(view, spreadKey, features);
		}
	}

	public void lockCell(int r, int c, int rc, int cc) {
		// Queued locks from both lockCell overloads share one list under the lock method key.
		Map<String, Object> cell = packRangeFeature(r, c, rc, cc);
		if (isBatch) {
			List<Map<String, Object>> cells = (List<Map<String, Object>>) orderlist
					.get(LockCellMethod.LOACKCELL.k());
			if (cells == null) {
				cells = new ArrayList<>();
			}
			cells.add(cell);
			orderlist.put(LockCellMethod.LOACKCELL.k(), cells);
		} else {
			List<Map<String, Object>> cells = new ArrayList<>();
			cells.add(cell);
			SpreadClientInvoker.invokeLockCellMethod(view, spreadKey, cells);
		}
	}

	public void lockCell(List<Map<String, Object>> cells) {
		// An empty list sends and queues nothing.
		if (cells.isEmpty()) {
			return;
		}
		if (isBatch) {
			List<Map<String, Object>> list = (List<Map<String, Object>>) orderlist
					.get(LockCellMethod.LOACKCELL.k());
			if (list == null) {
				// In batch mode the elements are copied into the queued list, so the caller's list
				// is not held; in immediate mode it is passed as given.
				list = new ArrayList<>(16);
			}
			list.addAll(cells);
			orderlist.put(LockCellMethod.LOACKCELL.k(), list);
		} else {
			SpreadClientInvoker.invokeLockCellMethod(view, spreadKey, cells);
		}
	}

	public void unlockCell(int r, int c, int rc, int cc) {
		// Mirrors the single-range lockCell, collecting ranges under the unlock method key.
		Map<String, Object> cell = packRangeFeature(r, c, rc, cc);
		if (isBatch) {
			List<Map<String, Object>> cells = (List<Map<String, Object>>) orderlist
					.get(UnlockCellMethod.UNLOACKCELL.k());
			if (cells == null) {
				cells = new ArrayList<>();
			}
			cells.add(cell);
			orderlist.put(UnlockCellMethod.UNLOACKCELL.k(), cells);
		} else {
			List<Map<String, Object>> cells = new ArrayList<>();
			cells.add(cell);
			SpreadClientInvoker.invokeUnLockCellMethod(view, spreadKey, cells);
		}
	}

	public void setColumnsWidth(int col, int num) {
		Map<String, Object> map;
		List<Integer> cols;
		// Columns are grouped by width: the key appends num, so width 80 for column 2 and then
		// column 5 queues one payload with index list [2, 5] and size 80.
		String key = SetColumnsWidthMethod.SETCOLUMNSWIDTH.k() + num;
		if (isBatch) {
			map = (Map<String, Object>) orderlist.get(key);
			cols = new ArrayList<>();
			if (map != null) {
				cols = (List<Integer>) map.get(SetColumnsWidthMethod.INDEX.k());
			} else {
				map = new HashMap<>();
			}
		} else {
			map = new HashMap<>();
			cols = new ArrayList<>();
		}
		cols.add(col);
		// Writes the column list and the size into the payload.
		fillIndexAndNum(map, num, cols);

		if (isBatch) {
			orderlist.put(key, map);
		} else {
			SpreadClientInvoker.invokeSetColumsWidthMethod(view, spreadKey, map);
		}
	}

	/**
	 * Puts indexs under the width index key and num under the width size key; setRowsHeight also
	 * fills its payload through this method.
	 */
	private void fillIndexAndNum(Map<String, Object> map, int num, Object indexs) {
		map.put(SetColumnsWidthMethod.INDEX.k(), indexs);
		map.put(SetColumnsWidthMethod.NUM.k(), num);
	}

	public void setColumnsWidth(List<Integer> colIndexs, int num) {
		// In immediate mode the caller's list goes into the payload as given; in batch mode its
		// elements are copied into the list queued for that width.
		if (isBatch) {
			String key = SetColumnsWidthMethod.SETCOLUMNSWIDTH.k() + num;
			Map<String, Object> map = (Map<String, Object>) orderlist.get(key);
			List<Integer> oldcColindex = new ArrayList<>();
			if (map != null) {
				oldcColindex = (List<Integer>) map.get(SetColumnsWidthMethod.INDEX.k());
			} else {
				map = new HashMap<>();
			}
			oldcColindex.addAll(colIndexs);
			fillIndexAndNum(map, num, oldcColindex);
			orderlist.put(key, map);
		} else {
			Map<String, Object> map = new HashMap<>();
			fillIndexAndNum(map, num, colIndexs);
			SpreadClientInvoker.invokeSetColumsWidthMethod(view, spreadKey, map);
		}
	}

	public void setRowsHeight(List<Integer> rowIndexs, int height) {
		if (isBatch) {
			// Groups rows by height the same way: the key appends height, so rows queued with
			// height 25 share one payload whose index list grows with each call.
			String key = SetRowsHeightMethod.SETROWSHEIGHT.k() + height;
			Map<String, Object> map = (Map<String, Object>) orderlist.get(key);
			List<Integer> oldIndexs = new ArrayList<>(16);
			if (map != null) {
				oldIndexs = (List<Integer>) map.get(SetRowsHeightMethod.INDEX.k());
			} else {
				map = new HashMap<>(16);
			}
			oldIndexs.addAll(rowIndexs);
			fillIndexAndNum(map, height, oldIndexs);
			orderlist.put(key, map);
		} else {
			Map<String, Object> map = new HashMap<>(16);
			fillIndexAndNum(map, height, rowIndexs);
			SpreadClientInvoker.invokeSetRowsHeightMethod(view, spreadKey, map);
		}
	}

	public void setFrozenSheet(int r, int c, int tr, int tc, String flc, int si) {
		// Always sends at once; the six values go in as given under the frozen-sheet keys.
		Map<String, Object> features = new HashMap<>();
		features.put(SetFrozenSheetMethod.R.k(), r);
		features.put(SetFrozenSheetMethod.C.k(), c);
		features.put(SetFrozenSheetMethod.TR.k(), tr);
		features.put(SetFrozenSheetMethod.TC.k(), tc);
		features.put(SetFrozenSheetMethod.FLC.k(), flc);
		features.put(SetFrozenSheetMethod.SI.k(), si);
		SpreadClientInvoker.invokeSetFrozenSheetMethod(view, spreadKey, features);
	}

	public void setStyle(int r, int c, int rc, int cc, Map<String, Object> styleMap) {
		Map<String, Object> features = packedStyleCellMap(getSingleRanges(r, c, rc, cc), styleMap);
		// Each call adds a separate range-and-style payload to the queued style list. The list is
		// put into the queue when created and then grown in place, so no second put is needed.
		if (isBatch) {
			List<Map<String, Object>> list = (List<Map<String, Object>>) orderlist
					.get(SetCellStyleMethod.SETCELLSTYLE.k());
			if (list == null) {
				list = new ArrayList<>(16);
				orderlist.put(SetCellStyleMethod.SETCELLSTYLE.k(), list);
			}
			list.add(features);
		} else {
			SpreadClientInvoker.invokeSetCellStyleMethod(view, spreadKey, Lists.newArrayList(features));
		}
	}

	/**
	 * 
	 * 设置范围样式
	 * 
	 * @param rangeList
	 * @param styleMap
	 */
	public void setStyle(List<Map<String, Object>> rangeList, Map<String, Object> styleMap) {
		// Same as the single-range overload, but with the caller's range list inside the payload.
		Map<String, Object> features = packedStyleCellMap(rangeList, styleMap);
		if (isBatch) {
			List<Map<String, Object>> list = (List<Map<String, Object>>) orderlist
					.get(SetCellStyleMethod.SETCELLSTYLE.k());
			if (list == null) {
				list = new ArrayList<>(16);
				orderlist.put(SetCellStyleMethod.SETCELLSTYLE.k(), list);
			}
			list.add(features);
		} else {
			SpreadClientInvoker.invokeSetCellStyleMethod(view, spreadKey, Lists.newArrayList(features));
		}
	}

	public static Map<String, Object> packedUpdateCellMap(int r, int c, Object value) {
		// Packs the row, column and plain value for the value-update method.
		return packedCellMap(r, c, value, false);
	}

	public static Map<String, Object> packedFormulaCellMap(int r, int c, Object value) {
		return packedCellMap(r, c, value, true);
	}

	private static Map<String, Object> packedCellMap(int r, int c, Object val, boolean isFormula) {
		Map<String, Object> valMap = new HashMap<>();
		valMap.put(UpdataValueMethod.R.k(), r);
		valMap.put(UpdataValueMethod.C.k(), c);
		// The value goes under the formula key when isFormula is true and under the value key
		// otherwise; row and column always use the value method's keys.
		valMap.put(isFormula ? SetFormulaMethod.F.k() : UpdataValueMethod.V.k(), val);
		return valMap;
	}

	public static Map<String, Object> packedStyleCellMap(List<Map<String, Object>> rangeList,
			Map<String, Object> styleMap) {
		// Generic range payload, also used for spans, hyperlinks, resets and range reads; the
		// style entry is left out when styleMap is null or empty.
		Map<String, Object> features = new HashMap<>(16);
		features.put(SetCellStyleMethod.RANGE.k(), rangeList);
		if (MapUtils.isNotEmpty(styleMap)) {
			features.put(SetCellStyleMethod.STYLE.k(), styleMap);
		}
		return features;
	}

	public static Map<String, Object> packRangeFeature(int r, int c, int rc, int cc) {
		// r and c are the first row and column; rc and cc are the row and column counts, as
		// doF7OrLockCell fills them from a range's start and size.
		Map<String, Object> feature = new HashMap<>();
		feature.put(GetRangeValues.R.k(), r);
		feature.put(GetRangeValues.C.k(), c);
		feature.put(GetRangeValues.RC.k(), rc);
		feature.put(GetRangeValues.CC.k(), cc);
		return feature;
	}

	public Map<String, Object> packedMenuItemMap(String itemName, String itemText, String[] workArea) {
		// Shared by both menu methods; a submenu is added afterwards by
		// addContextMenuItemAndSubMenu.
		Map<String, Object> item = new HashMap<>(10);
		item.put(AddContextMenuItemsMethod.NAME.k(), itemName);
		item.put(AddContextMenuItemsMethod.TEXT.k(), itemText);
		item.put(AddContextMenuItemsMethod.WORKAREA.k(), workArea);
		return item;
	}

	public static void setColumnVisble(IClientViewProxy view, String spreadKey, int[] colArray, boolean isVisible) {
		// Static and always immediate; the whole index array and the visibility flag go in one
		// payload.
		Map<String, Object> features = new HashMap<>();
		features.put(SetColumnsVisible.COLS.k(), colArray);
		features.put(SetColumnsVisible.VALUE.k(), isVisible);
		SpreadClientInvoker.invokeSetColumnsVisibleMethod(view, spreadKey, features);
	}

	public static void setRowsVisble(IClientViewProxy view, String spreadKey, int[] rowArray, boolean isVisible) {
		// Static and always immediate; the whole row index array and the visibility flag go in one
		// payload.
		Map<String, Object> features = new HashMap<>();
		features.put(SetRowsVisible.ROWS.k(), rowArray);
		features.put(SetRowsVisible.VALUE.k(), isVisible);
		SpreadClientInvoker.invokeSetRowsVisibleMethod(view, spreadKey, features);
	}

	/**
	 * 
	 * 设置工作表选项
	 * 
	 * @param optionkey
	 * @param optionValue
	 */
	public void setWorksheetOptions(String optionkey, Object optionValue) {
		// Sends one option at once, wrapped as a single-entry options map inside a one-element
		// list; batch mode is not used.
		Map<String, Object> workSheetOptions = new HashMap<>();
		Map<String, Object> options = new HashMap<>();
		options.put(optionkey, optionValue);
		workSheetOptions.put(SetWorkSheetOptions.OPTIONS.k(), options);
		SpreadClientInvoker.invokeSetWorksheetOptions(view, spreadKey, Lists.newArrayList(workSheetOptions));
	}

	/**
	 * 
	 * 增加菜单
	 * 
	 * @param itemName
	 * @param itemText
	 * @param workArea
	 */
	public void addContextMenuItem(String itemName, String itemText, String[] workArea) {
		Map<String, Object> item = packedMenuItemMap(itemName, itemText, workArea);
		// Batch mode collects bare items, which startToInvoke wraps. Immediate mode wraps a
		// one-item list with the invokeAction callback here, so both paths send the same shape.
		if (isBatch) {
			List<Map<String, Object>> list = (List<Map<String, Object>>) orderlist
					.get(AddContextMenuItemsMethod.ADDCONTENTMENUITEMS.k());
			if (list == null) {
				list = new ArrayList<>(16);
			}
			list.add(item);
			orderlist.put(AddContextMenuItemsMethod.ADDCONTENTMENUITEMS.k(), list);
		} else {
			List<Map<String, Object>> items = new ArrayList<>(16);
			items.add(item);
			Map<String, Object> features = new HashMap<>();
			features.put(AddContextMenuItemsMethod.CALLBACK.k(), "invokeAction");
			features.put(AddContextMenuItemsMethod.ITEMS.k(), items);
			SpreadClientInvoker.addContextMenuItemsMethod(view, spreadKey, features);
		}
	}

	public void addContextMenuItemAndSubMenu(String itemName, String itemText, String[] workArea,
			List<Map<String, Object>> subMenuItems) {
		Map<String, Object> item = packedMenuItemMap(itemName, itemText, workArea);
		// The submenu list is stored by reference, so the item holds the caller's list rather than
		// a copy.
		item.put(AddContextMenuItemsMethod.SUBMENU.k(), subMenuItems);

		if (isBatch) {
			List<Map<String, Object>> list = (List<Map<String, Object>>) orderlist
					.get(AddContextMenuItemsMethod.ADDCONTENTMENUITEMS.k());
			if (list == null) {
				list = new ArrayList<>(16);
			}
			list.add(item);
			orderlist.put(AddContextMenuItemsMethod.ADDCONTENTMENUITEMS.k(), list);
		} else {
			List<Map<String, Object>> items = new ArrayList<>(16);
			items.add(item);
			Map<String, Object> features = new HashMap<>();
			features.put(AddContextMenuItemsMethod.CALLBACK.k(), "invokeAction");
			features.put(AddContextMenuItemsMethod.ITEMS.k(), items);
			SpreadClientInvoker.addContextMenuItemsMethod(view, spreadKey, features);
		}
	}

	public void invokeSetCellTag(List<Map<String, Object>> pointParms) {
		// Batch mode copies the point maps into one queued list keyed by the cell-tag method name,
		// which startToInvoke sends unchanged.
		if (isBatch) {
			List<Map<String, Object>> list = (List<Map<String, Object>>) orderlist
					.get(SpreadProperties.P.setCellTag.getName());
			if (list == null) {
				list = new ArrayList<>(16);
			}
			list.addAll(pointParms);
			orderlist.put(SpreadProperties.P.setCellTag.getName(), list);
		} else {
			SpreadClientInvoker.invokeSetCellTag(view, spreadKey, pointParms);
		}

	}

	/**
	 * 
	 * 设置超链接
	 * 
	 * @param r
	 * @param c
	 * @param rc
	 * @param cc
	 * @param callBackName
	 */
	public void setHyperLinkCellSimple(int r, int c, int rc, int cc, String callBackName) {
		// Reuses the range payload and adds the invokeAction callback and the name of the method
		// the client should call back; always sent at once.
		Map<String, Object> features = packedStyleCellMap(getSingleRanges(r, c, rc, cc), null);
		features.put(setHyperLinkCellMethod.CALLBACK.k(), "invokeAction");
		features.put(setHyperLinkCellMethod.INVOKEMETHOD.k(), callBackName);
		SpreadClientInvoker.setHyperLinkCellMethod(view, spreadKey, features);
	}

	/**
	 * 
	 * 设置超链接
	 * 
	 * @param rangeList
	 * @param callBackName
	 */
	public void setHyperLinkCellSimple(List<Map<String, Object>> rangeList, String callBackName) {
		// List form of the single-range overload, with the caller's ranges placed in the payload.
		Map<String, Object> features = packedStyleCellMap(rangeList, null);
		features.put(setHyperLinkCellMethod.CALLBACK.k(), "invokeAction");
		features.put(setHyperLinkCellMethod.INVOKEMETHOD.k(), callBackName);
		SpreadClientInvoker.setHyperLinkCellMethod(view, spreadKey, features);
	}

	/**
	 * 
	 * 工具栏项目锁定
	 * 
	 * @see ToolbarItemNamesEnum
	 * @param islock 是否锁定
	 * @param items  锁定的名字
	 */
	public void lockAllToolbarItems(boolean islock, ToolbarItemNamesEnum... items) {
		// The lock flag is sent as 1 or 0. Each enum value becomes one entry, and with no items an
		// empty list is still sent.
		int lockinfo = islock ? 1 : 0;
		List<Map<String, Object>> toolbarItems = new ArrayList<>(items.length);
		for (ToolbarItemNamesEnum itemNamesEnum : items) {
			toolbarItems.add(MapInitHelper.ofMap(LockToolbarItemsMethod.NAME.k(), itemNamesEnum,
					LockToolbarItemsMethod.ISLOCK.k(), lockinfo));
		}
		SpreadClientInvoker.invokeLockToolbarItems(view, spreadKey, toolbarItems);
	}

	/**
	 * 批量删除行
	 * 
	 * @param startrow 起始行
	 * @param count    行数
	 */
	public void batchDelRow(int startrow, int count) {
		// Sends one block: status true and a data list with one index-and-count entry; for
		// example, batchDelRow(5, 3) removes rows 5 to 7 as index 5, count 3.
		LinkedHashMap<String, Object> map = packInsertMap(startrow, count);
		SpreadClientInvoker.invokeDelRow(view, spreadKey, map);
	}

	/**
	 * 批量删除列
	 * 
	 * @param startcol 起始列
	 * @param count    列数
	 */
	public void batchDelCol(int startcol, int count) {
		// Columns are deleted the same way, as one block of count columns starting at startcol.
		LinkedHashMap<String, Object> map = packInsertMap(startcol, count);
		SpreadClientInvoker.invokeDelCol(view, spreadKey, map);
	}

	/**
	 * Builds the delete payload for both rows and columns; LinkedHashMap keeps status before data.
	 */
	private static LinkedHashMap<String, Object> packInsertMap(int startindex, int count) {
		LinkedHashMap<String, Object> map = new LinkedHashMap<>(16);
		map.put("status", true);
		List<Map<String, Object>> rangeList = new ArrayList<>();
		Map<String, Object> data = new HashMap<>();
		data.put("index", startindex);
		data.put("count", count);
		rangeList.add(data);
		map.put("data", rangeList);
		return map;
	}

	/**
	 * 获取spread中全局所有数据
	 * 
	 * @param sm
	 */
	public void getRangeValuesFromSpread(ISheetManager sm) {
		ISheet sheet = sm.getSheet();
		int maxRowCount = sheet.getMaxRowCount();
		int maxColumnCount = sheet.getMaxColumnCount();
		// Requests the whole sheet as one range starting at row 0, column 0, with the sheet's
		// maximum row and column counts as sizes and compression on; always sent at once.
		Map<String, Object> features = packedStyleCellMap(getSingleRanges(0, 0, maxRowCount, maxColumnCount), null);
		features.put(GetRangeValues.COMPRESSION.k(), true);
		SpreadClientInvoker.invokeGetRangeValueMethod(view, spreadKey, features);
	}

	public void invokeF7OrLockCell(ISheetManager sm, boolean isReport) {
		// Turns batch mode on and leaves it on after flushing, so later calls on this instance
		// keep queuing until startToInvoke is called again.
		setBatch(true);
		sm.getAreaRanges().forEach(m -> {
			// Passing null processes every float setting of each area.
			invokeF7OrLockCell(m, null, isReport);
		});
		// One flush sends the F7 and lock ranges of all areas, merged by key.
		startToInvoke();
	}

	/**
	 * 
	 * 锁定或者设置F7
	 * 
	 * @param areaSetting
	 * @param floatInfo
	 * @param isReport
	 */
	public void invokeF7OrLockCell(IDataAreaSetting areaSetting, IFloatInfo floatInfo, boolean isReport) {
		// 未指定浮动信息时处理全部浮动信息
		boolean isBreak = false;
		// For relation areas, the first ranges become F7 cells only when isReport is true and are
		// locked otherwise; the second ranges are always locked.
		if (areaSetting.isRelation()) {
			Tuple<List<RangeModel>, List<RangeModel>> tuple = areaSetting.getRelationFloatRanges();
			doF7OrLockCell(isReport, tuple.k);
			doF7OrLockCell(false, tuple.v);
		} else {
			// With no float info given, every float setting is processed; otherwise only the first
			// one whose original range equals the given one is processed.
			if (floatInfo == null) {
				isBreak = true;
			}
			// When isBreak is true the || test stops before reading floatInfo, so a null floatInfo
			// is not dereferenced.
			for (IFloatInfo info : areaSetting.getFloatInfos()) {

				// 只处理指定的浮动信息
				if (isBreak || info.getOriginalRange().equals(floatInfo.getOriginalRange())) {
					Tuple<List<RangeModel>, List<RangeModel>> tuple = areaSetting.getFloatDimRanges(info);
					doF7OrLockCell(isReport, tuple.k);
					doF7OrLockCell(false, tuple.v);
					// A match on a given float info ends the loop after its ranges are handled.
					if (!isBreak) {
						break;
					}
				}
			}
		}
	}

	public void doF7OrLockCell(boolean isF7, List<RangeModel> rangeModels) {
		// Null or empty lists do nothing. F7 cells use select type 0 and display style 0, and each
		// range passes its start row (y), start column (x), row count and column count; in batch
		// mode these calls only queue.
		if (CollectionUtils.isNotEmpty(rangeModels)) {
			rangeModels.forEach(r -> {
				if (isF7) {
					setF7TypeCell(r.getY_start(), r.getX_start(), r.getRowSize(), r.getColSize(), 0, 0);
				} else {
					lockCell(r.getY_start(), r.getX_start(), r.getRowSize(), r.getColSize());
				}
			});
		}
	}

	/**
	 * 重置单元格样式
	 * 
	 * @param r  起始行
	 * @param c  起始列
	 * @param rc 行数
	 * @param cc 列数
	 */
	public void resetCellStyle(int r, int c, int rc, int cc) {
		List<Map<String, Object>> cells = getSingleRanges(r, c, rc, cc);
		// Batch mode collects bare ranges under the reset method key, which startToInvoke wraps;
		// immediate mode wraps the one range here.
		if (isBatch) {
			List<Map<String, Object>> oldMapList = (List<Map<String, Object>>) orderlist
					.get(ResetCellMethod.RESETCELL.k());
			if (oldMapList == null) {
				oldMapList = cells;
			} else {
				oldMapList.addAll(cells);
			}
			orderlist.put(ResetCellMethod.RESETCELL.k(), oldMapList);
		} else {
			SpreadClientInvoker.invokeResetCellMethod(view, spreadKey, packedStyleCellMap(cells, null));
		}
	}

	/**
	 * 
	 * 设置区域单元格样式
	 * 
	 * @param sm          sheet管理
	 * @param styleMap    样式
	 * @param isOnlyDataArea 是否只设置数据区域
	 * @param predicate   cell断言判断
	 */
	public static void setCellStyleMethod(ISheetManager sm,IClientViewProxy clientViewProxy,String spreadKey, Map<String, Object> styleMap, boolean isOnlyDataArea, Predicate<Cell> predicate) {
			// Each cell that passes the predicate becomes its own 1 by 1 range, and all of them go
			// out in one style call.
			List<Map<String, Object>> rangeList = new ArrayList<>(16);
			// Without isOnlyDataArea every cell of the sheet is tested; with it, only the cells
			// inside each area range are tested.
			if (!isOnlyDataArea) {
				sm.getSheet().iteratorCells(cell -> {
					if (predicate.test(cell)) {
						rangeList.add(packRangeFeature(cell.getRow(), cell.getCol(), 1, 1));
					}
				});
		} else {
				sm.getAreaRanges().forEach(m -> {
					sm.getSheet().iteratorRangeCells(new RangeModel(m.getAreaRange()), cell -> {
						if (predicate.test(cell)) {
							rangeList.add(packRangeFeature(cell.getRow(), cell.getCol(), 1, 1));
						}
					});
				});
			}
			// Nothing is sent when no cell passes the predicate.
			if (CollectionUtils.isNotEmpty(rangeList)) {
			SpreadClientInvoker.invokeSetCellStyleMethod(clientViewProxy, spreadKey, Lists.newArrayList(packedStyleCellMap(rangeList, styleMap)));
		}
	}

	/**
	 * 
	 * 调用回调
	 * 
	 * @param callBackMethod
	 */
	public void invokeCallBack(String callBackMethod) {
		// Asks the client to call the named method back through invokeAction; always sent at once.
		Map<String, Object> params = new HashMap<>(2);
		params.put(CallBackActionMethod.CALLBACK.k(), "invokeAction");
		params.put(CallBackActionMethod.INVOKEMETHOD.k(), callBackMethod);
		SpreadClientInvoker.invokeCallBack(view, spreadKey, params);
	}

}
