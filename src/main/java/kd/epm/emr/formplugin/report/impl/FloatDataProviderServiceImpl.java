/*
 * Builds and runs the data queries behind a sheet's floating areas, then narrows their rows for
 * display. Each float info of an area that floats and is not a relation area gets an SQLBuilder
 * with page, viewpoint, fixed-member, float-member and hook filters. That builder either fills a
 * virtual result set (expand type ALL) or is sent to the OLAP service, and the result is keyed by
 * the float info's original range. Relation areas take a separate path through the relation query
 * service with a filter set built from member scopes. Returned rows are then kept or dropped by
 * fixed header members and by whether their float-dimension group holds a nonzero, non-text value.
 */
package kd.epm.emr.formplugin.report.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.epm.emr.business.template.ISheetManager;
import kd.epm.emr.business.template.ReportContext;
import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.business.template.areasetting.IFloatInfo;
import kd.epm.emr.business.template.headerarea.IHeaderObject;
import kd.epm.emr.business.template.relation.RelationAreaInfo;
import kd.epm.emr.business.template.service.IOlapService;
import kd.epm.emr.business.template.service.ITranNumberService;
import kd.epm.emr.business.template.service.impl.OlapServiceImpl;
import kd.epm.emr.business.template.service.impl.TranNumberServiceImpl;
import kd.epm.emr.common.template.enums.FloatExpandTypeEnum;
import kd.epm.emr.common.template.enums.FloatTypeEnum;
import kd.epm.emr.formplugin.report.cache.DataTypeCacheInfo;
import kd.epm.emr.formplugin.report.cache.MemberGroupKey;
import kd.epm.emr.formplugin.report.helper.FloatLogicHelper;
import kd.epm.emr.formplugin.report.helper.SpreadMemberHelper;
import kd.epm.emr.formplugin.report.helper.TranNumberHelper;
import kd.epm.emr.formplugin.report.service.floatreport.IFloatDataProviderService;
import kd.epm.epbs.business.olap.FacTabFieldDefEnum;
import kd.epm.epbs.business.olap.SQLBuilder;
import kd.epm.epbs.business.olap.bean.IMDResultSet;
import kd.epm.epbs.business.olap.bean.MDResultSet;
import kd.epm.epbs.business.olap.bean.MDResultSetReader;
import kd.epm.epbs.business.olap.bean.Row;
import kd.epm.epbs.business.relation.model.RdQueryComInfo;
import kd.epm.epbs.business.relation.model.RdResultSet;
import kd.epm.epbs.common.enums.DataTypeEnum;
import kd.epm.epbs.common.enums.RangeEnum;
import kd.epm.epbs.common.member.range.MemberRangeItem;
import kd.epm.epbs.common.model.IDimensionMember;
import kd.epm.epbs.common.model.PropertyValueEntry;
import kd.epm.epbs.common.model.bean.relation.FieldBean;
import kd.epm.epbs.common.model.bean.relation.RelationDimBean;
import kd.epm.epbs.common.model.bean.relation.RelationModelBean;
import kd.epm.epbs.common.model.bean.relation.RelationModelBeanProvider;
import kd.epm.epbs.common.model.bean.relation.RelationTypeEnum;
import kd.epm.epbs.common.model.cache.EpbsMemberCache;
import kd.epm.epbs.common.model.cache.EpbsMemberCacheHelper;
import kd.epm.epbs.common.util.RangeModel;
import kd.epm.epbs.common.util.TypeConversionUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 浮动数据生产服务
 */
public class FloatDataProviderServiceImpl implements IFloatDataProviderService {

    /**
     * Report context that every query here reads for cube number, model id, template number and
     * sheet name.
     */
    private ReportContext context;

    public FloatDataProviderServiceImpl(ReportContext context) {
        this.context = context;
    }

    public ReportContext getContext() {
        return context;
    }

    @Override
    public IOlapService getOlapService() {
        // A new OlapServiceImpl is made on every call, so no query state is carried between calls.
        return new OlapServiceImpl(getContext());
    }

    /**
     * 提供报告的多维结果集
     *
     * @param sm
     * @return
     */
    @Override
    public Map<String, MDResultSetReader> queryMDResultSetReaderForReport(ISheetManager sm) {
        // Keyed by the float info's original range; if two float infos share a range, the later
        // put replaces the earlier result.
        Map<String, MDResultSetReader> result = new HashMap<>(16);
        for (IDataAreaSetting m : sm.getAreaRanges()) {
            // 标记的无浮动的范围
            if (FloatTypeEnum.NONE == m.getFloatOnWhere()) {
                continue;
            }

            // Relation areas are skipped here because queryRelationData handles them.
            if (m.isRelation()) {
                continue;
            }
            // 对增删行，生成多维查询基础sql(页、观察单元过滤)
            // 这个range范围可能有多个批注
            m.getFloatInfos().forEach(f -> {
                SQLBuilder sql = getSQLBuilderForFloatInfo(sm, m, f);
                IMDResultSet resultSet;
                // Expand type ALL builds a virtual result set from the SQL instead of querying,
                // and true requests the reader form so the cast below holds.
                if (FloatExpandTypeEnum.ALL == FloatExpandTypeEnum.getEnumByNumber(f.getExpandType())) {
                    resultSet = getVirtualFloatData(sql, f, true);
                } else {
                    resultSet = getOlapService().queryDataReader(sql);
                }
                result.put(f.getOriginalRange(), (MDResultSetReader) resultSet);
            });
        }
        return result;
    }

    /**
     * 提供报告的多维结果集
     *
     * @param sm
     * @return
     */
    @Override
    public Map<String, MDResultSet> queryMDResultSetForReport(ISheetManager sm) {
        // Same flow as the reader variant but yields MDResultSet objects, which
        // getResultRowByFloatArea later iterates.
        Map<String, MDResultSet> resultSetMap = new HashMap<>(16);
        for (IDataAreaSetting m : sm.getAreaRanges()) {
            // 标记的无浮动的范围
            if (FloatTypeEnum.NONE == m.getFloatOnWhere()) {
                continue;
            }

            if (m.isRelation()) {
                continue;
            }

            // 对增删行，生成多维查询基础sql(页、观察单元过滤)
            // 这个range范围可能有多个批注
            m.getFloatInfos().forEach(f -> {
                SQLBuilder sql = getSQLBuilderForFloatInfo(sm, m, f);
                IMDResultSet resultSet;
                if (FloatExpandTypeEnum.ALL == FloatExpandTypeEnum.getEnumByNumber(f.getExpandType())) {
                    resultSet = getVirtualFloatData(sql, f, false);
                } else {
                    resultSet = getOlapService().queryData(sql, false);
                }
                // The cast requires queryData and getVirtualFloatData(false) to return MDResultSet
                // instances, or a ClassCastException is thrown.
                resultSetMap.put(f.getOriginalRange(), (MDResultSet) resultSet);
            });
        }
        return resultSetMap;
    }

    /**
     * 带增删行的扩充数据
     *
     * @param m
     * @return
     */
    protected SQLBuilder getSQLBuilderForFloatInfo(ISheetManager sm, IDataAreaSetting m, IFloatInfo info) {
        // The query targets the context's cube and model and selects only the money measure, which
        // filterRowByDataType later reads.
        SQLBuilder sql = new SQLBuilder(getContext().getCubeNum());
        sql.setModelId(getContext().getModelId());
        sql.addMeasures(new String[]{FacTabFieldDefEnum.FIELD_MONEY.getField()});
        // The returned dimension list is changed below, so it must be mutable.
        List<String> dims = TranNumberHelper.addPageAndViewFilter(sql, sm, getTranNumberService());

        addAreaViewpointFilter(m, sql);
        // 行列维度放到查询字段末尾
        m.getRowColDims().forEach(d -> {
            dims.remove(d);
            dims.add(d);
        });
        sql.addSelectField(dims.toArray(new String[0]));

        // 增删行固定维成员过滤
        addFixMemberFilter(m, sql);

        // 浮动行列维度成员过滤
        addFilterFromFloatInfo(sql, info);

        // The subclass hook runs last, so it sees every filter added above.
        addSpecialLogicFilter(sql, sm);
        return sql;
    }

    @Override
    public void addAreaViewpointFilter(IDataAreaSetting m, SQLBuilder sql) {
        TranNumberHelper.addAreaViewpointFilter(sql, m, getTranNumberService());
    }

    /**
     * 子类可以实现本方法扩展数据过滤逻辑
     *
     * @param sql
     */
    @Override
    public void addSpecialLogicFilter(SQLBuilder sql, ISheetManager sm) {

    }

    /**
     * Factory methods that let a subclass supply its own result-set types for virtual float data.
     */
    public MDResultSet getMDResultSet() {
        return new MDResultSet();
    }

    public MDResultSetReader getMDResultSetReader() {
        return new MDResultSetReader();
    }

    @Override
    public IMDResultSet getVirtualFloatData(SQLBuilder sql, IFloatInfo info, boolean isReader) {
        // Dimension numbers of the partition's row/column entries, kept in entry order and passed
        // to makeup together with the query.
        List<String> rowColDims = new ArrayList<>(16);
        info.getPartition().getRowColDimensionEntries().forEach(s -> {
            rowColDims.add(s.getDimension().getNumber());
        });
        IMDResultSet resultSet = isReader ? getMDResultSetReader() : getMDResultSet();
        resultSet.makeup(sql, rowColDims);
        return resultSet;
    }

    @Override
    public void addFilterFromFloatInfo(SQLBuilder sql, IFloatInfo info) {
        // One set is reused for every dimension and cleared after each, so members never carry
        // over. A dimension whose members resolve to nothing gets no filter at all.
        Set<String> memNums = new HashSet<>(16);
        info.getPartition().getRowColDimensionEntries().forEach(d -> {
            String dimNum = d.getDimension().getNumber();
            // 浮动维度成员转为过滤成员
            d.getMembers().forEach(m -> {
                addMemberNums(dimNum, m, memNums);
            });
            if (CollectionUtils.isNotEmpty(memNums)) {
                sql.addFilter(dimNum, memNums.toArray(new String[0]));
            }
            memNums.clear();
        });
    }

    /**
     * 默认转TmNums
     * 业务可能会区分
     *
     * @param dimNum
     * @param m
     * @param memNums
     */
    @Override
    public void addMemberNums(String dimNum, IDimensionMember m, Set<String> memNums) {
        // Without a property value, the member's translated number is used: scope ONLY adds just
        // that number, and any other scope expands it through MemberRangeItem. With a property
        // value, the range is built from the property number and value number instead.
        RangeEnum rangeEnum = RangeEnum.getRangeByVal(m.getScope());

        PropertyValueEntry valueEntry;
        if ((valueEntry = m.getPropertyValue()) == null) {
            String tranNumber = getTranNumberService().getTranNumber(dimNum, m);
            if (RangeEnum.ONLY == rangeEnum) {
                memNums.add(tranNumber);
                return;
            }

            memNums.addAll(new MemberRangeItem(
                    getContext().getModelId(),
                    dimNum,
                    m.getViewNumber(), tranNumber, rangeEnum, true).getMemberNums());
        } else {
            MemberRangeItem rangeItem =
                    new MemberRangeItem(getContext().getModelId(),
                            dimNum,
                            m.getViewNumber(),
                            valueEntry.getPropNum(),
                            valueEntry.getNumber(),
                            rangeEnum, true);
            rangeItem.setPropNumber(valueEntry.getPropNum());
            memNums.addAll(rangeItem.getMemberNums());
        }
    }

    /**
     * Created on the first getTranNumberService call and reused afterward; a value set beforehand
     * is used as is.
     */
    public ITranNumberService service;

    @Override
    public ITranNumberService getTranNumberService() {
        if (service == null) {
            service = new TranNumberServiceImpl(getContext());
        }
        return service;
    }

    @Override
    public List<Row> getResultRowByFloatArea(ISheetManager sm, Map<String, MDResultSet> resultSetMap,
                                             IDataAreaSetting m, IFloatInfo floatInfo,
                                             Map<String, DataTypeCacheInfo> dataTypeMap) {
        // Rows are copied out by iterating the result set with next(); a missing result set gives
        // an empty list.
        MDResultSet resultSet = resultSetMap.get(floatInfo.getOriginalRange());
        // select result
        List<Row> rows = new ArrayList<>(16);
        if (resultSet != null) {
            while (resultSet.next()) {
                Row r = resultSet.getRow();
                rows.add(r);
            }
        }
        if (CollectionUtils.isEmpty(rows)) {
            return rows;
        }

        // 按固定维过滤
        rows = filterByFixMembers(rows, m, floatInfo);

        List<Row> realRows = new ArrayList<>(16);
        // If the float info has no dimensions, realRows stays empty and no rows are returned even
        // when the query found some.
        List<String> floatDims = floatInfo.getDims(true);
        if (CollectionUtils.isNotEmpty(floatDims)) {
            // 按维度成员，聚合
            Map<String, List<Row>> groupRows = rows.parallelStream().collect(Collectors.groupingBy(d -> {
                StringBuilder sb = new StringBuilder();
                for (String dim : floatDims) {
                    String tranNumber = d.getString(dim);
                    sb.append(tranNumber).append(';');
                }
                return sb.deleteCharAt(sb.length() - 1).toString();
            }));
            // A whole group is kept when at least one of its rows has a valid value, so zero rows
            // of a kept member combination still appear.
            groupRows.forEach((k, v) -> {
                // 判断有无数值
                if (v.stream().anyMatch(e -> filterRowByDataType(e, m, floatInfo, dataTypeMap))) {
                    realRows.addAll(v);
                }
            });
        }

        // 无序的
        return realRows;
    }

    /**
     * @return 判断有无有效数值
     */
    @Override
    public boolean filterRowByDataType(Row e, IDataAreaSetting m, IFloatInfo f, Map<String, DataTypeCacheInfo> dataTypeMap) {
        // Returns true only when the money value converts to a nonzero BigDecimal and no dimension
        // in dataTypeMap resolves to TXT for the row's member. Zero, null or a conversion
        // exception gives false; an empty map lets any nonzero value pass.
        try {
            BigDecimal vv = TypeConversionUtils.objToBigDecimal(e.getOriginalValue(FacTabFieldDefEnum.FIELD_MONEY.getField()));
            // 0认为无数值,子类可以重写
            if (vv != null && vv.compareTo(BigDecimal.ZERO) != 0) {
                // 对于字符成员也做过滤
                for (Map.Entry<String, DataTypeCacheInfo> dt : dataTypeMap.entrySet()) {
                    DataTypeEnum dataType = dt.getValue().getDataTypeByNum(dt.getKey(), e.getString(dt.getKey()));
                    if (DataTypeEnum.TXT != dataType) {
                        continue;
                    }
                    return false;
                }
                return true;
            }
        } catch (Exception ex) {
            return false;
        }
        return false;
    }

    /**
     * 按排序设置排序，当前原样返回
     *
     * @param rows
     * @param m
     * @param f
     * @return
     */
    @Override
    public List<Row> sortRowsBySortSetting(List<Row> rows, IDataAreaSetting m, IFloatInfo f) {
        // The branch is empty, so the rows always come back unchanged whatever the sort setting.
        if (CollectionUtils.isNotEmpty(f.getSortDimInfos())) {
        }
        return rows;
    }

    @Override
    public List<Row> filterByFixMembers(List<Row> rows, IDataAreaSetting m, IFloatInfo f) {
        // 全部项，不进行过滤
        if (FloatExpandTypeEnum.ALL == FloatExpandTypeEnum.getEnumByNumber(f.getExpandType())) {
            return rows;
        }

        // 根据fixHeadMembers 以及 数据维成员过滤
        Map<String, List<IHeaderObject>> fixMemberMap = m.getFixMemberMap();
        // With no fixed members, or fixed members for only one dimension, the rows are returned
        // unfiltered.
        if (MapUtils.isEmpty(fixMemberMap) || fixMemberMap.size() == 1) {
            return rows;
        }

        List<String> fixDim = new ArrayList<>(16);
        int end;
        RangeModel dataRangeModel = new RangeModel(m.getAreaRange());
        // Row floating matches against the column dimensions, one pass per column of the area;
        // otherwise it matches the row dimensions, one pass per row.
        if (FloatTypeEnum.ROW == f.getFloatType()) {
            fixDim.addAll(m.getColdims());
            end = dataRangeModel.getColSize();
        } else {
            fixDim.addAll(m.getRowdims());
            end = dataRangeModel.getRowSize();
        }
        // for dim给定的成员
        List<Row> filterRows = new ArrayList<>(16);
        // 给定的按浮动维成员分组
        // MemberGroupKey, Row
        Map<MemberGroupKey, List<Row>> rowMap = FloatLogicHelper.groupRowMap(fixDim, rows);
        List<Object> objMembers = new ArrayList<>(16);
        // Each header list must hold at least end entries, or get(i) throws. If two positions
        // build the same key, the matching rows are added once for each position.
        for (int i = 0; i < end; i++) {
            // The member list is reused and reset for each header position.
            objMembers.clear();
            for (String s : fixDim) {
                // 表头固定维成员 (行，维度集成员)
                if (fixMemberMap.get(s) == null) {
                    continue;
                }
                IHeaderObject headerObject = fixMemberMap.get(s).get(i);
                if (headerObject == null || StringUtils.isEmpty(headerObject.getNumber())) {
                    continue;
                }

                // If the hook returns true, all filtering is abandoned and the unfiltered input
                // rows are returned; the default hook never does.
                if (skipFixDimFilter(s, headerObject.getNumber(), fixDim)) {
                    return rows;
                }
                objMembers.add(getTranNumberService().getTranNumber(s, headerObject));
            }
            MemberGroupKey groupKey = MemberGroupKey.create(objMembers);
            List<Row> rowList = rowMap.get(groupKey);
            if (CollectionUtils.isNotEmpty(rowList)) {
                filterRows.addAll(rowList);
            }
        }
        return filterRows;
    }

    @Override
    public Map<String, RdResultSet> queryRelationData(ISheetManager sm) {
        Map<String, RdResultSet> resultSetMap = new HashMap<>(16);
        // One handler serves every relation area. Each area is queried from index 0 with a page
        // size of 10000 and keyed by its original area range.
        RelationDataHandlerServiceImpl rdHandlerService = new RelationDataHandlerServiceImpl();
        for (IDataAreaSetting areaSetting : sm.getAreaRanges()) {
            if (areaSetting.isRelation()) {
                resultSetMap.put(areaSetting.getOriginalAreaRange(),
                        rdHandlerService.queryData(
                                buildRdQueryComInfo(areaSetting.getRelationAreaInfo(), areaSetting.getOriginalAreaRange())
                                , 0, 10000));
            }
        }
        return resultSetMap;
    }

    private RdQueryComInfo buildRdQueryComInfo(RelationAreaInfo raInfo, String areaRange) {
        String bizModelNum = raInfo.getRelationModel();
        RelationModelBean relationModel = getRelationModel(bizModelNum);
        // Starts from a base query info for the model's id, which subclasses can change through
        // getSimpleRdQueryComInfo.
        RdQueryComInfo queryComInfo = getSimpleRdQueryComInfo(relationModel.getId());

        // filter
        Map<String, FieldBean> fieldBeanMap = relationModel.getFieldBeanMap();
        Map<String, Set<String>> memberMap = new HashMap<>(16);
        // Area member scopes are expanded to member numbers only for fields that exist in the
        // model and have a dimension; other keys are ignored.
        raInfo.getMemberScopes().forEach((k, v) -> {
            FieldBean fieldBean = fieldBeanMap.get(k);
            RelationDimBean dimBean;
            if (fieldBean == null || (dimBean = fieldBean.getDimension()) == null) {
                return;
            }

            Set<String> numbers = new HashSet<>(16);
            v.getMembers().forEach(m -> {
                SpreadMemberHelper.getMemberRangeItem(dimBean.getNumber(), m, getContext().getModelId())
                        .matchItems(s -> numbers.add(s.getNumber()));
            });
            if (CollectionUtils.isNotEmpty(numbers)) {
                memberMap.put(k, numbers);
            }
        });
        // 关联表类型字段未配置，默认成员范围
        relationModel.getFieldBeanMap().forEach((k, v) -> {
            if (RelationTypeEnum.DIMLIB == v.getTypeEnum()) {
                Set<String> memberNums = new HashSet<>(16);
                v.getMemberScopes().forEach(m -> {
                    SpreadMemberHelper.getMemberRangeItem(v.getDimension().getNumber(), m, getContext().getModelId())
                            .matchItems(s -> {
                                memberNums.add(s.getNumber());
                            });
                });
                if (CollectionUtils.isNotEmpty(memberNums)) {
                    if (memberMap.get(k) != null) {
                        // and
                        memberNums.retainAll(memberMap.get(k));
                    }
                    memberMap.put(k, memberNums);
                }
            } else if (RelationTypeEnum.MODEL == v.getTypeEnum() && CollectionUtils.isEmpty(memberMap.get(k))) {
                List<Long> viewIds = v.getDimension().getViewIds();
                if (CollectionUtils.isNotEmpty(viewIds)) {
                    EpbsMemberCache memberCache =
                            EpbsMemberCacheHelper.get(getContext().getModelId(), v.getDimension().getNumber());
                    Set<String> numbers = new HashSet<>(16);
                    viewIds.forEach(vd -> {
                        memberCache.getMembers(vd).forEach(m -> {
                            numbers.add(m.getNumber());
                        });
                    });
                    if (CollectionUtils.isNotEmpty(numbers)) {
                        memberMap.put(k, numbers);
                    }
                }
            }
        });

        // Each field's member set becomes a separate filter, so the filters combine across fields.
        memberMap.forEach((k, v) -> {
            queryComInfo.addFilter(k, v.toArray(new Object[0]));
        });

        queryComInfo.setSelects(raInfo.getCols());
        queryComInfo.setReport(true);
        // Area info takes the form template@sheet@range followed by a trailing '@'.
        queryComInfo.setTemplateaAreaInfo(String.join("@", getContext().getTemplateNum(),
                getContext().getSheetName(), areaRange) + "@");
        return queryComInfo;
    }

    /**
     * Subclass hook for building the base relation query.
     */
    protected RdQueryComInfo getSimpleRdQueryComInfo(long bizModelId) {
        return new RdQueryComInfo(getContext().getModelId(), bizModelId);
    }

    public RelationModelBean getRelationModel(String bizNum) {
        return RelationModelBeanProvider.getRelationModelBeanByNum(getContext().getModelId(), bizNum);
    }

    /**
     * Subclass hook; returning true makes filterByFixMembers return the rows unfiltered.
     */
    public boolean skipFixDimFilter(String dimNum, String memNum, List<String> fixDims) {
        return false;
    }

    /**
     * 按照固定行列维成员过滤
     * @param m
     * @param sql
     */
    @Override
    public void addFixMemberFilter(IDataAreaSetting m, SQLBuilder sql) {
        // Adds one filter per dimension from the fixed members that TranNumberHelper reads out of
        // the area header.
        TranNumberHelper.getFixMemberFromHeader(m, getTranNumberService())
                .forEach((k, v) -> {
                    sql.addFilter(k, v.toArray(v.toArray(new String[0])));
                });
    }
}
