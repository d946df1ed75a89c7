/*
 * Draws and clears marker tags on spreadsheet cells for data areas and float areas, marking only
 * the start and end corners of each range. drawMarkPoint first clears the markers of a cached
 * earlier sheet manager, then draws those of the current one. dealSpecialCells queues every tag
 * call on one batched SpreadEasyInvoker and sends them together with startToInvoke.
 */
package kd.epm.emr.formplugin.template.helper;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.epm.emr.business.template.ISheetManager;
import kd.epm.emr.business.template.QuickFloatBean;
import kd.epm.emr.business.template.SequenceInfo;
import kd.epm.emr.business.template.SheetManager;
import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.business.template.areasetting.IFloatInfo;
import kd.epm.emr.formplugin.report.cache.MatchFloatOrRelationAreaInfo;
import kd.epm.emr.formplugin.spread.SpreadEasyInvoker;
import kd.epm.epbs.common.util.ObjectSerialUtil;
import kd.epm.epbs.common.util.RangeModel;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class MarkSpecialCellHelper {

	/**
	 * Page cache key for the serialized sheet manager whose markers are currently drawn.
	 */
	public static final String OLDSPREAD = "oldspread";
	public static final String DATAAREA_BC = "#66CDAA";
	public static final String FLOATAREA_BC ="red";

	public static void cacheOldSpread(IPageCache pageCache, ISheetManager sm) {
		pageCache.put(OLDSPREAD, ObjectSerialUtil.toByteSerialized(sm));
	}

	public static void markSpecialCells(SpreadEasyInvoker invoker, IDataAreaSetting multiAreaSetting, boolean mark) {
		if (multiAreaSetting == null) {
			return;
		}
		// Data area corners use DATAAREA_BC and each float area's corners FLOATAREA_BC; all are
		// sent in a single invokeSetCellTag call.
		List<Map<String, Object>> pointParms = getMarkPointParms(new RangeModel(multiAreaSetting.getAreaRange()),
				DATAAREA_BC, mark);
		List<IFloatInfo> floatInfos = multiAreaSetting.getFloatInfos();
		if (CollectionUtils.isNotEmpty(floatInfos)) {
			floatInfos.forEach(f -> {
				pointParms.addAll(getMarkPointParms(new QuickFloatBean(multiAreaSetting, f).getFloatRange(),
						FLOATAREA_BC, mark));
			});
		}
		invoker.invokeSetCellTag(pointParms);
	}

	/**
	 * Marks one float area only and does not call startToInvoke; the caller sends the batch.
	 */
	public static void markSpecialCells(SpreadEasyInvoker invoker, IDataAreaSetting multiAreaSetting, IFloatInfo f,
			boolean mark) {
		QuickFloatBean qfb = new QuickFloatBean(multiAreaSetting, f);
		invoker.invokeSetCellTag(
				getMarkPointParms(qfb.getFloatRange(), FLOATAREA_BC, mark));
	}

	public static void markSpecialCells(List<MatchFloatOrRelationAreaInfo> infos, SpreadEasyInvoker invoker,
			boolean isMark) {
		// Per entry, the data area is marked when DStartOrEnd holds and the float area when
		// FStartOrEnd holds; the batch is sent once after the loop.
		infos.forEach(info -> {
			if (info.getDStartOrEnd()) {
				invoker.invokeSetCellTag(getMarkPointParms(
						new RangeModel(info.getAreaSetting().getAreaRange()), DATAAREA_BC, isMark));
			}
			if (info.getFStartOrEnd()) {
				markSpecialCells(invoker, info.getAreaSetting(), info.getFloatInfo(), isMark);
			}
		});
		invoker.startToInvoke();
	}

	public static void dealSpecialCells(IFormView view, String spreadKey, ISheetManager sm, boolean isMark,
			boolean isFromTemplate) {
		List<IDataAreaSetting> areaSettings = sm.getAreaRanges();
		SpreadEasyInvoker invoker = new SpreadEasyInvoker(view.getService(IClientViewProxy.class), spreadKey);
		// Batch mode lets all tag calls of every area go out together at the startToInvoke below.
		invoker.setBatch(true);
		if (CollectionUtils.isNotEmpty(areaSettings)) {
			List<SequenceInfo> sequenceInfos = new ArrayList<>(16);
			areaSettings.forEach(m -> {
				markSpecialCells(invoker, m, isMark);
				// Sequence areas are collected only when the call comes from the template side.
				if (isFromTemplate && CollectionUtils.isNotEmpty(m.getSequenceInfos())) {
					sequenceInfos.addAll(m.getSequenceInfos());
				}
			});
			if (CollectionUtils.isNotEmpty(sequenceInfos)) {
				SequenceSettingHelper.markSeqAreaCells(sequenceInfos, sm, isMark, invoker);
			}
		}
		invoker.startToInvoke();
	}

	/**
	 * 画标记点
	 * 
	 */
	public static void drawMarkPoint(IPageCache pageCache, IFormView view, ISheetManager sm, String spreadKey,
			boolean isclean, boolean isFromTemplate) {
		// Old markers are cleared first, with mark false, so markers of areas that were removed or
		// moved do not remain; then the current areas are drawn.
		String s = pageCache.get(OLDSPREAD);
		if (StringUtils.isNotEmpty(s)) {
			SheetManager oldSm = (SheetManager) ObjectSerialUtil.deSerializedBytes(s);
			dealSpecialCells(view, spreadKey, oldSm, false, isFromTemplate);
		}
		dealSpecialCells(view, spreadKey, sm, true, isFromTemplate);
		// 清理页面缓存
		if (isclean) {
			// Without isclean the snapshot stays cached and a later call clears the same old
			// markers again.
			pageCache.remove(OLDSPREAD);
		}

	}

	/**
	 * 获取每个sheet画数据区域标记点的参数
	 */
	public static List<Map<String, Object>> getMarkPointParms(RangeModel rangeModel, String color,
			boolean mark) {
		List<Map<String, Object>> markPoints = new ArrayList<>(16);
		// A single-cell range gets one entry with positions 0 and 2; otherwise x 2..5 and y 1..4
		// give r=1, c=2 with [0] and r=4, c=5 with [2].
		if (rangeModel.getX_start() == rangeModel.getX_end() && rangeModel.getY_start() == rangeModel.getY_end()) {
			markPoints.add(packedCellMap(rangeModel.getY_start(), rangeModel.getX_start(), mark,
					Lists.newArrayList(0, 2), color));
		} else {
			markPoints.add(packedCellMap(rangeModel.getY_start(), rangeModel.getX_start(), mark,
					Lists.newArrayList(0), color));
			markPoints.add(packedCellMap(rangeModel.getY_end(), rangeModel.getX_end(), mark,
					Lists.newArrayList(2), color));
		}
		return markPoints;
	}

	/**
	 * 封装标记点信息
	 * 
	 * @param indexs 标记位置信息
	 */
	public static Map<String, Object> packedCellMap(int r, int c, boolean isNeedMark, List<Integer> indexs,
			String color) {
		// Keys r and c locate the cell, st says whether to draw or clear, pos gives the marker
		// positions and bc the color.
		Map<String, Object> features = new HashMap<>(16);
		features.put("r", r);
		features.put("c", c);
		features.put("st", isNeedMark); // 标记
		features.put("pos", indexs);
		features.put("bc", color);
		return features;
	}

}
