/*
 * Guards and maintains a sheet's data-area settings when rows or columns are inserted or deleted,
 * and when a new area is defined. rowColOperationCheck is the entry point for a pending row or
 * column operation: it walks every area, sending relation areas to checkRelationDataArea and all
 * others to checkDimDataArea, which splits into fixed-area and floating-area checks. Each check
 * aborts by throwing KDBizException with a localized message. setDataAreaBeforeCheck validates a
 * proposed range and returns a message instead of throwing. After an operation,
 * adjustMultiAreaSetting shifts every area and collects sequence infos that no longer fit,
 * correctionAreaSettings drops broken areas, and sortAreaSettings reorders areas and their float
 * infos.
 */
package kd.epm.emr.formplugin.template.helper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.epm.emr.business.template.ISheetManager;
import kd.epm.emr.business.template.SequenceInfo;
import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.business.template.areasetting.IFloatInfo;
import kd.epm.emr.business.template.relation.RelationAreaInfo;
import kd.epm.emr.common.spread.domain.view.builder.dynamic.event.AdjustRangeEvent;
import kd.epm.emr.common.spread.domain.view.event.NotifyEvent;
import kd.epm.emr.common.template.enums.FloatTypeEnum;
import kd.epm.emr.common.template.enums.RowColExcuteEnum;
import kd.epm.emr.formplugin.spread.AskExcuteInfo;
import kd.epm.epbs.common.util.ExcelUtils;
import kd.epm.epbs.common.util.RangeModel;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Holds no state; every method works only on the ISheetManager, AskExcuteInfo or list passed in.
 */
public class TemplateAreaManagerHelper {
    /**
     * Checks one relation area against the pending operation and returns how many deleted rows
     * fall inside it. It returns 0 when function is null, when not in report mode, or for inserts.
     * In report mode, any inserted or deleted column inside the area throws, while inserted rows
     * are always allowed. The function argument is only tested for null here.
     */
    private static <RelationModelBean> int checkRelationDataArea(AskExcuteInfo info, RangeModel rangeModel, RelationAreaInfo relationAreaInfo, boolean isReport, Function<String, RelationModelBean> function) {
        // Operation code 0 means rows; any other value is handled as columns.
        boolean isRow = info.getOperation() == 0;
        boolean isAdd = RowColExcuteEnum.INSERTROW == info.getMethod() || RowColExcuteEnum.INSERTCOL == info.getMethod();
        List<Integer> datas = info.getOperationdata();
        int delRows = 0;
        if (function != null) {
            // Each entry is one row or column index touched by the operation, tested against
            // rangeModel.
            for (Integer s : datas) {
                if (isAdd) {
                    if (!isRow && isReport) {
                        if (rangeModel.isColInArea(s)) {
                            throw new KDBizException(ResManager.loadKDString("关系区域内不允许插入和删除列。", "TemplateAreaManagerHelper_0", "epm-emr-formplugin", new Object[0]));
                        }
                    }
                    continue;
                }
                // Example: in report mode, deleting rows 3 and 4 from an area spanning rows 2 to 5
                // returns 2, which the caller compares with the area's row count.
                if (isRow) {
                    //删除行操作时，统计区域内被删除的行数
                    if (isReport && rangeModel.isRowInArea(s)) {
                        delRows++;
                    }
                } else {
                    //删除列时，如果列在区域内，则禁止操作
                    if (rangeModel.isColInArea(s) && isReport) {
                        throw new KDBizException(ResManager.loadKDString("关系区域内不允许插入和删除列。", "TemplateAreaManagerHelper_0", "epm-emr-formplugin", new Object[0]));
                    }
                }
            }
        }
        return delRows;
    }

    /**
     * Rejects an operation that touches a fixed area. Only the first in-area index decides the
     * outcome, because the loop breaks after judging it, unless that index lies inside a matching
     * float range, in which case scanning goes on. With float NONE, any in-area index throws. With
     * ROW float, only row indexes inside some float range pass, so column changes are rejected;
     * COL float mirrors this. Any other float kind breaks without setting the flag, so nothing is
     * thrown.
     */
    private static void checkFixDimDataArea(List<Integer> datas, RangeModel rangeModel, boolean isRow, IDataAreaSetting m) {
        boolean isNeedTips = false;
        for (Integer d : datas) {
            // only rows/cols inside the area are checked
            if ((isRow && rangeModel.isRowInArea(d)) || (!isRow && rangeModel.isColInArea(d))) {
                if (FloatTypeEnum.NONE == m.getFloatOnWhere()) {
                    isNeedTips = true;
                } else if (FloatTypeEnum.ROW == m.getFloatOnWhere()) {
                    /*
                       if start row and  end row in area ,and there is a float range,and there is one at least float in row, and its range include the current row,thats it
                       for col changes ,act as is not in a  float type
                    */
                    if (isRow && m.getFloatInfos().stream().anyMatch(f -> m.getFloatRange(f, rangeModel).isRowInArea(d))) {
                        continue;
                    }
                    isNeedTips = true;
                } else if (FloatTypeEnum.COL == m.getFloatOnWhere()) {
                    if (!isRow && m.getFloatInfos().stream().anyMatch(f -> m.getFloatRange(f, rangeModel).isColInArea(d))) {
                        continue;
                    }
                    isNeedTips = true;
                }
                // Reached once an in-area index has been judged, so later indexes are never
                // examined.
                break;
            }
        }
        if (isNeedTips) {
            throw new KDBizException(ResManager.loadKDString("固定区域内不允许插入和删除行列。", "TemplateAreaManagerHelper_1", "epm-emr-formplugin", new Object[0]));
        }
    }

    /**
     * For each float info of the area, derives its float range and checks every touched index
     * against it. An insert is rejected when it runs across the floating direction, meaning a row
     * into a column float or a column into a row float. A delete along the floating direction is
     * counted per float. A delete across it throws, but only in report mode. Areas without float
     * infos are skipped entirely.
     */
    private static void checkFloatDimDataArea(IDataAreaSetting m, RangeModel rangeModel, AskExcuteInfo info, boolean isReport) {
        if (CollectionUtils.isNotEmpty(m.getFloatInfos())) {
            boolean isRow = info.getOperation() == 0;
            boolean isAdd = RowColExcuteEnum.INSERTROW == info.getMethod() || RowColExcuteEnum.INSERTCOL == info.getMethod();

            List<Integer> datas = info.getOperationdata();
            for (IFloatInfo f : m.getFloatInfos()) {
                // Reset for each float, so every float range's deletions are counted separately.
                int delRows = 0;
                RangeModel floatRange = m.getFloatRange(f, rangeModel);
                // Any float type other than ROW, including COL, is handled as column floating
                // here.
                boolean isRowFloat = FloatTypeEnum.ROW == f.getFloatType();
                for (Integer data : datas) {
                    if (isAdd) {
                        if (isRow) {
                            // add row ,need check float row ,if in range then checked
                            if (floatRange.isRowInArea(data) && !isRowFloat) {
                                throw new KDBizException(getRowOrColTips(isReport, false));
                            }
                        } else {
                            //add col ,need check col int float col
                            if (isRowFloat && floatRange.isColInArea(data)) {
                                throw new KDBizException(getRowOrColTips(isReport, true));
                            }
                        }
                    } else {
                        if (isRow) {
                            if (floatRange.isRowInArea(data)) {
                                //change row ,we should check the row change cause float offset
                                if (isRowFloat) {
                                    delRows++;
                                } else if (isReport) {//not float ,can not delete data
                                    throw new KDBizException(getRowOrColTips(isReport, false));
                                }
                            }
                        } else {
                            //delete col ,col float counts the deleted cols ,row float can not delete
                            if (floatRange.isColInArea(data)) {
                                if (isRowFloat) {
                                    if (isReport) {
                                        throw new KDBizException(getRowOrColTips(isReport, true));
                                    }
                                } else {
                                    delRows++;
                                }
                            }
                        }
                    }
                }
                // Example: a row float covering 3 rows, with rows 4, 5 and 6 all deleted in report
                // mode, gives delRows 3. That equals getRowSize, so the delete is rejected because
                // it would empty the float. Deleting only 2 of those rows passes.
                if (delRows != 0 && isReport && (isRowFloat && floatRange.getRowSize().intValue() == delRows || (!isRowFloat && floatRange.getColSize().intValue() == delRows))) {
                    throw new KDBizException(ResManager.loadKDString("请不要删除全部浮动区域行/列。", "TemplateAreaManagerHelper_2", "epm-emr-formplugin", new Object[0]));
                }
            }
        }
    }

    /**
     * 根据当前数据区域的类型，检查数据区域内行列维度是否匹配，不允许操作
     * - 浮动区域，特定的浮动区域只有浮动的行列允许操作
     * - 固定区域禁止操作
     */
    private static void checkDimDataArea(AskExcuteInfo info, RangeModel rangeModel, IDataAreaSetting m, boolean isReport) {
        //处理固定区域
        if (isReport) {
            // Fixed-area rules apply only in report mode; float rules run in both modes, and
            // report mode adds the delete restrictions.
            checkFixDimDataArea(info.getOperationdata(), rangeModel, info.getOperation() == 0, m);
        }
        //处理浮动区域
        checkFloatDimDataArea(m, rangeModel, info, isReport);
    }

    /**
     * Returns without checking when the sheet has no areas. The event source must be an
     * AskExcuteInfo, or the cast fails. The first violating area stops the loop with an exception,
     * so later areas are not checked.
     */
    public static <RelationModelBean> void rowColOperationCheck(NotifyEvent notifyEvent, ISheetManager sm, boolean isReport, Function<String, RelationModelBean> function) {
        if (!sm.hasAreaRange()) {
            return;
        }
        AskExcuteInfo info = (AskExcuteInfo) notifyEvent.getSource();
        boolean isAdd = RowColExcuteEnum.INSERTROW == info.getMethod() || RowColExcuteEnum.INSERTCOL == info.getMethod();
        for (IDataAreaSetting m : sm.getAreaRanges()) {
            // A fresh RangeModel is built from each area's range string and shared by the nested
            // checks for that area.
            RangeModel rangeModel = new RangeModel(m.getAreaRange());
            if (m.isRelation()) {
                int delRows = checkRelationDataArea(info, rangeModel, m.getRelationAreaInfo(), isReport, function);
                if (isReport) {
                    // Compares the deleted count with the row size of the whole relation area, so
                    // a delete that removes every row of it is rejected.
                    if (!isAdd && rangeModel.getRowSize() == delRows) {
                        throw new KDBizException(ResManager.loadKDString("请不要删除全部区域行/列。", "TemplateAreaManagerHelper_3", "epm-emr-formplugin", new Object[0]));
                    }
                }
            } else {
                //除了关系区域，其它区域一起处理
                checkDimDataArea(info, rangeModel, m, isReport);
            }
        }
    }

    /**
     * Picks the localized message by mode and by which direction is blocked; isRow true means
     * columns are blocked in a row-floating range. The report variants mention both insert and
     * delete, the other mode only insert, matching what each mode rejects.
     */
    private static String getRowOrColTips(boolean isReport, boolean isRow) {
        String tips;
        if (isReport) {
            tips = isRow ? ResManager.loadKDString("行浮动时，不允许在浮动区域插入和删除列。", "TemplateAreaManagerHelper_4", "epm-emr-formplugin", new Object[0]) : ResManager.loadKDString("列浮动时，不允许在浮动区域插入和删除行。", "TemplateAreaManagerHelper_5", "epm-emr-formplugin", new Object[0]);
        } else {
            tips = isRow ? ResManager.loadKDString("行浮动时，不允许在浮动区域插入列。", "TemplateAreaManagerHelper_6", "epm-emr-formplugin", new Object[0]) : ResManager.loadKDString("列浮动时，不允许在浮动区域插入行。", "TemplateAreaManagerHelper_7", "epm-emr-formplugin", new Object[0]);
        }
        return tips;
    }

    /**
     * Validates a proposed area string before it becomes a data area. Returns a message for the
     * first problem found, or null when the range may be used. Empty input, or input without ':',
     * returns a message before any area is consulted. When the input passes these checks and the
     * settings list is empty, the result is null.
     */
    public static String setDataAreaBeforeCheck(String selectArea, List<IDataAreaSetting> settings) {
        String msg = "";

        if (StringUtils.isEmpty(selectArea)) {
            msg = ResManager.loadKDString("区域不能为空。", "TemplateAreaManagerHelper_8", "epm-emr-formplugin", new Object[0]);
        } else if (selectArea.indexOf(':') == -1) {
            msg = ResManager.loadKDString("请输入正确的单元格范围。", "TemplateAreaManagerHelper_9", "epm-emr-formplugin", new Object[0]);
        }

        if (StringUtils.isNotEmpty(msg)) {
            // Stops early, so the RangeModel below is only built from a string containing ':'.
            return msg;
        }
        if (CollectionUtils.isNotEmpty(settings)) {
            RangeModel selectRange = new RangeModel(selectArea);
            for (IDataAreaSetting ps : settings) {
                String areaRange = ps.getAreaRange();
                // Existing areas that overlap the selection are skipped, so the float, sequence
                // and ROWCOL rules below apply only to areas that do not overlap it.
                if (ExcelUtils.isOverlap(areaRange, selectArea)) {
                    continue;
                }
                //浮动区域判断
                if (CollectionUtils.isNotEmpty(ps.getFloatInfos())) {
                    RangeModel rangeModel = new RangeModel(areaRange);
                    for (IFloatInfo f : ps.getFloatInfos()) {
                        RangeModel floatRange = ps.getFloatRange(f, rangeModel);
                        if (FloatTypeEnum.ROW == f.getFloatType()) {
                            //选中区域与浮动区域重合
                            if (selectRange.getY_start() <= floatRange.getY_end() && selectRange.getY_end() >= floatRange.getY_start()) {
                                return ResManager.loadKDString("选中行存在浮动的数据区域，不支持在左右新增数据区域。", "TemplateAreaManagerHelper_10", "epm-emr-formplugin", new Object[0]);
                            }
                        } else {
                            if (selectRange.getX_start() <= floatRange.getX_end() && selectRange.getX_end() >= floatRange.getX_start()) {
                                return ResManager.loadKDString("选中列存在浮动的数据区域，不支持在上下新增数据区域。", "TemplateAreaManagerHelper_11", "epm-emr-formplugin", new Object[0]);
                            }
                        }
                    }
                }

                //选中区域与行次区域是否出现重合
                if (CollectionUtils.isNotEmpty(ps.getSequenceInfos())) {
                    if (ps.getSequenceInfos().stream()
                            .anyMatch(s -> ExcelUtils.isOverlap(selectArea, s.getSeqArea()))) {
                        return ResManager.loadKDString("选中区域与行次区域重合，无法设置数据区域。", "TemplateAreaManagerHelper_12", "epm-emr-formplugin", new Object[0]);
                    }
                }

                // Any non-overlapping existing area that floats on both rows and columns blocks
                // the new area.
                if (FloatTypeEnum.ROWCOL == ps.getFloatOnWhere()) {
                    return ResManager.loadKDString("已存在行列同时浮动的数据区域，不允许再设置数据区域。", "TemplateAreaManagerHelper_13", "epm-emr-formplugin", new Object[0]);
                }
            }
        }
        return null;
    }

    /**
     * Sorts areas in place by the start Y and then the start X of their range. It then sorts each
     * area's float infos by column offset and then row offset. The range strings are parsed again
     * on every comparison. The sort changes the lists the getters return, so it only reorders the
     * manager if those are its own lists.
     */
    public static void sortAreaSettings(ISheetManager sm) {
        Comparator<IDataAreaSetting> firstComparator = Comparator.comparingInt(c -> new RangeModel(c.getAreaRange()).getY_start());
        Comparator<IDataAreaSetting> thanComparator = Comparator.comparingInt(c -> new RangeModel(c.getAreaRange()).getX_start());
        if (sm.hasAreaRange()) {
            sm.getAreaRanges().sort(firstComparator.thenComparing(thanComparator));
            //同样针对浮动信息，进行排序
            Comparator<IFloatInfo> firstComparator_float = Comparator.comparingInt(c -> c.getCol_offset());
            Comparator<IFloatInfo> thanComparator_float = Comparator.comparingInt(c -> c.getRow_offset());
            for (IDataAreaSetting areaSetting : sm.getAreaRanges()) {
                if (CollectionUtils.isNotEmpty(areaSetting.getFloatInfos())) {
                    areaSetting.getFloatInfos().sort(firstComparator_float.thenComparing(thanComparator_float));
                }
            }
        }
    }


    /**
     * Applies one adjustment event to every area and collects the sequence infos to discard. The
     * sequence list is copied before adjustRange, so discarded entries can still be named
     * afterwards.
     */
    public static void adjustMultiAreaSetting(Set<SequenceInfo> removeSequenceInfo, AdjustRangeEvent adjustRangeEvent, ISheetManager sm, boolean isFromReport) {
        sm.getAreaRanges().forEach(p -> {
            List<SequenceInfo> oldInfos = new ArrayList<>(p.getSequenceInfos());
            p.adjustRange(adjustRangeEvent, isFromReport);
            RangeModel rangeModel = new RangeModel(p.getAreaRange());
            //处理行次区域的范围
            if (CollectionUtils.isNotEmpty(oldInfos)) {
                List<SequenceInfo> newInfos = p.getSequenceInfos();
                //区域无效或行次区域没有数据时，删除所有行次区域信息
                if (rangeModel.getX_start() > rangeModel.getX_end() || rangeModel.getY_start() > rangeModel.getY_end() || CollectionUtils.isEmpty(newInfos)) {
                    removeSequenceInfo.addAll(oldInfos);
                } else {
                    if (CollectionUtils.isNotEmpty(newInfos)) {
                        // A null slot after adjustment is matched to the snapshot entry at the
                        // same index. This relies on adjustRange keeping positions aligned with
                        // the old list. The nulls are stripped afterwards.
                        for (int index = 0; index < newInfos.size(); index++) {
                            if (newInfos.get(index) == null) {
                                removeSequenceInfo.add(oldInfos.get(index));
                            }
                        }
                        newInfos.removeIf(Objects::isNull);
                    }
                }
            }
        });
    }

    /**
     * 按每个行列操作逐个调整区域设置
     */
    public static void adjustMultiAreaSetting(Set<SequenceInfo> removeSequenceInfo, ISheetManager sm, AskExcuteInfo askExcuteInfo, boolean isFromReport) {
        //删除行列时偏移为负，插入时为正
        boolean deleteOrAdd = askExcuteInfo.getMethod() == RowColExcuteEnum.DELETECOL || askExcuteInfo.getMethod() == RowColExcuteEnum.DELETEROW;
        // deleteOrAdd is true only for DELETECOL and DELETEROW; every other method is handled as
        // an insert. Each single index becomes its own event with offset -1 or +1. The events are
        // applied one after another, so each shift sees the result of the previous one.
        askExcuteInfo.getOperationdata().forEach(i -> {
            adjustMultiAreaSetting(removeSequenceInfo, new AdjustRangeEvent(i, askExcuteInfo.getOperation(), deleteOrAdd ? -1 : 1, askExcuteInfo.isCheck(), askExcuteInfo.isRev()), sm, isFromReport);
        });
        // Batch entries shift by their size in one event: deleting a batch of 3 at a position
        // gives an offset of -3, not three separate events.
        askExcuteInfo.getBatchOperationData().forEach(dealdata -> {
            adjustMultiAreaSetting(removeSequenceInfo, new AdjustRangeEvent(dealdata.getOprtPosition(), askExcuteInfo.getOperation(), (deleteOrAdd ? -1 : 1) * dealdata.getSize(), askExcuteInfo.isCheck(), askExcuteInfo.isRev()), sm, isFromReport);
        });
    }

    /**
     * 移除起始结束行列颠倒或行号为负的区域设置
     */
    public static void correctionAreaSettings(ISheetManager sm) {
        List<IDataAreaSetting> multiAreaSettings = sm.getAreaRanges();
        if (CollectionUtils.isNotEmpty(multiAreaSettings)) {
            Set<IDataAreaSetting> removeAreas = new HashSet<>(16);
            multiAreaSettings.forEach(m -> {
                //起始和结束单元格
                String[] area = m.getAreaRange().split(":");
                // Each range must contain ':' with two cell references on either side, or the
                // area[1] lookup fails.
                int startcol = ExcelUtils.pos2X(area[0]);
                int startrow = ExcelUtils.pos2Y(area[0]);
                int endcol = ExcelUtils.pos2X(area[1]);
                int endrow = ExcelUtils.pos2Y(area[1]);
                // Areas with a negative row, or with start and end reversed, are collected first
                // and removed afterwards, so the list is not changed while forEach walks it.
                // Negative columns are not checked.
                if (startrow < 0 || endrow < 0 || startrow > endrow || startcol > endcol) {
                    removeAreas.add(m);
                }
            });
            if (CollectionUtils.isNotEmpty(removeAreas)) {
                multiAreaSettings.removeAll(removeAreas);
            }
            // The same list is written back even when nothing was removed.
            sm.setAreaRanges(multiAreaSettings);
        }
    }
}
