/*
 * Fills the floating areas of a report sheet with query results. autoFloat first runs
 * checkAndPrepareData, then queries multidimensional and relation data once for the whole sheet.
 * For each data area it fills relation areas row by row. For each float info of a complete
 * fixed-dimension area it filters, sorts and pages the rows, then inserts slots and writes member
 * headers and property values. Structure changes go through doAskExcuteInfo, and cell writes are
 * mirrored to a SpreadEasyInvoker batch only when a plugin exists. A ResultPageManager kept across
 * calls stores grouped rows per float range so later pages can be served.
 */
package kd.epm.emr.formplugin.report.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.cache.ThreadCache;
import kd.bos.form.IPageCache;
import kd.epm.emr.business.template.FloatCellInfo;
import kd.epm.emr.business.template.ISheetManager;
import kd.epm.emr.business.template.QuickFloatBean;
import kd.epm.emr.business.template.ReportContext;
import kd.epm.emr.business.template.arearangedim.IRowColDimensionEntry;
import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.business.template.areasetting.IFloatInfo;
import kd.epm.emr.business.template.headerarea.HeaderObject;
import kd.epm.emr.business.template.headerarea.IHeaderInfo;
import kd.epm.emr.business.template.headerarea.IHeaderObject;
import kd.epm.emr.business.template.helper.ReportMDDataHelper;
import kd.epm.emr.business.template.pagedim.IPageDimensionEntry;
import kd.epm.emr.business.template.relation.RelationAreaInfo;
import kd.epm.emr.business.template.service.ITranNumberService;
import kd.epm.emr.business.template.service.impl.TranNumberServiceImpl;
import kd.epm.emr.common.spread.model.IDimMember;
import kd.epm.emr.common.spread.sheet.Cell;
import kd.epm.emr.common.spread.sheet.ISheet;
import kd.epm.emr.common.spread.util.CellUserObjectHelper;
import kd.epm.emr.common.template.enums.FloatExpandTypeEnum;
import kd.epm.emr.common.template.enums.FloatMemberDisplayEnum;
import kd.epm.emr.common.template.enums.FloatTypeEnum;
import kd.epm.emr.formplugin.report.AbstractReportProcessPlugin;
import kd.epm.emr.formplugin.report.cache.DataTypeCacheInfo;
import kd.epm.emr.formplugin.report.cache.MemberGroupKey;
import kd.epm.emr.formplugin.report.cache.NoPluginCache;
import kd.epm.emr.formplugin.report.cache.ResultPage;
import kd.epm.emr.formplugin.report.cache.ResultPageManager;
import kd.epm.emr.formplugin.report.helper.DimGroupKey;
import kd.epm.emr.formplugin.report.helper.FloatLogicHelper;
import kd.epm.emr.formplugin.report.helper.MemberDataTypeHelper;
import kd.epm.emr.formplugin.report.helper.TranNumberHelper;
import kd.epm.emr.formplugin.report.service.floatreport.IAutoFloatService;
import kd.epm.emr.formplugin.report.service.floatreport.IFloatDataProviderService;
import kd.epm.emr.formplugin.spread.AskExcuteInfo;
import kd.epm.emr.formplugin.spread.SpreadDataModel;
import kd.epm.emr.formplugin.spread.SpreadEasyInvoker;
import kd.epm.emr.formplugin.template.helper.DimPropertyHelper;
import kd.epm.emr.formplugin.template.helper.TemplateAreaManagerHelper;
import kd.epm.epbs.business.olap.bean.MDResultSet;
import kd.epm.epbs.business.olap.bean.Row;
import kd.epm.epbs.business.relation.model.RdResultSet;
import kd.epm.epbs.business.relation.model.RdRow;
import kd.epm.epbs.common.cache.EpbsThreadCache;
import kd.epm.epbs.common.model.IDimensionMember;
import kd.epm.epbs.common.model.bean.MemberBean;
import kd.epm.epbs.common.model.bean.MemberPropBean;
import kd.epm.epbs.common.model.bean.PropBean;
import kd.epm.epbs.common.model.bean.ViewBean;
import kd.epm.epbs.common.model.bean.relation.FieldBean;
import kd.epm.epbs.common.model.bean.relation.RelationModelBean;
import kd.epm.epbs.common.model.bean.relation.RelationModelBeanProvider;
import kd.epm.epbs.common.model.bean.relation.RelationTypeEnum;
import kd.epm.epbs.common.model.cache.EpbsPropCacheHelper;
import kd.epm.epbs.common.util.RangeModel;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

public class AutoFloatServiceImpl implements IAutoFloatService {
    /**
     * Created lazily by getFloatDataProviderService; protected so a subclass can assign its own
     * provider before first use.
     */
    protected IFloatDataProviderService providerService;
    protected ISheetManager sm;
    private ReportContext context;
    protected AbstractReportProcessPlugin plugin;
    /**
     * Set directly by the NoPluginCache constructor; otherwise fetched from the plugin on first
     * getPageCache call.
     */
    private IPageCache pageCache;
    /**
     * Only ever created when a plugin is present; while it is null, cell writes reach the sheet
     * model only, and batch start and flush calls do nothing.
     */
    private SpreadEasyInvoker invoker;
    //是否翻页
    private boolean isNextPage = false;
    /**
     * Created on the first getPageRowMap call and reused for every float info in the run;
     * autoFloat writes it to the page cache at the end.
     */
    private ResultPageManager resultPageManager;
    /**
     * Filled lazily from MemberDataTypeHelper for the current model; setDataTypeMap reloads it
     * unconditionally.
     */
    private Map<String, DataTypeCacheInfo> dataTypeMap;

    /**
     * Lazily built TranNumberServiceImpl for the current context; public, so a caller may assign
     * another service before first use.
     */
    public ITranNumberService service;
    public ITranNumberService getTranNumberService() {
        if (service == null) {
            service = new TranNumberServiceImpl(getContext());
        }
        return service;
    }
    /**
     * With a plugin, structure changes are pushed to the client view through
     * plugin.updateRowAndCol. Both constructors clear the export thread cache held by
     * FloatLogicHelper before any float work runs on this thread.
     */
    public AutoFloatServiceImpl(ISheetManager sm, ReportContext context, AbstractReportProcessPlugin plugin) {
        this.sm = sm;
        this.context = context;
        this.plugin = plugin;
        FloatLogicHelper.clearThreadCacheForExport();
    }

    /**
     * No plugin here: getSpreadEasyInvoker stays null, doAskExcuteInfo falls back to
     * adjustSheetModelAndJs, and getAskExcuteInfo passes true as its no-plugin flag.
     */
    public AutoFloatServiceImpl(ISheetManager sm, ReportContext context, NoPluginCache pageCache) {
        this.sm = sm;
        this.context = context;
        this.pageCache = pageCache;
        FloatLogicHelper.clearThreadCacheForExport();
    }

    public ReportContext getContext() {
        return context;
    }

    public IFloatDataProviderService getFloatDataProviderService() {
        if (providerService == null) {
            providerService = new FloatDataProviderServiceImpl(getContext());
        }
        return providerService;
    }

    public IPageCache getPageCache() {
        if (pageCache == null && plugin != null) {
            pageCache = plugin.getPageCache();
        }
        return pageCache;
    }

    public Map<String, DataTypeCacheInfo> getDataTypeMap() {
        if (dataTypeMap == null) {
            setDataTypeMap();
        }
        return dataTypeMap;
    }

    public void setDataTypeMap() {
        this.dataTypeMap = MemberDataTypeHelper.getAllDataType(getModelId(), getPageCache());
    }

    public long getModelId() {
        return getContext().getModelId();
    }

    @Override
    public void autoFloat() {
        // checkAndPrepareData resets original ranges and paging cache before deciding, so it must
        // run before the queries; true means there is no float area or no context.
        if (checkAndPrepareData()) {
            return;
        }
        // Both result maps are fetched once for the whole sheet and keyed by original range: float
        // info ranges for MD data, area ranges for relation data.
        Map<String, MDResultSet> resultSetMap = getFloatDataProviderService().queryMDResultSetForReport(sm);
        Map<String, RdResultSet> relationDataMap = getFloatDataProviderService().queryRelationData(sm);

        sm.getAreaRanges().forEach(m -> {
            // Runs for every area; it returns at once when the area has no relation info or no
            // matching relation model.
            autoFloatRelationDataArea(m, relationDataMap);

            if (!m.isRelation() && m.isCompleteFixDim()) {
                m.getFloatInfos().forEach(f -> {
                    List<String> floatDimNums = f.getDims(false);
                    List<Row> rows;
                    // With sort settings, all slots are cleared first, so checkHasFloat finds no
                    // filled slot and the whole float is laid out again in sorted order.
                    if (CollectionUtils.isNotEmpty(f.getSortDimInfos())) {
                        this.clearFloatMemberAndValue(m, f);
                    }

                    // 为了 过滤数据方便
                    rows = getFloatDataProviderService().getResultRowByFloatArea(sm, resultSetMap, m, f, getDataTypeMap());

                    // Clears only when the query has no rows, the result set has no record, and
                    // the first slot still holds a float member for every dimension from an
                    // earlier fill.
                    if (CollectionUtils.isEmpty(rows) && isNoRecord(resultSetMap, m, f) && exitHistoryFloatData(m, f)) {//无数据，清空
                        clearNoValueRowOrCol(m, f);
                        return;
                    }
                    ThreadCache.put("autoflaot_key","1");
                    checkAndFloatData(floatDimNums, rows, m, f);//浮动并填充数据

                    // Built after filling, so the offsets come from the area as it stands after
                    // any insertions.
                    QuickFloatBean qfb = new QuickFloatBean(m, f);
                    //刷新属性值
                    refreshPropertyValue(m, f, qfb.getSOffset(), qfb.getEOffset());

                });

            }
        });

        // Persists the paging state so the next page request can continue from it.
        if (resultPageManager != null) {
            resultPageManager.cacheManager(getPageCache());
        }

    }


    /**
     * 按查询结果浮动出成员行或列并填充
     */
    public void checkAndFloatData(List<String> floatDims, List<Row> rows, IDataAreaSetting m, IFloatInfo f) {

        // Incomplete fixed-dimension areas are never floated.
        if (!m.isCompleteFixDim()) {
            return;
        }
        IFloatDataProviderService dataProviderService = getFloatDataProviderService();

        // The filter and sort stage runs only for a fresh query; when isNextPage is true the rows
        // come straight from the stored page.
        if (!isNextPage) {
            //根据浮动区和固定维度过滤
            filterRowsForHideDim(rows, m, f);
            rows = dataProviderService.filterByFixMembers(rows, m, f);
            QuickFloatBean qfb = new QuickFloatBean(m, f);
            // No rows after filtering: only the data cells are cleared, and member headers are
            // left as they are.
            if (CollectionUtils.isEmpty(rows)) {
                initEasyInvoker(true);
                clearRangeModelCellValue(qfb.getFloatDataRange());
                startToInvoke();

                return;
            }
            //1.浮起成员和数据都清除
            if (getPageSizeSetting() != -1) {
                clearFloatMemberAndValue(m, f);
            } else {
                initEasyInvoker(true);
                clearRangeModelCellValue(qfb.getFloatDataRange());
                startToInvoke();
            }

            //2.按排序设置排序
            rows = dataProviderService.sortRowsBySortSetting(rows, m, f);

            // With paging on, the full sorted row set is stored in the page manager before
            // checkHasFloat trims it, so later pages are drawn from the complete set.
            if (getPageSizeSetting() != -1) {
                getPageRowMap(rows, f, floatDims, false);
            }
            //抽离逻辑，子类重写
            if (checkHasFloat(m, f, rows)) {
                return;
            }
            //4.默认排序，无排序设置时按浮动维度成员升序排列
            rows = sortRows(rows, f);
        }
        //翻页逻辑
        Map<MemberGroupKey, List<Row>> rowMap = getPageRowMap(rows, f, floatDims, true);
        // With paging on and a plugin present, an empty page ends the fill without touching the
        // sheet.
        if (getPageSizeSetting() != -1 && MapUtils.isEmpty(rowMap) && plugin != null) {
            return;
        }
        // The caller's row list is rebuilt in place from the page groups.
        rows.clear();
        for (Map.Entry<MemberGroupKey, List<Row>> entry : rowMap.entrySet()) {
            rows.addAll(entry.getValue());
        }
        // Maps each float dimension to its position inside the MemberGroupKey values.
        DimGroupKey dimGroupKey = new DimGroupKey(floatDims);
        // 插入行或者列
        int insert2Index = findStart2insertIndex(f, m);
        // One slot per distinct member group, not per row; several rows sharing a group share one
        // slot.
        insertRank(insert2Index, rowMap.size(), m, f);
        //到这里 就已经插入了 n 行或列
        RangeModel floatRange = m.getFloatRange(f, new RangeModel(m.getAreaRange()));
        int num = 0;

        initEasyInvoker(true);
        // Groups fill consecutive slots from insert2Index in rowMap iteration order.
        for (MemberGroupKey key : rowMap.keySet()) {
            updateSheetModel(key, insert2Index + num, floatRange, dimGroupKey, m, f);
            num++;
        }
        updateFloatNumberFormSheet();
        startToInvoke();
        clearNoValueRowOrCol2(rowMap.size());
    }

    /**
     * Hook left empty here; receives the number of groups that were placed.
     */
    protected void clearNoValueRowOrCol2(int dataSize) {
    }

    protected void updateFloatNumberFormSheet() {
    }

    /**
     *  将维度数据填充到sheet
     */
    private void updateSheetModel(MemberGroupKey dimlist, int startIndex, RangeModel floatRange, DimGroupKey dimkey, IDataAreaSetting m,
                                  IFloatInfo f) {
        //开始行,（浮动偏移量）
        QuickFloatBean qfb = new QuickFloatBean(m, f);
        boolean isRowFloat = qfb.isRowFloat();

        List<IHeaderInfo> headerInfos = qfb.getHeaderInfos();
        int row = 0;
        int col = 0;
        int offset = 0;
        // Position inside the header object lists; for example, startIndex 15 with data start 10
        // gives offset 5.
        int curOffset = startIndex - qfb.getDStart();
        if (isRowFloat) {
            row = startIndex;
        } else {
            col = startIndex;
        }
        Map<String/*dim*/, Integer> indexMap = new HashMap<>(16);
        Map<String/*dim*/, IHeaderInfo> headerInfoMap = new HashMap<>(16);
        // Fills indexMap with each dimension's header position across the float direction, and
        // headerInfoMap with its header info.
        FloatLogicHelper.groupHeaders(headerInfos, indexMap, headerInfoMap, true);

        FloatMemberDisplayEnum displayEnum = FloatMemberDisplayEnum.getEnumByNumber(f.getMemberDisplay());

        for (IRowColDimensionEntry entry : f.getPartition().getRowColDimensionEntries()) {
            String dimNum = entry.getDimension().getNumber();
            String memNum = dimlist.getValue(dimkey.getIndex(dimNum)).toString();
            // Every float dimension must have a header entry, or the unboxing here fails.
            offset = indexMap.get(dimNum);

            if (isRowFloat) {
                // For a row float the column comes from the range's X start plus the header
                // position; for a column float the row is derived the same way from the Y start.
                col = floatRange.getX_start() + offset;
            } else {
                row = floatRange.getY_start() + offset;
            }
            //定义完单元格和浮动格的索引，将值设置到对应单元格
            IHeaderInfo headerInfo = headerInfoMap.get(dimNum);
            HeaderObject headerObject = new HeaderObject(true, memNum, entry.getViewNumber());
            fillSingleFloatMember(entry.getDimension().getNumber(), headerObject, sm.getSheet().getCell(row, col), displayEnum);
            // Replacing the header object marks the slot as filled for later scans in
            // findStart2insertIndex and checkHasFloat.
            headerInfo.getHeaderObjects().set(curOffset, headerObject);
        }
    }


    /**
     * 根据查询到的数据，插入对应数量的新行或者列
     * size:插入的数据大小，start2insert:开始插入的行或列索引
     */
    public void insertRank(int start2insert, int size, IDataAreaSetting m, IFloatInfo f) {
        QuickFloatBean qfb = new QuickFloatBean(m, f);
        RangeModel rangeModel = qfb.getFloatRange();
        int end = qfb.isRowFloat() ? rangeModel.getY_end() : rangeModel.getX_end();
        // Only the shortfall is inserted: the slots from start2insert to the range end are reused
        // first. Example: end 12, start2insert 10, size 5 gives 5 - 3 = 2 new rows; zero or less
        // inserts nothing. New slots go below start2insert, or below the range end when all slots
        // are taken.
        size = size - (end - start2insert + 1);
        if (size > 0) {
            doAskExcuteInfo(getAskExcuteInfo(qfb.isRowFloat(),
                    true,
                    getInsertDatas(size, Math.min(start2insert, end)),
                    true, m, f));
        }
    }


    public AskExcuteInfo getAskExcuteInfo(boolean isRow, boolean isAdd,
                                          List<Integer> datas,
                                          boolean isCon, IDataAreaSetting m, IFloatInfo f) {
        // The last argument tells the helper whether there is no plugin and therefore no client
        // view to update.
        return FloatLogicHelper.getAskExcuteInfo(isRow, isAdd, datas, isCon, m, f, plugin == null);
    }

    /**
     * 特殊处理成员信息，供子类使用
     */
    public Map<String, Map<String, Map<String, String>>> collectMemMsg(List<Row> rows, IFloatInfo f) {
        // Returns an empty map here; subclasses may fill it with member data grouped by key.
        Map<String, Map<String, Map<String, String>>> result = new HashMap<>(16);
        //预留子参考方法
        return result;
    }

    /**
     * 获取插入的行或列
     */
    public int findStart2insertIndex(IFloatInfo f, IDataAreaSetting m) {
        QuickFloatBean qfb = new QuickFloatBean(m, f);
        int start = qfb.getDStart();
        List<IHeaderInfo> headerInfos = qfb.getHeaderInfos();
        List<String> dims = qfb.getDimNums();
        List<Object> mems = new ArrayList<>(16);
        // The loop scans backwards for the last slot whose dimension headers are all filled, and
        // returns the sheet index after it (the first free slot). If no slot is filled, it falls
        // back to the range start.
        for (int i = qfb.getEOffset(); i >= qfb.getSOffset(); i--) {
            mems.clear();
            for (IHeaderInfo info : headerInfos) {
                // Only dimension headers with header objects count; property and other headers are
                // ignored.
                if (!info.isDimension() || CollectionUtils.isEmpty(info.getHeaderObjects())) {
                    continue;
                }
                IHeaderObject headerObject = info.getHeaderObjects().get(i);
                if (headerObject == null || StringUtils.isEmpty(headerObject.getNumber())) {
                    continue;
                }
                mems.add(headerObject.getNumber());
            }
            // A slot counts as filled only when every float dimension has a number there. Example:
            // start 10 and last filled offset 3 return 14.
            if (mems.size() == dims.size()) {
                return start + i + 1;
            }
        }
        return qfb.getStart();

    }

    public Integer getPageSizeSetting() {
        //默认 不翻页
        return -1;
    }

    /**
     * @param isGetPageData true 获取整个分页数据，false 仅仅为了保存所有记录
     */
    private Map<MemberGroupKey, List<Row>> getPageRowMap(List<Row> rows, IFloatInfo f, List<String> floatDimNums, boolean isGetPageData) {
        if (resultPageManager == null) {
            int pageSize = getPageSizeSetting();
            // The page size is read once, when the manager is first built, and kept for the rest
            // of the run.
            resultPageManager = ResultPageManager.getOrInitResultPageManager(pageSize, getPageCache());
        }
        // The grouping is stored once per original range; later calls with other rows do not
        // replace it.
        if (resultPageManager.get(f.getOriginalRange()) == null) {
            Map<MemberGroupKey, List<Row>> allRowMap = FloatLogicHelper.groupRowMap(floatDimNums, rows);
            ResultPage resultPage = new ResultPage(allRowMap);
            resultPageManager.putIfAbsent(f.getOriginalRange(), resultPage);
        }
        Map<MemberGroupKey, List<Row>> rowMap = new HashMap<>(16);
        // With false the caller only wants the rows stored, and an empty map is returned.
        if (isGetPageData) {
            rowMap = resultPageManager.getNextPageRows(f.getOriginalRange());
        }
        return rowMap;
    }

    /**
     * 浮动成员过滤，子类实现方法
     */
    @Override
    public List<Row> specialFilterRows(List<Row> rows, List<String> floatDims) {
        // Identity here; subclasses may drop rows, and sortRows returns whatever this returns.
        return rows;
    }

    @Override
    public void refreshPropertyValue(IDataAreaSetting m, IFloatInfo f, int sOffset, int eOffset) {
        // Relation areas carry no dimension properties, so they are skipped.
        if (m.isRelation()) {
            return;
        }
        //维度下属性
        QuickFloatBean qfb = new QuickFloatBean(m, f);
        List<IHeaderInfo> headerInfos = qfb.getHeaderInfos();
        Map<String, IHeaderInfo> dimHeaderInfoMap = new HashMap<>(16);
        // Maps each property header index to its dimension number, and fills dimHeaderInfoMap with
        // dimension number to header.
        Map<Integer, String> map = DimPropertyHelper.groupProIndexToDimMap(headerInfos, dimHeaderInfoMap);
        if (MapUtils.isEmpty(map) || MapUtils.isEmpty(dimHeaderInfoMap)) {
            return;
        }
        //行浮动，属性更改在列上
        map.forEach((k, v) -> {
            IHeaderInfo proInfo = headerInfos.get(k);
            IHeaderInfo dimInfo = dimHeaderInfoMap.get(v);
            if (dimInfo == null || proInfo == null) {
                return;
            }

            String dimNum = dimInfo.getNumber();
            for (int i = sOffset; i <= eOffset; i++) {
                IHeaderObject headerObject = dimInfo.getHeaderObjects().get(i);
                // Stays null when the slot has no member, view or matching property, so the cell
                // is cleared.
                String proVal = null;
                if (headerObject != null && StringUtils.isNotEmpty(headerObject.getViewNumber())) {
                    MemberBean memberBean = findMemberBeanByNum(dimNum, headerObject.getViewNumber(),
                            headerObject.getNumber());
                    if (memberBean != null) {
                        List<MemberPropBean> memberPropList = EpbsPropCacheHelper.get(
                                getModelId(), dimNum)
                                .getMemberPropList(memberBean.getId());
                        if (CollectionUtils.isNotEmpty(memberPropList)) {
                            for (MemberPropBean propBean : memberPropList) {
                                PropBean prop = EpbsPropCacheHelper.get(
                                        getModelId(), dimNum)
                                        .getProp(propBean.getPropertyId());
                                // The first property whose number equals the header number wins.
                                if (proInfo.getNumber().equals(prop.getNumber())) {
                                    proVal = propBean.getPropValue();
                                    // A property value bean's display name takes precedence over
                                    // the raw value.
                                    if (propBean.getPropValueBean() != null) {
                                        proVal = propBean.getPropValueBean().getNameString();
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                int r;
                int c;
                //行浮动
                if (qfb.isRowFloat()) {
                    // Row float: the slot is the row and the property header index picks the
                    // column. A column float swaps the two.
                    r = qfb.getDStart() + i;
                    c = qfb.getOtherFStart() + k;
                    //列浮动
                } else {
                    r = qfb.getOtherFStart() + k;
                    c = qfb.getDStart() + i;
                }
                sm.getSheet().getCell(r, c).setValue(proVal);
                if (getSpreadEasyInvoker() != null) {
                    getSpreadEasyInvoker().updataValue(r, c, proVal);
                }
            }
        });
        // Flushes whatever batch the invoker holds, including the writes queued in this method.
        startToInvoke();
    }

    protected List<Row> sortRows(List<Row> rows, IFloatInfo f) {
        List<String> floatDims = f.getDims(true);
        if (CollectionUtils.isEmpty(f.getSortDimInfos())) {
            // Applies only without sort settings. Rows are compared as strings dimension by
            // dimension; for example ("E1","A2") sorts after ("E1","A1") because the first values
            // tie.
            rows.sort((v1, v2) -> {
                for (String dimNum : floatDims) {
                    String mem01 = v1.getString(dimNum);
                    String mem02 = v2.getString(dimNum);
                    if (mem01.compareTo(mem02) != 0) {
                        return mem01.compareTo(mem02);
                    }
                }
                return 0;
            });
        }

        return specialFilterRows(rows, floatDims);
    }

    /**
     * Hook with no body; an override must change the list in place because nothing is returned.
     */
    public void filterRowsForHideDim(List<Row> rows, IDataAreaSetting m, IFloatInfo f) {
    }

    /**
     * 检查是否需要浮动，浮动状态是范围内已有行。数据为空时模型清空，其他行组装。模型为空时，无需校验
     *
     * @param rowslimitfix 格式rowslimitfix.size()<=rows.size()
     * @return 是否拦截, true 退出
     */
    public boolean checkHasFloat(IDataAreaSetting m, IFloatInfo f, List<Row> rowslimitfix) {
        Map<MemberGroupKey, List<Row>> mapData = null;
        List<Integer> delDatas = new ArrayList<>(16);
        QuickFloatBean qfb = new QuickFloatBean(m, f);
        boolean gobyfilter = false;
        List<IHeaderInfo> headerInfos = qfb.getHeaderInfos();
        List<String> dims = qfb.getDimNums();
        int sOffset = qfb.getSOffset(), eOffset = qfb.getEOffset(), index = qfb.getDStart();
        ITranNumberService service = getTranNumberService();
        Map<String, IHeaderObject> headerInfoMap = new HashMap<>(16);
        List<String> members = new ArrayList<>(16);
        List<Object> mems = new ArrayList<>(16);
        initEasyInvoker(true);
        // Scans slots from last to first, so delDatas holds sheet indices in descending order.
        for (int i = eOffset; i >= sOffset; i--) {
            headerInfoMap.clear();
            members.clear();
            mems.clear();
            ReportMDDataHelper.fillHeaderObject(headerInfos, i, headerInfoMap);
            // Adds one combined key per dimension that has a number in this slot; a full list
            // means the slot is filled.
            TranNumberHelper.fillCombineKeys(members, headerInfoMap, dims, service);
            if (dims.size() == members.size()) {
                gobyfilter = true;
                //中断式筛选
                if (mapData == null) {
                    // Grouping is built only once some slot is filled, and only once per call.
                    mapData = FloatLogicHelper.groupRowMap(dims, rowslimitfix);
                }
                mems.addAll(members);
                // Matched groups are removed so they are not inserted again. A slot whose key has
                // no rows, or repeats a key already taken by a later slot, is marked for deletion.
                List<Row> rowList = mapData.remove(MemberGroupKey.create(mems));
                if (CollectionUtils.isEmpty(rowList)) {
                    delDatas.add(index + i);
                }
            }
        }
        //删除多余
        if (CollectionUtils.isNotEmpty(delDatas)) {
            // Adds slots first so the float does not shrink below its original size. Example:
            // original 5, current 8, deleting 6 leaves 2, so 3 slots are added at the last slot.
            int size = qfb.getOriFSize() - (qfb.getfSize() - delDatas.size());
            if (size > 0) {
                doAskExcuteInfo(getAskExcuteInfo(qfb.isRowFloat(),
                        true,
                        getInsertDatas(size, index + eOffset),
                        true, m, f));
            }
            doAskExcuteInfo(getAskExcuteInfo(qfb.isRowFloat(),
                    false,
                    delDatas,
                    false, m, f));
        }

        //最后判定是否有需要展示的
        if (gobyfilter) {
            // All row groups already sit in existing slots.
            if (MapUtils.isEmpty(mapData)) {
                return true;
            }
            // The rows are replaced by the groups that still need a new slot.
            rowslimitfix.clear();
            mapData.forEach((k, v) -> {
                rowslimitfix.addAll(v);
            });
        }

        return false;
    }

    private List<Integer> getInsertDatas(int size, int endDataIndex) {
        // Repeats the same index size times; for example, size 3 at index 20 gives [20, 20, 20].
        List<Integer> datas = new ArrayList<>(16);
        for (int i = 0; i < size; i++) {
            datas.add(endDataIndex);
        }
        return datas;
    }

    /**
     * 刷新插入/删除后数据
     */
    private void doAskExcuteInfo(AskExcuteInfo askExcuteInfo) {
        // With a plugin the client view is updated first and then the sheet model; without one,
        // the sheet model and area settings are adjusted directly.
        if (plugin != null) {
            plugin.updateRowAndCol(askExcuteInfo);
            SpreadDataModel.adjustSheet(askExcuteInfo, sm);
        } else {
            adjustSheetModelAndJs(askExcuteInfo);
        }
    }

    /**
     * 初始化请求
     */
    protected void initEasyInvoker(boolean isBatch) {
        // Does nothing without a plugin, since no invoker exists then.
        if (getSpreadEasyInvoker() != null) {
            getSpreadEasyInvoker().setBatch(isBatch);
        }
    }

    /**
     * 发送请求
     */
    protected void startToInvoke() {
        if (getSpreadEasyInvoker() != null) {
            getSpreadEasyInvoker().startToInvoke();
        }
    }

    /**
     * 清楚无值rc
     */
    protected void clearNoValueRowOrCol(IDataAreaSetting m, IFloatInfo floatInfo) {
        List<Integer> delIndexs = new ArrayList<>(16);
        boolean isRowFloat = true;
        // Index is the last slot that lies within the original size.
        int start, end, index;//无值行或列， 需删除的起始位置
        if (floatInfo != null) {
            QuickFloatBean qfb = new QuickFloatBean(m, floatInfo);
            delIndexs = new ArrayList<>(16);
            start = qfb.getStart();
            end = qfb.getEnd();
            index = start + qfb.getOriFSize() - 1;
            isRowFloat = qfb.isRowFloat();
        } else {
            RangeModel rangeModel = new RangeModel(m.getAreaRange());
            RangeModel oriRangeModel = new RangeModel(m.getOriginalAreaRange());
            start = rangeModel.getY_start();
            end = rangeModel.getY_end();
            // Example: start 10, original 3 rows and end 15 give index 12, so rows 15, 14 and 13
            // are deleted.
            index = start + oriRangeModel.getRowSize() - 1;
        }
        //删除超出原始大小的行或列
        for (int i = end; i > index; i--) {
            delIndexs.add(i);
        }
        if (CollectionUtils.isNotEmpty(delIndexs)) {
            doAskExcuteInfo(getAskExcuteInfo(isRowFloat,
                    false,
                    delIndexs,
                    true, m, floatInfo));
        }
        // Remaining cells and dimension headers are then reset to empty float placeholders.
        clearFloatMemberAndValue(m, floatInfo);
    }

    /**
     * 最终统一刷新sheet的方法
     */
    public void adjustSheetModelAndJs(AskExcuteInfo excuteInfo) {
        SpreadDataModel.adjustSheet(excuteInfo, sm);
        // Area settings are adjusted after the sheet so that ranges follow the inserted or deleted
        // rows and columns.
        TemplateAreaManagerHelper.adjustMultiAreaSetting(new HashSet(), sm, excuteInfo, true);
    }

    /**
     * 固表设置
     */

    protected boolean checkAndPrepareData() {

        // Original ranges are fixed and the paging cache cleared before the early-exit check, so
        // these resets happen even when nothing will float.
        FloatLogicHelper.fixOriginalRange(sm, true);
        if (getPageCache() != null) {
            ResultPageManager.clearCache(getPageCache());
        }
        // True tells autoFloat to stop.
        return !sm.hasFloatAreaRange() || getContext() == null;
    }


    public SpreadEasyInvoker getSpreadEasyInvoker() {
        // Created once, and only when a plugin supplies the client view proxy and spread key.
        if (plugin != null && invoker == null) {
            invoker = new SpreadEasyInvoker(plugin.getClientViewProxy(), plugin.getSpreadKey());
        }
        return invoker;
    }

    /**
     * 给浮动成员值填默认值
     */
    protected void clearFloatMemberAndValue(IDataAreaSetting m, IFloatInfo floatInfo) {
        int sOffset;
        int eOffset;
        List<IHeaderInfo> headerInfos;
        initEasyInvoker(true);
        // With a float info, both the data cells and the member header cells are cleared. Without
        // one, the whole area and its column headers over all rows are reset.
        if (floatInfo != null) {
            QuickFloatBean qfb = new QuickFloatBean(m, floatInfo);

            clearRangeModelCellValue(qfb.getFloatDataRange());
            clearRangeModelCellValue(qfb.getFloatRange());
            sOffset = qfb.getSOffset();
            eOffset = qfb.getEOffset();
            headerInfos = qfb.getHeaderInfos();
        } else {
            RangeModel rangeModel = new RangeModel(m.getAreaRange());
            sOffset = 0;
            eOffset = rangeModel.getRowSize() - 1;
            headerInfos = m.getColHeaders();
            clearRangeModelCellValue(rangeModel);
        }
        // Flushes the cell clears; the header reset that follows touches the model only.
        startToInvoke();
        headerInfos.forEach(h -> {
            if (h.isDimension()) {
                List<IHeaderObject> headerObjects = h.getHeaderObjects();
                for (int i = sOffset; i <= eOffset; i++) {
                    // Header lists must hold at least eOffset + 1 entries; each slot gets a new
                    // empty float placeholder.
                    headerObjects.set(i, new HeaderObject(true, null, null));
                }
            }
        });
    }

    private void clearRangeModelCellValue(RangeModel rangeModel) {
        sm.getSheet().iteratorRangeCells(rangeModel, false, cell -> {
            // Only non-empty cells are touched, so cells that are already empty queue no client
            // update.
            if (cell.getValue() != null) {
                cell.setValue(null);
                cell.setChangeVal(false);
                cell.clearAllUserObject();
                if (getSpreadEasyInvoker() != null) {
                    getSpreadEasyInvoker().updataValue(cell, null);
                }
            }
        });
    }

    private boolean isNoRecord(Map<String, MDResultSet> resultSetMap, IDataAreaSetting m, IFloatInfo floatInfo) {
        MDResultSet resultSet = resultSetMap.get(floatInfo.getOriginalRange());
        // A missing result set counts as no record.
        return resultSet == null || resultSet.getCount() <= 0;
    }


    private boolean exitHistoryFloatData(IDataAreaSetting m, IFloatInfo floatInfo) {
        QuickFloatBean qfb = new QuickFloatBean(m, floatInfo);
        // Only the first slot of the float is checked.
        int offset = qfb.getSOffset();

        List<IHeaderInfo> headers = qfb.getHeaderInfos();
        if (CollectionUtils.isNotEmpty(headers)) {
            List<String> members = new ArrayList<>(16);
            for (IHeaderInfo headerInfo : headers) {
                if (headerInfo.isDimension()) {
                    IHeaderObject h = headerInfo.getHeaderObjects().get(offset);
                    // A null header object is not handled here; only float headers with a number
                    // count.
                    if (h.isFloat() && StringUtils.isNotEmpty(h.getNumber())) {
                        members.add(getTranNumberService().getTranNumber(headerInfo.getNumber(),h));
                    }
                }
            }
            // True when every float dimension had a float member at the first slot.
            return qfb.getDimNums().size() == members.size();
        }
        return false;
    }

    public void clearNoDataRowOrColsForFloat() {
        sm.getAreaRanges().forEach(m -> {
            if (CollectionUtils.isNotEmpty(m.getFloatInfos())) {
                m.getFloatInfos().forEach(f -> {
                    // Floats that expand to all members are left alone.
                    if (FloatExpandTypeEnum.ALL == FloatExpandTypeEnum.getEnumByNumber(f.getExpandType())) {
                        return;
                    }
                    QuickFloatBean quickFloatBean = new QuickFloatBean(m, f);
                    // Indices of slots that carry members but no values.
                    List<Integer> hasMemNotValueRC = FloatLogicHelper.getHasMemNotValueRC(sm.getSheet(), m, f);
                    if (hasMemNotValueRC.isEmpty()) {
                        return;
                    }
                    // When every slot is empty, the first index is kept back so the float keeps at
                    // least one slot.
                    if (quickFloatBean.getfSize() == hasMemNotValueRC.size()) {
                        hasMemNotValueRC.remove(0);
                    }
                    doAskExcuteInfo(getAskExcuteInfo(
                            quickFloatBean.isRowFloat(),
                            false,
                            hasMemNotValueRC,
                            false, m, f));

                    // 删除之后 再次判断 需要添加的行和列
                    quickFloatBean = new QuickFloatBean(m, f);
                    List<Integer> insertDatas = new ArrayList<>(16);
                    // Refills up to the original size at the current end. Example: original 4, 1
                    // left after deletion, so 3 inserts.
                    for (int i = quickFloatBean.getfSize(); i < quickFloatBean.getOriFSize(); i++) {
                        insertDatas.add(quickFloatBean.getEnd());
                    }
                    if (CollectionUtils.isNotEmpty(insertDatas)) {
                        doAskExcuteInfo(getAskExcuteInfo(
                                quickFloatBean.isRowFloat(),
                                true,
                                insertDatas,
                                true, m, f));
                    }
                });
            }
        });

    }

    /**
     * 根据维度成员视图填充 成员浮动或不浮动成员
     */
    public void fillFloatMembers(List<IDimMember> dimMembers, FloatCellInfo floatCellInfo) {
        // Nothing happens for no members, a null cell info or a missing context.
        if (CollectionUtils.isEmpty(dimMembers) || floatCellInfo == null || getContext() == null) {
            return;
        }
        //如果行数不够，添加行
        if (dimMembers.size() > 1) {
            // Relation areas always grow by rows.
            boolean isRowFloat = floatCellInfo.isRelation();
            if (!isRowFloat) {
                isRowFloat = FloatTypeEnum.ROW == floatCellInfo.getiFloatInfo().getFloatType();
            }
            List<Integer> insertDatas = new ArrayList<>(16);
            for (int i = 0; i < dimMembers.size() - 1; i++) {
                insertDatas.add(isRowFloat ? floatCellInfo.getRow() : floatCellInfo.getCol());
            }
            doAskExcuteInfo(getAskExcuteInfo(isRowFloat, true,
                    insertDatas,
                    true, floatCellInfo.getIDataAreaSetting(), floatCellInfo.getiFloatInfo()));
        }
        //然后填充
        ISheet sheet = sm.getSheet();
        FloatMemberDisplayEnum displayEnum = FloatMemberDisplayEnum.NAME;
        Map<String, IRowColDimensionEntry> rcDimEntryMap = null;
        initEasyInvoker(true);
        List<IHeaderInfo> headerInfos;
        int start;
        int otherFStart;
        int curOffset;
        int oIndex;
        boolean rowFloat;
        // Relation areas take offsets from the area range and keep NAME display with no
        // fixed-dimension map.
        if (floatCellInfo.isRelation()) {
            headerInfos = floatCellInfo.getIDataAreaSetting().getColHeaders();
            RangeModel dataRangeModel = new RangeModel(floatCellInfo.getIDataAreaSetting().getAreaRange());
            start = dataRangeModel.getY_start();
            otherFStart = dataRangeModel.getX_start();
            curOffset = floatCellInfo.getRow() - start;
            oIndex = floatCellInfo.getCol() - dataRangeModel.getX_start();
            rowFloat = true;
        } else {
            QuickFloatBean qfb = new QuickFloatBean(floatCellInfo.getIDataAreaSetting(), floatCellInfo.getiFloatInfo());
            headerInfos = qfb.getHeaderInfos();
            rowFloat = qfb.isRowFloat();
            start = qfb.getDStart();
            otherFStart = qfb.getOtherFStart();
            curOffset = (rowFloat ? floatCellInfo.getRow() : floatCellInfo.getCol()) - start;
            oIndex = (rowFloat ? floatCellInfo.getCol() : floatCellInfo.getRow()) - qfb.getOtherFStart();
            displayEnum = FloatMemberDisplayEnum.getEnumByNumber(floatCellInfo.getiFloatInfo().getMemberDisplay());
            rcDimEntryMap = floatCellInfo.getiFloatInfo().groupFloatDimSetting();
        }

        for (int i = 0; i < dimMembers.size(); i++) {
            for (int j = 0; j < headerInfos.size(); j++) {
                String dimNum = null;
                IHeaderObject copyIHeaderObject = null;
                IRowColDimensionEntry rcDimEntry = null;
                IHeaderInfo info = headerInfos.get(j);
                dimNum = info.getRefDimension();
                if (StringUtils.isEmpty(dimNum)) {
                    dimNum = info.getNumber();
                }
                // The target header takes the member. Fixed dimensions take their first configured
                // member. Dimension headers before the target on added slots copy the target
                // slot's value, so leading members repeat down the new slots.
                if (j == oIndex) {
                    IDimMember member = dimMembers.get(i);
                    if (member != null) {
                        copyIHeaderObject = new HeaderObject(member.getNumber(), member.getParentNum(), member.getViewNumber(), true);
                    }
                } else if (rcDimEntryMap != null && (rcDimEntry = rcDimEntryMap.get(dimNum)) != null
                        && !rcDimEntry.isFloat() && CollectionUtils.isNotEmpty(rcDimEntry.getMembers())) {
                    IDimensionMember fixMem = rcDimEntry.getMembers().get(0);
                    copyIHeaderObject = new HeaderObject(fixMem.getNumber(), fixMem.getParentNum(), fixMem.getViewNumber(), false);

                } else if (j < oIndex && info.isDimension() && i != 0) {
                    IHeaderObject headerObject = info.getHeaderObjects().get(curOffset);
                    if (headerObject != null) {
                        copyIHeaderObject = HeaderObject.copyIHeaderObject(headerObject);
                    }
                }
                // Headers matching no case, such as later headers on added slots, stay as they
                // are.
                if (copyIHeaderObject == null) {
                    continue;
                }
                //更改值
                Cell cell = null;
                //行数
                if (rowFloat) {
                    cell = sheet.getCell(start + curOffset + i, otherFStart + j);
                    //列数
                } else {
                    cell = sheet.getCell(otherFStart + j, start + curOffset + i);
                }
                // The header model is updated at the same slot as the cell, so later scans see it
                // as filled.
                info.getHeaderObjects().set(curOffset + i, copyIHeaderObject);
                fillSingleFloatMember(dimNum, copyIHeaderObject, cell, displayEnum);
            }
        }

        // Property values are refreshed over exactly the slots just written.
        refreshPropertyValue(floatCellInfo.getIDataAreaSetting(), floatCellInfo.getiFloatInfo(),
                curOffset, curOffset + dimMembers.size() - 1);

        startToInvoke();

    }

    /**
     * 填充单个 浮动成员
     */
    public void fillSingleFloatMember(String dimNum, IHeaderObject headerObject, Cell cell, FloatMemberDisplayEnum displayEnum) {
        // The member number is the default; NUMBER display or a missing view keeps it.
        String val = headerObject.getNumber();
        if (FloatMemberDisplayEnum.NUMBER != displayEnum && StringUtils.isNotEmpty(headerObject.getViewNumber())) {
            MemberBean memberBean = findMemberBeanByNum(dimNum, headerObject.getViewNumber(),
                    headerObject.getNumber());
            if (memberBean != null) {
                // Picks number, name or short name according to the display setting.
                val = FloatLogicHelper.getDisplayValue(displayEnum,
                        memberBean.getNumber(),
                        memberBean.getNameString(),
                        memberBean.getBaseMemberBean().getShortName());
            }
        }
        cell.setValue(val);
        if (getSpreadEasyInvoker() != null) {
            getSpreadEasyInvoker().updataValue(cell, val);
        }
    }


    public RelationModelBean getRelationModel(String bizNum) {
        return RelationModelBeanProvider.getRelationModelBeanByNum(getModelId(), bizNum);
    }

    /**
     * 关系模型区域浮动
     */
    @Override
    public void autoFloatRelationDataArea(IDataAreaSetting m, Map<String, RdResultSet> relationDataMap) {

        RelationAreaInfo relationAreaInfo = m.getRelationAreaInfo();
        if (relationAreaInfo == null) {
            return;
        }

        RelationModelBean relationModel = getRelationModel(relationAreaInfo.getRelationModel());
        if (relationModel == null) {
            return;
        }
        // Stored ids and extra rows are reset before the data check, so even an empty result
        // leaves the area at its original size.
        relationAreaInfo.getAutoFloatDataIds().clear();
        clearNoValueRowOrCol(m, null);

        //关系数据
        RdResultSet rdResultSet = relationDataMap.get(m.getOriginalAreaRange());
        if (rdResultSet == null || rdResultSet.isEmpty()) {
            return;
        }

        // 行浮动出来
        RangeModel rangeModel = new RangeModel(m.getAreaRange());
        // Example: Y start 5, Y end 7 and fetch size 5 give end 10 and three insertions at row 7.
        int end = rdResultSet.getFetchSize() + rangeModel.getY_start();
        List<Integer> addRows = new ArrayList<>(16);
        for (int i = rangeModel.getY_end(); i < end; i++) {
            addRows.add(rangeModel.getY_end());
        }
        if (CollectionUtils.isNotEmpty(addRows)) {
            doAskExcuteInfo(getAskExcuteInfo(true, true, addRows, true, m, null));
        }
        //填入数据
        Map<String, FieldBean> fieldBeanMap = relationModel.getFieldBeanMap();
        // Read again because the insertions moved the area end.
        rangeModel = new RangeModel(m.getAreaRange());
        initEasyInvoker(true);
        ISheet sheet = sm.getSheet();
        for (int y = 0; y < rdResultSet.getRows().length; y++) {
            RdRow rdRow = rdResultSet.getRows()[y];
            for (int x = 0; x < m.getColHeaders().size(); x++) {
                Cell cell = null;
                // The first column also records the row's primary key as a cell user object; an id
                // of 0 is not recorded.
                if (x == 0) {
                    Long id = rdRow.getPkId();
                    if (id != 0L) {
                        relationAreaInfo.addAutoFloatDataId(id);
                        cell = sheet.getCell(rangeModel.getY_start() + y, rangeModel.getX_start());
                        CellUserObjectHelper.setAutoFloatRelationDataId(cell, id);
                    }
                }
                IHeaderInfo info = m.getColHeaders().get(x);
                // Also updates the header object for dimension columns at this row offset.
                Object val = getValveByColNum(info, rdRow, fieldBeanMap, relationAreaInfo, y);
                if (val != null) {
                    // Reuses the first-column cell when it was already fetched for the id.
                    if (cell == null) {
                        cell = sheet.getCell(rangeModel.getY_start() + y, rangeModel.getX_start() + x);
                    }
                    cell.setValue(val);
                    if (getSpreadEasyInvoker() != null) {
                        getSpreadEasyInvoker().updataValue(cell.getRow(), cell.getCol(), val);
                    }
                }
            }

        }
        startToInvoke();
    }


    private Object getValveByColNum(IHeaderInfo info, RdRow rdRow, Map<String, FieldBean> fieldBeanMap,
                                    RelationAreaInfo relationAreaInfo, int yOffset) {
        Object val = null;
        String colNum = info.getNumber();
        FieldBean fieldBean;
        // Columns that are not model fields yield null, and their cells are left unchanged.
        if ((fieldBean = fieldBeanMap.get(colNum)) == null) {
            return val;
        }
        switch (fieldBean.getTypeEnum()) {
            case DIMLIB:
            case MODEL:
                IHeaderObject ho = exchangeValToIHeaderObject(rdRow.getString(colNum),
                        relationAreaInfo.getMemberScopes().get(colNum), fieldBean);
                // The header slot is set even when the value is empty, which clears it.
                info.getHeaderObjects().set(yOffset, ho);
                if (ho != null) {
                    val = ho.getNumber();
                    // Display order is the header object's name, then the member name looked up
                    // through its view, then the raw number.
                    if (StringUtils.isNotEmpty(ho.getName())) {
                        val = ho.getName();
                    } else if (StringUtils.isNotEmpty(ho.getViewNumber())) {
                        MemberBean memberBean = findMemberBeanByNum(fieldBean.getDimension().getNumber(), ho.getViewNumber(), ho.getNumber());
                        if (memberBean != null) {
                            val = memberBean.getNameString();
                        }
                    }
                }
                break;
            case NOTHING:
                // Plain fields are written as their typed raw value.
                val = rdRow.getValueByType(colNum);
                break;
            default:
                break;
        }
        return val;
    }

    private MemberBean findMemberBeanByNum(String dimNun, String viewNum, String memNum) {
        return EpbsThreadCache.findMemberBeanByNum(getModelId(), dimNun, viewNum, memNum);
    }

    private IHeaderObject exchangeValToIHeaderObject(String val, IPageDimensionEntry pageDimEntry, FieldBean fieldBean) {
        if (StringUtils.isNotEmpty(val)) {
            String[] split = val.split("@");
            //切回来的值，本身 为保证唯一性，转换过，格式为dimnum@viewNum@@num
            if (split.length == 4) {
                return new HeaderObject(true, split[3], null);
            }
            // The view is taken from the area's member scope if one exists, else from the first
            // scope member of a dimension-library field.
            if (pageDimEntry != null) {
                return new HeaderObject(true, val, pageDimEntry.getViewNumber());
            } else if (RelationTypeEnum.DIMLIB == fieldBean.getTypeEnum()) {
                List<IDimensionMember> memberScopes = fieldBean.getMemberScopes();
                if (CollectionUtils.isNotEmpty(memberScopes)) {
                    return new HeaderObject(true, val, memberScopes.get(0).getViewNumber());
                }
            } else if (RelationTypeEnum.MODEL == fieldBean.getTypeEnum()) {
                // For model fields the member is looked up, and its name is kept so the caller can
                // show it directly.
                MemberBean memberBean = RelationModelBeanProvider.getMemberBean(fieldBean,
                        getModelId(),
                        val);
                if (memberBean != null) {
                    ViewBean viewBean = EpbsThreadCache.findViewBeanById(getModelId(), memberBean.getViewId());
                    HeaderObject ho = new HeaderObject(true, val, viewBean.getNumber());
                    ho.setName(memberBean.getNameString());
                    return ho;
                }
            }
            // Falls back to a float header with no view, so only the number is shown.
            return new HeaderObject(true, val, null);
        }
        // An empty value gives null, which clears the header slot.
        return null;
    }
}
