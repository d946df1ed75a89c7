// Replacement for the base module's member picker parameter: what the member picker shows, how it selects and what it returns.
package kd.epm.epbs.business.model.f7;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.epm.epbs.common.enums.RangeEnum;
import kd.epm.epbs.common.enums.ShowTypeEnum;
import kd.epm.epbs.common.member.f7.AbstractMemberF7Parameter;
import kd.epm.epbs.common.model.bean.DimensionBean;
import kd.epm.epbs.common.model.bean.ViewBean;
import kd.epm.epbs.common.model.cache.EpbsModelCache;
import kd.epm.epbs.common.model.cache.EpbsModelCacheHelper;
import kd.epm.epbs.common.util.ObjectSerialUtil;
import kd.epm.epbs.common.util.QFBuilder;

public class MemberF7Parameter extends AbstractMemberF7Parameter {
    private static final long serialVersionUID = 1L;
    /** The form the picker opens. */
    public static final String F7_FORM = "epbs_memberf7";
    private Long version = System.nanoTime();
    private Long viewId;
    private String viewNumber;
    private String viewSign;
    private List<Long> viewFilterList;
    private long bizModelId;
    private boolean multiSelect = true;
    private boolean enableView = true;
    private boolean showCustomProperty;
    private boolean lockRangeSelect;
    private boolean showExclude;
    private boolean canSelectRoot = true;
    private boolean cutTree;
    private boolean returnAllData;
    private boolean verifyPermission;
    private boolean clearSelectWhenChangeView;
    private String showType = ShowTypeEnum.NUMNAME.getValue();
    private String orderBy;
    private Long selectId;
    private Map<Long, Integer> selectIds = new LinkedHashMap<>();
    private Set<Long> excludeMemberIds;
    private boolean isFloat;
    private boolean floatAddNew;
    private Long floatParentId;
    private String returnClassName;
    private final QFBuilder customFilters = new QFBuilder();
    private String customCommFilters;

    public MemberF7Parameter() {
    }

    public MemberF7Parameter(Long modelId, Long dimensionId) {
        setModelId(modelId);
        setDimensionId(dimensionId);
    }

    public MemberF7Parameter(Long modelId, String dimensionNumber) {
        setModelId(modelId);
        setDimensionNumber(dimensionNumber);
    }

    /** The picker form this parameter opens. */
    public String getF7FormId() {
        return F7_FORM;
    }

    /** A model and a dimension (by id or number) must be given. */
    public void check() {
        if (getModelId() == null || getModelId() == 0L) {
            throw new KDBizException("member picker: no model given");
        }
        if (getDimensionId() == null && getDimensionNumber() == null) {
            throw new KDBizException("member picker: no dimension given");
        }
    }

    /** Fills in what the model gives: the dimension's id and number, and its default view (the first) when none is set. */
    public void loadData() {
        EpbsModelCache cache = EpbsModelCacheHelper.get(getModelId());
        DimensionBean dim = getDimensionId() != null ? cache.getDimensionById(getDimensionId()) : cache.getDimension(getDimensionNumber());
        if (dim == null) {
            throw new KDBizException("member picker: dimension not found in the model");
        }
        setDimensionId(dim.getId());
        setDimensionNumber(dim.getNumber());
        if (viewId == null && viewNumber != null) {
            ViewBean view = cache.getView(dim.getNumber(), viewNumber);
            viewId = view == null ? null : view.getId();
        }
    }

    public Long getVersion() {
        return version;
    }

    /** A new version, told to the picker's parts through the page cache. */
    public void newVersion() {
        version = System.nanoTime();
    }

    public Long getViewId() {
        return viewId;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

    public void setViewNumber(String viewNumber) {
        this.viewNumber = viewNumber;
    }

    public void setViewSign(String viewSign) {
        this.viewSign = viewSign;
    }

    public void setViewFilterList(List<Long> viewFilterList) {
        this.viewFilterList = viewFilterList;
    }

    public long getBizModelId() {
        return bizModelId;
    }

    public void setBizModelId(long bizModelId) {
        this.bizModelId = bizModelId;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setEnableView(boolean enableView) {
        this.enableView = enableView;
    }

    public void setShowCustomProperty(boolean showCustomProperty) {
        this.showCustomProperty = showCustomProperty;
    }

    public void setLockRangeSelect(boolean lockRangeSelect) {
        this.lockRangeSelect = lockRangeSelect;
    }

    public void setShowExclude(boolean showExclude) {
        this.showExclude = showExclude;
    }

    public void setCanSelectRoot(boolean canSelectRoot) {
        this.canSelectRoot = canSelectRoot;
    }

    public void setCutTree(boolean cutTree) {
        this.cutTree = cutTree;
    }

    public boolean isReturnAllData() {
        return returnAllData;
    }

    public void setReturnAllData(boolean returnAllData) {
        this.returnAllData = returnAllData;
    }

    public void setVerifyPermission(boolean verifyPermission) {
        this.verifyPermission = verifyPermission;
    }

    public void setClearSelectWhenChangeView(boolean clearSelectWhenChangeView) {
        this.clearSelectWhenChangeView = clearSelectWhenChangeView;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public void setSelectId(Long selectId) {
        this.selectId = selectId;
    }

    /** The members chosen before, with the range of each. */
    public Map<Long, Integer> getSelectIds() {
        return selectIds;
    }

    public void setSelectIds(Map<Long, Integer> selectIds) {
        this.selectIds = new LinkedHashMap<>(selectIds);
    }

    /** Members chosen before, each as itself only. */
    public void setSelectIds(Collection<Long> ids) {
        this.selectIds = new LinkedHashMap<>();
        for (Long id : ids) {
            selectIds.put(id, RangeEnum.ONLY.getIndex());
        }
    }

    public void setExcludeMemberIds(Set<Long> excludeMemberIds) {
        this.excludeMemberIds = excludeMemberIds;
    }

    public boolean isFloat() {
        return isFloat;
    }

    public void setFloat(boolean isFloat) {
        this.isFloat = isFloat;
    }

    public boolean isFloatAddNew() {
        return floatAddNew;
    }

    public void setFloatAddNew(boolean floatAddNew) {
        this.floatAddNew = floatAddNew;
    }

    public Long getFloatParentId() {
        return floatParentId;
    }

    public void setFloatParentId(Long floatParentId) {
        this.floatParentId = floatParentId;
    }

    /** The class of what the picker returns: a ListSelectedRow for a single choice, else a MultiF7Result. */
    public String getReturnClassName() {
        return returnClassName;
    }

    public void setReturnClassName(String returnClassName) {
        this.returnClassName = returnClassName;
    }

    public void addCustomCommFilter(QFilter filter) {
        customFilters.add(filter);
    }

    public void addCustomCommFilter(List<QFilter> filters) {
        filters.forEach(customFilters::add);
    }

    public void setCustomCommFilters(String customCommFilters) {
        this.customCommFilters = customCommFilters;
    }

    /** The filters the caller added, joined by and. */
    public QFBuilder listFilter() {
        return customFilters;
    }

    /** The filters on the member rows the picker lists: the dimension, the view when views are fixed, and the caller's own (added, or given serialized). */
    public List<QFilter> memberFilters() {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("dimension", "=", getDimensionId()));
        if (viewId != null && viewId != 0L) {
            filters.add(new QFilter("view", "=", viewId));
        } else if (viewFilterList != null && !viewFilterList.isEmpty()) {
            filters.add(new QFilter("view", "in", viewFilterList));
        }
        if (excludeMemberIds != null && !excludeMemberIds.isEmpty()) {
            filters.add(new QFilter("id", "not in", new ArrayList<>(excludeMemberIds)));
        }
        filters.addAll(Arrays.asList(customFilters.toArray()));
        if (customCommFilters != null) {
            filters.add(ObjectSerialUtil.deSerializedBytes(customCommFilters));
        }
        return filters;
    }
}
