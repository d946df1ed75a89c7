/*
 * Entry points for sequence-area handling in a sheet; the overload taking only a sheet manager
 * gathers the sequence infos of all its area settings and passes them to the list overload.
 */
package kd.epm.emr.formplugin.template.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.epm.emr.business.template.ISheetManager;
import kd.epm.emr.business.template.SequenceInfo;
import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.formplugin.spread.SpreadEasyInvoker;

public class SequenceSettingHelper {

	public static void adjustFromArea(Set<SequenceInfo> removeSequenceInfo, List<IDataAreaSetting> multiAreaSettings) {
		// 空实现
	}

	public static void updateSequenceInfo(ISheetManager sheetManager) {
		// 空实现
	}

	public static void markSeqAreaCells(List<SequenceInfo> sequenceInfos, ISheetManager sm, boolean mark,
			SpreadEasyInvoker invoker) {
		// 空实现
	}

	public static void markSeqAreaCells(ISheetManager sm, boolean mark, SpreadEasyInvoker invoker) {
		List<SequenceInfo> sequenceInfos = new ArrayList<>(16);
		// Sequence infos are gathered in area order into one list before the single delegating
		// call.
		sm.getAreaRanges().forEach(m -> {
			sequenceInfos.addAll(m.getSequenceInfos());
		});
		markSeqAreaCells(sequenceInfos, sm, mark, invoker);
	}

}
