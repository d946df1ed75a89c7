/*
 * Static helpers for the floating and relation areas of a report sheet. Most of the code links a
 * row or column insert or delete to the areas it touches. getAskExcuteInfo builds the operation
 * and can prime a thread-cache entry. matchFloatOrRelationArea reads that entry, or computes
 * matches by giving each operation index to the first area or float that contains it.
 * markSpecialCells uses the matches to queue F7, lock and special-cell marks on a
 * SpreadEasyInvoker, then clears the entry. Other helpers group rows and headers, fill original
 * ranges, format member text, find float rows or columns whose members and data disagree, and turn
 * member ids into dimension members.
 */
package kd.epm.emr.formplugin.report.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import kd.bos.cache.ThreadCache;
import kd.epm.emr.business.template.FloatCellInfo;
import kd.epm.emr.business.template.ISheetManager;
import kd.epm.emr.business.template.ObjectConvertUtils;
import kd.epm.emr.business.template.QuickFloatBean;
import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.business.template.areasetting.IFloatInfo;
import kd.epm.emr.business.template.headerarea.IHeaderInfo;
import kd.epm.emr.common.spread.model.IDimMember;
import kd.epm.emr.common.spread.model.IDimension;
import kd.epm.emr.common.spread.sheet.Cell;
import kd.epm.emr.common.spread.sheet.ISheet;
import kd.epm.emr.common.template.Tuple;
import kd.epm.emr.common.template.enums.FloatMemberDisplayEnum;
import kd.epm.emr.common.template.enums.FloatTypeEnum;
import kd.epm.emr.common.template.enums.RowColExcuteEnum;
import kd.epm.emr.formplugin.report.cache.MatchFloatOrRelationAreaInfo;
import kd.epm.emr.formplugin.report.cache.MemberGroupKey;
import kd.epm.emr.formplugin.spread.AskExcuteInfo;
import kd.epm.emr.formplugin.spread.SpreadEasyInvoker;
import kd.epm.emr.formplugin.template.helper.MarkSpecialCellHelper;
import kd.epm.emr.formplugin.template.helper.SequenceSettingHelper;
import kd.epm.epbs.business.olap.bean.Row;
import kd.epm.epbs.common.cache.EpbsThreadCache;
import kd.epm.epbs.common.model.bean.DimensionBean;
import kd.epm.epbs.common.model.bean.MemberBean;
import kd.epm.epbs.common.model.bean.ViewBean;
import kd.epm.epbs.common.model.cache.EpbsModelCacheHelper;
import kd.epm.epbs.common.util.RangeModel;
import kd.epm.epbs.formplugin.model.memberf7.bean.EpbsSelectedMember;
import kd.epm.epbs.formplugin.model.memberf7.bean.MultiF7Result;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class FloatLogicHelper {


    /**
     * Groups rows by their values in the fixDim columns and keeps first-appearance order. Column
     * indices come from the first row only, so every row must share its column layout. For
     * example, if fixDim is ["A","B"] and the first row holds A at column 2 and B at column 0,
     * then colIndeies is [2,0]. Every row's key is then built from those two indices. An empty row
     * list returns an empty map before rows.get(0) is reached.
     */
    public static Map<MemberGroupKey,List<Row>> groupRowMap(List<String> fixDim,List<Row> rows){
        if(rows.isEmpty()){
            return new LinkedHashMap<>();
        }
        int[] colIndeies=new int[fixDim.size()];
        for(int i=0;i<fixDim.size();i++){
            colIndeies[i]=rows.get(0).getColIndex(fixDim.get(i));
        }
        Map<MemberGroupKey,List<Row>> rowMap=new LinkedHashMap<>(16);
        rows.forEach(r->{
            rowMap.computeIfAbsent(MemberGroupKey.create(colIndeies,r), k -> new ArrayList<>(16)).add(r);
        });
        return rowMap;
    }

    /**
     * Fills the caller's maps for headers whose dimension flag equals isDim. The stored index is
     * the position in the whole headerInfos list, not among matches only. For example, with
     * headers [dim X, non-dim Y, dim Z] and isDim true, X maps to 0 and Z maps to 2. A repeated
     * number keeps the later header.
     */
    public static void groupHeaders(List<IHeaderInfo> headerInfos, Map<String, Integer> indexMap,
            Map<String, IHeaderInfo> headerInfoMap,boolean isDim) {
        int index = 0;
        for (IHeaderInfo header : headerInfos) {
            if ((isDim && header.isDimension()) || (!isDim &&!header.isDimension())) {
                indexMap.put(header.getNumber(), index);
                headerInfoMap.put(header.getNumber(), header);
            }
            index++;
        }
    }
    /**
     * 处理没有originalAreaRange的区域和浮动区
     * @param isFromReport 是否来自报表
     * */
    public static void fixOriginalRange(ISheetManager sm,boolean isFromReport){
        // Outside a report, original ranges are always reset to the current ones. From a report,
        // only empty originals are filled. A float's original range is derived from its float
        // range inside the area's current range.
        sm.getAreaRanges().forEach(m->{
            if(!isFromReport || StringUtils.isEmpty(m.getOriginalAreaRange())){
                m.setOriginalAreaRange(m.getAreaRange());
            }
            RangeModel rangeModel=new RangeModel(m.getAreaRange());
            if(CollectionUtils.isNotEmpty(m.getFloatInfos())){
                m.getFloatInfos().forEach(f->{
                    if(!isFromReport || StringUtils.isEmpty(f.getOriginalRange())){
                        f.setOriginalRange(m.getFloatRange(f,rangeModel).getAreaRangeStr());
                    }
                });
            }
        });
    }

    public static AskExcuteInfo getAskExcuteInfo(boolean isRow, boolean isAdd, List<Integer> datas, boolean isCon, IDataAreaSetting m, IFloatInfo f, boolean isExport) {
        // The matched area or float is recorded in the thread cache before returning. Because
        // matchFloatOrRelationArea reads that entry first, it then uses this match instead of
        // scanning the sheet. Export appends to its own list instead.
        AskExcuteInfo askExcuteInfo = getAskExcuteInfo(isRow, isAdd, datas, isCon);
        cacheMatchFloatOrRelationAreaInfos(m,f,askExcuteInfo.getMethod(),datas,isExport);
        return askExcuteInfo;
    }

    public static AskExcuteInfo getAskExcuteInfo(boolean isRow,boolean isAdd,List<Integer> datas,boolean isCon){
        // The operation code is 0 for rows and 1 for columns. matchFloatOrRelationArea treats code
        // 0 as a row operation. setRev is set to true on every result.
        int op=0;
        RowColExcuteEnum excuteEnum;
        if(isRow){
            excuteEnum = isAdd ? RowColExcuteEnum.INSERTROW : RowColExcuteEnum.DELETEROW;
        }else{
            op=1;
            excuteEnum = isAdd ? RowColExcuteEnum.INSERTCOL : RowColExcuteEnum.DELETECOL;
        }
        AskExcuteInfo excuteInfo = new AskExcuteInfo(op, excuteEnum, datas);
        excuteInfo.setCon(isCon);
        excuteInfo.setRev(true);
        return excuteInfo;
    }

    public static String getDisplayValue(FloatMemberDisplayEnum displayEnum, String number, String name, String simpleName) {
        String value = null;
        // An empty simpleName falls back to name. For example, NUMBERANDSIMPLENAME with number
        // "A01", name "Cash" and an empty simpleName yields "A01 Cash". A display value not listed
        // in the switch returns null.
        if (StringUtils.isEmpty(simpleName)) {
            simpleName = name;
        }
        switch (displayEnum) {
            case NUMBER:
                value = number;
                break;
            case NAME:
                value = name;
                break;
            case NAMEANDNUMBER:
                value = name + " " + number;
                break;
            case NUMBERANDNAME:
                value = number + " " + name;
                break;
            case SIMPLENAME:
                value = simpleName;
                break;
            case NUMBERANDSIMPLENAME:
                value = number + " " + simpleName;
                break;
            case SIMPLENAMEANDNUMBER:
                value = simpleName + " " + number;
                break;
        }
        return value;
    }

    public static List<Integer> getHasValueNotCompleteMemRC(ISheetManager sm, IDataAreaSetting m, IFloatInfo f) {
        QuickFloatBean qfb = new QuickFloatBean(m, f);
        List<Integer> dataList = new ArrayList<>(16);
        // offset advances in step with i, so offset indexes the header objects that belong to
        // float row or column i. The range from start to end includes both ends. An index is kept
        // when one of its dimension members is missing but some cell across it holds a value.
        int offset = qfb.getSOffset();
        for (int i = qfb.getStart(); i <= qfb.getEnd(); i++) {
            if (isNotCompleteMemRC(qfb.getHeaderInfos(), offset) && isExitDataFromWholeRC(qfb,sm.getSheet(), i)) {
                dataList.add(i);
            }
            offset++;
        }
        return dataList;
    }

    private static boolean isNotCompleteMemRC(List<IHeaderInfo> infos, int offset) {
        // A dimension header is incomplete at offset when it has no header objects, its entry at
        // offset is null, or that entry has an empty number. Headers that are not dimensions are
        // ignored.
        return infos.stream().anyMatch(info -> info.isDimension()
                && (CollectionUtils.isEmpty(info.getHeaderObjects()) || info.getHeaderObjects().get(offset) == null || StringUtils.isEmpty(info.getHeaderObjects().get(offset).getNumber())));
    }

    /**
     * This is the reverse of getHasValueNotCompleteMemRC. It keeps float rows or columns where
     * some dimension header has a member at the matching offset, but no cell across them holds a
     * value.
     */
    public static List<Integer> getHasMemNotValueRC(ISheet sheet, IDataAreaSetting m, IFloatInfo f) {
        List<Integer> list = new ArrayList<>(16);
        QuickFloatBean quickFloatBean = new QuickFloatBean(m, f);
        int offset = quickFloatBean.getSOffset();
        for (int i = quickFloatBean.getStart(); i <= quickFloatBean.getEnd(); i++) {
            if (isExitHeaderMember(quickFloatBean.getHeaderInfos(), offset) && !isExitDataFromWholeRC(quickFloatBean,sheet, i)) {
                list.add(i);
            }
            offset++;
        }
        return list;
    }

    private static boolean isExitDataFromWholeRC(QuickFloatBean qfb,ISheet sheet, int fIndex) {
        // Scans the other axis from otherStart to otherEnd, including both ends. For a row float,
        // fIndex is the row and j is the column; otherwise the two are swapped. A missing cell, a
        // null value or a value whose text is empty counts as no data. The scan stops at the first
        // value found.
        for (int j = qfb.getOtherStart(); j <= qfb.getOtherEnd(); j++) {
            Cell cell = sheet.getCell(qfb.isRowFloat()?fIndex:j, qfb.isRowFloat()?j:fIndex, false);
            if (null == cell || cell.getValue() == null || StringUtils.isEmpty(cell.getValue().toString())) {
                continue;
            }
            return true;
        }
        return false;
    }

    private static boolean isExitHeaderMember(List<IHeaderInfo> infos, int offset) {
        return infos.stream().anyMatch(info -> info.isDimension() && CollectionUtils.isNotEmpty(info.getHeaderObjects()) && info.getHeaderObjects().get(offset) != null && StringUtils.isNotEmpty(info.getHeaderObjects().get(offset).getNumber()));
    }

    public static IDimension dimNumToIDimension(long modelId, String dimNum) {
        // Looks up the dimension bean in the model cache and converts it into the spread's
        // IDimension form.
        DimensionBean dimBean = EpbsModelCacheHelper.get(modelId).getDimension(dimNum);
        return ObjectConvertUtils.dimBeanToIDimension(dimBean);
    }

    public static List<IDimMember> memberIdToDimMembers(long modelId, String dimNum, List<Long> ids) {
        List<IDimMember> dimMembers = new ArrayList<>(16);
        IDimension dimension = FloatLogicHelper.dimNumToIDimension(modelId, dimNum);
        // An id with no member bean, or whose member's view cannot be found, is skipped without
        // error. The output keeps the order of ids but can be shorter. The view number is passed
        // to the conversion.
        ids.forEach(id -> {
            MemberBean memberBean = EpbsThreadCache.findMemberBeanById(modelId, dimNum, id);
            if (memberBean != null) {
                ViewBean vb = EpbsThreadCache.findViewBeanById(modelId, memberBean.getViewId());
                if (vb != null) {
                    dimMembers.add(ObjectConvertUtils.memBeanToDimMember(memberBean, dimension, vb.getNumber()));
                }
            }
        });
        return dimMembers;
    }

    public static List<IDimMember> selectMemberToDimMembers(long modelId, MultiF7Result result, FloatCellInfo floatCellInfo) {
        List<Long> ids = new ArrayList<>(16);
        List<EpbsSelectedMember> selectedMembers = result.getSelectedMemberList();
        // Collects the ids of the F7-selected members in selection order. The dimension comes from
        // the float cell rather than from the selection.
        selectedMembers.forEach(s -> ids.add(s.getId()));
        return FloatLogicHelper.memberIdToDimMembers(modelId,floatCellInfo.getDimNum(),ids);
    }

    public static void clearThreadCacheForExport(){
        // Passing null makes the list overload remove each key, so both the single-match entry and
        // the export list are dropped.
        FloatLogicHelper.cacheMatchFloatOrRelationAreaInfos(null,"matchfloatorrelationareainfo");
        FloatLogicHelper.cacheMatchFloatOrRelationAreaInfos(null,"matchareainfosforexport");
    }
    public static void cacheMatchAreaInfosForExport(MatchFloatOrRelationAreaInfo areaInfo){
        // A null info is ignored. Otherwise the info is appended to the current export list, or to
        // a new one if none is cached, and the list is put back under the export key.
        if(areaInfo!=null){
            List<MatchFloatOrRelationAreaInfo> matchAreaInfosForExport = getMatchAreaInfosForExport();
            matchAreaInfosForExport.add(areaInfo);
            cacheMatchFloatOrRelationAreaInfos(matchAreaInfosForExport,"matchareainfosforexport");
        }
    }

    public static List<MatchFloatOrRelationAreaInfo> getMatchAreaInfosForExport(){
        // The cast is unchecked. When nothing is cached, an empty list is supplied.
        return  (List<MatchFloatOrRelationAreaInfo>)ThreadCache.get("matchareainfosforexport", ()->new ArrayList<>(16));
    }

    public static void cacheMatchFloatOrRelationAreaInfos(List<MatchFloatOrRelationAreaInfo> infos,String cacheKey){
        // A null or empty list removes the key instead of storing an empty value. Later reads then
        // run their supplier or computation again.
        if(CollectionUtils.isNotEmpty(infos)){
            ThreadCache.put(cacheKey,infos);
        }else{
            ThreadCache.remove(cacheKey);
        }
    }

    public static void cacheMatchFloatOrRelationAreaInfos(IDataAreaSetting m,IFloatInfo f,RowColExcuteEnum rowColExcuteEnum,List<Integer> datas,boolean isExport){
        MatchFloatOrRelationAreaInfo matchFloatOrRelationAreaInfo;
        // Without a float, the info describes the area as a whole, the form used for relation
        // areas. The non-export path replaces the match entry with a single-element list, so only
        // the latest match is kept.
        if(f!=null){
            matchFloatOrRelationAreaInfo=new MatchFloatOrRelationAreaInfo(m,f,rowColExcuteEnum);
        }else{
            matchFloatOrRelationAreaInfo=new MatchFloatOrRelationAreaInfo(m,rowColExcuteEnum);
        }
        matchFloatOrRelationAreaInfo.setRowOrCols(datas);
        if(isExport){
            cacheMatchAreaInfosForExport(matchFloatOrRelationAreaInfo);
        }else{
            cacheMatchFloatOrRelationAreaInfos(Collections.singletonList(matchFloatOrRelationAreaInfo),"matchfloatorrelationareainfo");
        }
    }

    public static List<MatchFloatOrRelationAreaInfo> matchFloatOrRelationArea(ISheetManager sm, AskExcuteInfo askExcuteInfo) {
        // A primed entry from getAskExcuteInfo is returned as it is. Otherwise matches are
        // computed from copies of the operation indices and batch entries. fillRowOrCols removes
        // each index it accepts, so each index goes to the first matching area or float only. For
        // example, a row insert at [5,9] with a relation area on rows 3-6 and a row float on rows
        // 8-10 gives [5] to the area and [9] to the float. Areas are scanned in sheet order, and
        // the loop stops once both copies are empty.
        return (List<MatchFloatOrRelationAreaInfo>)ThreadCache.get("matchfloatorrelationareainfo",()->{
            List<MatchFloatOrRelationAreaInfo> mfras=new ArrayList<>(16);
            List<Integer> datas=new ArrayList<>(askExcuteInfo.getOperationdata());
            List<AskExcuteInfo.BatchOperateInfo> batchOperateInfos=new ArrayList<>(askExcuteInfo.getBatchOperationData().getBatchOperateInfos());
            boolean isRow=askExcuteInfo.getOperation()==0;
            for(IDataAreaSetting m:sm.getAreaRanges()) {
                if (CollectionUtils.isEmpty(datas) && CollectionUtils.isEmpty(batchOperateInfos)) {
                    break;
                }
                RangeModel rangeModel = new RangeModel(m.getAreaRange());
                // Relation areas only take row operations, matched against the area's whole row
                // range.
                if (m.isRelation()){
                    if(!isRow){
                        continue;
                    }
                    MatchFloatOrRelationAreaInfo mfraInfo=new MatchFloatOrRelationAreaInfo(m,askExcuteInfo.getMethod());
                    fillRowOrCols(datas.iterator(),batchOperateInfos.iterator(),mfraInfo,rangeModel::isRowInArea);
                    if(CollectionUtils.isNotEmpty(mfraInfo.getRowOrCols())){
                        mfras.add(mfraInfo);
                    }
                      continue;
                }
                if (CollectionUtils.isNotEmpty(m.getFloatInfos())) {
                    for (IFloatInfo f : m.getFloatInfos()) {
                        RangeModel floatRange = m.getFloatRange(f, rangeModel);
                        MatchFloatOrRelationAreaInfo mfraInfo=new MatchFloatOrRelationAreaInfo(m,f,askExcuteInfo.getMethod());
                        // A row operation matches floats that are not column-type and contain the
                        // row. A column operation matches floats that are not row-type and contain
                        // the column.
                        fillRowOrCols(datas.iterator(),batchOperateInfos.iterator(),mfraInfo,(index)->(isRow && FloatTypeEnum.COL != f.getFloatType() && floatRange.isRowInArea(index)
                                || !isRow && FloatTypeEnum.ROW != f.getFloatType() && floatRange.isColInArea(index)));
                        if(CollectionUtils.isNotEmpty(mfraInfo.getRowOrCols())){
                            mfras.add(mfraInfo);
                        }
                    }
                }
            }
            return mfras;
        });
    }

    /**
     * Moves every plain index the predicate accepts into the result. A batch entry is tested only
     * by its start position and adds that start once per inserted item. For example, a batch at
     * position 12 with size 3 adds [12,12,12]. Plain indices come before batch ones. rowOrCols is
     * set only when something matched.
     */
    private static void fillRowOrCols(Iterator<Integer> iterator, Iterator<AskExcuteInfo.BatchOperateInfo> batchIterator,
                                      MatchFloatOrRelationAreaInfo mfraInfo,Predicate<Integer> predicate) {
        List<Integer> datas=new ArrayList<>(16);
        while(iterator.hasNext()) {
            Integer data = iterator.next();
            if(predicate.test(data)){
                datas.add(data);
                iterator.remove();
            }
        }
        while (batchIterator.hasNext()){
            AskExcuteInfo.BatchOperateInfo batchOperateInfo = batchIterator.next();
            int start = batchOperateInfo.getOprtPosition();
            if(predicate.test(start)){
                for(int i=0;i<batchOperateInfo.getSize();i++){
                    datas.add(start);
                }
                batchIterator.remove();
            }
        }
        if(CollectionUtils.isNotEmpty(datas)){
            mfraInfo.setRowOrCols(datas);
        }
    }

    public static void markSpecialCells(ISheetManager sm,SpreadEasyInvoker easyInvoker,AskExcuteInfo askExcuteInfo,boolean isMark){
        // Runs only when the operation matches an area or float. For inserts, a span is built from
        // the first index to the first index plus the count minus one. So a batch [7,7,7] covers
        // rows 7 to 9, and plain indices are treated as a run from the first. The first list of
        // ranges from the tuple is passed with true and the second with false to doF7OrLockCell.
        List<MatchFloatOrRelationAreaInfo> matchFloatOrRelationAreaInfos = matchFloatOrRelationArea(sm, askExcuteInfo);
        if(CollectionUtils.isNotEmpty(matchFloatOrRelationAreaInfos)){
            boolean isDealPoint=false;
            if(RowColExcuteEnum.INSERTROW==askExcuteInfo.getMethod() || RowColExcuteEnum.INSERTCOL==askExcuteInfo.getMethod()){
                if(isMark){
                    matchFloatOrRelationAreaInfos.forEach(info->{
                        List<Integer> rowOrCols = info.getRowOrCols();
                        int start= rowOrCols.get(0);
                        int end=rowOrCols.get(0)+rowOrCols.size()-1;
                        Tuple<List<RangeModel>,List<RangeModel>> tuple=null;
                        if(info.isRelation()){
                            tuple=info.getAreaSetting().getRelationFloatRanges(start, end);
                        }else if(info.getFloatInfo()!=null){
                            tuple=info.getAreaSetting().getFloatDimRanges(info.getFloatInfo(),start, end);
                        }
                        if(tuple!=null){
                            easyInvoker.doF7OrLockCell(true, tuple.k);
                            easyInvoker.doF7OrLockCell(false, tuple.v);
                        }
                    });
                }
                isDealPoint=true;
            }
            // Special cells are always handled for inserts, even when not marking, but for other
            // operations only when marking. Sequence-area marking and invocation run whenever
            // there are matches.
            if(isDealPoint || isMark){
                MarkSpecialCellHelper.markSpecialCells(matchFloatOrRelationAreaInfos,easyInvoker,isMark);
            }
            SequenceSettingHelper.markSeqAreaCells(sm,isMark,easyInvoker);
            easyInvoker.startToInvoke();
        }
        // The match entry is removed only after the marks are queued and invoked, because
        // matchFloatOrRelationArea has just read from it. Removing it makes the next operation
        // compute or prime a new match.
        if(isMark){
            FloatLogicHelper.cacheMatchFloatOrRelationAreaInfos(null,"matchfloatorrelationareainfo");
        }
    }
}
