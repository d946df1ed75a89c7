/*
 * Builds query filters and view id lists for the dimension members used in spreadsheet lookup
 * cells, and runs the lookup query that fills such a cell. A member range filter is made from one
 * range item per member, and their filters are joined with or. View ids come either from the
 * members' view numbers or from a business model's dimension settings in the model cache.
 * addViewQFilterForF7Param collects view and currency filters into the caller's list before
 * handing that list to the F7 parameter.
 */
package kd.epm.emr.formplugin.report.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.spread.LookUpDataArgs;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.epm.emr.business.template.ISheetManager;
import kd.epm.emr.business.template.pagedim.IPageDimensionEntry;
import kd.epm.emr.formplugin.spread.SpreadClientInvoker;
import kd.epm.epbs.business.model.f7.MemberF7Parameter;
import kd.epm.epbs.common.cache.EpbsThreadCache;
import kd.epm.epbs.common.enums.RangeEnum;
import kd.epm.epbs.common.enums.model.DimTypeEnum;
import kd.epm.epbs.common.member.range.MemberRangeItem;
import kd.epm.epbs.common.model.IDimensionMember;
import kd.epm.epbs.common.model.PropertyValueEntry;
import kd.epm.epbs.common.model.bean.BizModelBean;
import kd.epm.epbs.common.model.bean.BizModelDimBean;
import kd.epm.epbs.common.model.bean.DimensionBean;
import kd.epm.epbs.common.model.bean.ViewBean;
import kd.epm.epbs.common.model.cache.EpbsModelCache;
import kd.epm.epbs.common.model.cache.EpbsModelCacheHelper;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 描述:
 * 公共成员辅助类
 */
public class SpreadMemberHelper {


    /**
     * 描述：
     * 根据页面维度组,获取页面维度过滤条件
     *
     * @param pageEntry
     * @return
     */
    public static QFilter getPageDimFilter(IPageDimensionEntry pageEntry, long modelId) {
        // Delegates to the range filter, so a page entry with no members yields null.
        return SpreadMemberHelper.getMemberRangeFilter(modelId, pageEntry.getDimension().getNumber(), pageEntry.getMembers());
    }

    /**
     * 描述：
     * 通过维度组成员,获取维度视图
     *
     * @return
     */
    public static List<Long> getViewIdsFromMemberScope(long modelId, String dimNum,
                                                       List<IDimensionMember> dimensionMembers) {

        // A member whose view number has no view in the thread cache is skipped. The result can
        // therefore be shorter than the input, or empty, but it is never null.
        List<Long> ids = new ArrayList<>(16);
        if (CollectionUtils.isNotEmpty(dimensionMembers)) {
            dimensionMembers.forEach(m -> {
                ViewBean viewBean = EpbsThreadCache.findViewBeanByNum(modelId, dimNum, m.getViewNumber());
                if (viewBean != null) {
                    ids.add(viewBean.getId());
                }
            });
        }
        return ids;
    }

    /**
     * 描述：
     * 获取维度范围过滤
     *
     * @param modelId            模型ID
     * @param dimensionMembers   维度成员
     * @param dimNum             维度编码
     * @return
     */
    public static QFilter getMemberRangeFilter(long modelId, String dimNum,
                                               List<IDimensionMember> dimensionMembers) {

        // On null or empty input null is returned rather than a match-all filter, so callers must
        // handle a missing filter.
        QFilter qFilter = null;
        if (CollectionUtils.isEmpty(dimensionMembers)) {
            return qFilter;
        }

        for (IDimensionMember member : dimensionMembers) {
            MemberRangeItem item = getMemberRangeItem(dimNum, member, modelId);
            // The first member's filter becomes the base, and each later member's filter is passed
            // to or on that base. Two members with different scopes therefore give the first
            // filter or the second.
            if (qFilter == null) {
                qFilter = item.buildFilterByScope();
            } else {
                qFilter.or(item.buildFilterByScope());
            }
        }
        return qFilter;
    }

    /**
     * 描述：
     * 获取成员范围
     *
     * @param dimNum
     * @param member
     * @param modelId
     * @return
     */
    public static MemberRangeItem getMemberRangeItem(String dimNum, IDimensionMember member, long modelId) {

        MemberRangeItem item;
        PropertyValueEntry propertyValue = member.getPropertyValue();
        // Without a property value the range is anchored on the member's own number. Otherwise it
        // uses the property number and the property value's number. In both cases the scope is
        // mapped through RangeEnum and the last flag is true.
        if (propertyValue == null) {
            item = new MemberRangeItem(
                    modelId, dimNum, member.getViewNumber(),
                    member.getNumber(), RangeEnum.getRangeByVal(member.getScope()), true);
        } else {
            // 按属性值构建成员范围
            item = new MemberRangeItem(
                    modelId, dimNum, member.getViewNumber(),
                    propertyValue.getPropNum(), propertyValue.getNumber(), RangeEnum.getRangeByVal(member.getScope()), true);
        }
        return item;
    }

    /**
     * 描述：
     * sheet - f7框,返回首屏数据
     *
     * @param spreadKey
     * @param args
     */
    public static void spreadF7lookUpData(IClientViewProxy clientViewProxy, String spreadKey,
                                          LookUpDataArgs args, String entityName, QFilter qFilter) {

        // The packed rows go to the client cell named by spreadKey, carrying the row and column
        // from args.
        DynamicObjectCollection dynamicObjects = querySpreadF7LookUpData(args, qFilter, entityName);
        SpreadClientInvoker.invokeSetLookupData(clientViewProxy, spreadKey,
                PlatformBean.packageF7lookUpData(args, dynamicObjects));
    }

    /**
     * 描述：
     * 获取成员
     *
     * @param args
     * @param qFilter
     * @param entityNum
     * @return
     */
    protected static DynamicObjectCollection querySpreadF7LookUpData(LookUpDataArgs args, QFilter qFilter,
                                                                     String entityNum) {
        List<QFilter> qFilters = new ArrayList<>(16);
        // The caller's filter is added as given, alongside a like filter on name or number. That
        // filter is built from the left affix, the trimmed typed value and the right affix; for
        // example, left "%", value " ab " and right "%" give "%ab%".
        qFilters.add(qFilter);
        qFilters.add(new QFilter("name", "like", args.getLeft() + args.getValue().trim() + args.getRight())
                .or(new QFilter("number", "like", args.getLeft() + args.getValue().trim() + args.getRight())));
        ORM orm = ORM.create();
        // The row limit is 20 unless the lookup args carry an end count, which then replaces it.
        int top = PlatformBean.SPREADF7LOOKUPDATATOP;
        if (StringUtils.isNotBlank(args.getCountEnd()))
            top = args.getCountEnd();
        DataSet ds = orm.queryDataSet("querySpreadF7LookUpData", entityNum,
                "id,number,name,view.id,view.number",
                qFilters.toArray(new QFilter[] {}), "number", top);
        // Rows are sorted by number. The plain collection starts at countStart minus one, so
        // countStart is 1-based, and it takes at most top rows; countStart 1 gives offset 0.
        return orm.toPlainDynamicObjectCollection(ds, args.getCountStart() - 1, top);
    }

    /**
     * 描述：
     * 根据维度编码+模型ID+业务模型ID获取视图ID
     *
     * @param dimNum
     * @param modelId
     * @param dimBizModelId
     * @return
     */
    public static List<Long> getViewIdsByDimNum(String dimNum, long modelId, long dimBizModelId) {

        // An empty list is returned when the dimension, the business model or the model's entry
        // for that dimension is missing. Otherwise the entry's own view id list is returned.
        List<Long> viewIds = new ArrayList<>(16);
        EpbsModelCache modelCache = EpbsModelCacheHelper.get(modelId);
        DimensionBean dimension = modelCache.getDimension(dimNum);
        BizModelBean bizModelBean = modelCache.getBizModelById(dimBizModelId);
        if (dimension != null && bizModelBean != null) {
            BizModelDimBean bizModelDimBean = (BizModelDimBean) bizModelBean.getDimMap().get(dimension.getId());
            if (bizModelDimBean != null) {
                viewIds = bizModelDimBean.getViewIds();
            }
        }
        return viewIds;
    }

    /**
     * 描述：
     * 获取视图过滤对象
     *
     * @param ids
     * @return
     */
    public static QFilter getViewQFilter(List<Long> ids) {

        // Without ids the filter 1 = 0 matches no rows, so views are not left unfiltered. With
        // ids, the view field is restricted to them.
        QFilter qFilter = new QFilter("1", "=", 0);
        if (CollectionUtils.isNotEmpty(ids)) {
            qFilter = new QFilter("view", "in", ids);
        }
        return qFilter;
    }

    /**
     * 描述：
     * 统一处理F7视图过滤
     *
     * @param f7Param
     * @param qFilters
     * @param viewIds
     * @param isNotDC  如果维度类型是货币是否不需要查DC
     */
    public static void addViewQFilterForF7Param(
            MemberF7Parameter f7Param, List<QFilter> qFilters,
            List<Long> viewIds, boolean isNotDC) {

        // When the caller gives no view ids and the parameter has a business model, the ids come
        // from that model's dimension settings.
        if (CollectionUtils.isEmpty(viewIds) && f7Param.getBizModelId() != 0) {
            viewIds = getViewIdsByDimNum(f7Param.getDimensionNumber(), f7Param.getModelId(), f7Param.getBizModelId());
        }

        if (CollectionUtils.isNotEmpty(viewIds)) {
            f7Param.setViewFilterList(viewIds);
            qFilters.add(getViewQFilter(viewIds));
        }

        // With isNotDC true, a currency dimension also gets a filter that excludes the member
        // numbered DC.
        if (isNotDC) {
            DimTypeEnum dimTypeEnum = EpbsModelCacheHelper.get(f7Param.getModelId()).getDimTypeEnumByDimNumber(f7Param.getDimensionNumber());
            if (DimTypeEnum.Currency == dimTypeEnum) {
                qFilters.add(new QFilter("number", "!=", "DC"));
            }
        }

        // The accumulated list, including any filters the caller put in beforehand, goes to the
        // parameter only when it is non-empty.
        if (CollectionUtils.isNotEmpty(qFilters)) {
            f7Param.addCustomCommFilter(qFilters);
        }
    }

    /**
     * 描述：
     * 将所有单元格标记为未变更
     *
     * @param sm
     */
    public static void updateCellsNotChange(ISheetManager sm) {
        // Clears the change flag on each cell the sheet iterator visits.
        sm.getSheet().iteratorCells(cell -> cell.setChangeVal(false));
    }
}
