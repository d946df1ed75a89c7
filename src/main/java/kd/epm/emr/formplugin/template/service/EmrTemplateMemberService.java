/*
 * Resolves dimensions, members, views, business models and member property values for one model,
 * for use by the template side. Most lookups go through a model cache that is loaded on first use
 * and kept per instance; member and property lookups go through caches for the dimension in
 * question. The open methods fill in a member selection parameter for multi, single, area-view or
 * spreadsheet selection and open the dialog. The close callback turns the selected members into
 * one map per member plus a comma-joined display string.
 */
package kd.epm.emr.formplugin.template.service;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.emr.business.model.f7.EmrMemberF7Parameter;
import kd.epm.emr.business.template.dimension.DefaultDimension;
import kd.epm.emr.business.template.dimension.IDimension;
import kd.epm.emr.business.template.service.impl.TemplateMemberServiceImpl;
import kd.epm.emr.business.template.var.DefaultVar;
import kd.epm.emr.common.model.cache.EmrMemberCache;
import kd.epm.emr.common.model.cache.EmrMemberCacheHelper;
import kd.epm.emr.common.model.cache.EmrModelCacheHelper;
import kd.epm.emr.common.template.EmrDefaultDimMember;
import kd.epm.emr.formplugin.report.helper.SpreadMemberHelper;
import kd.epm.epbs.business.member.f7.NewF7Utils;
import kd.epm.epbs.business.model.f7.MemberF7Parameter;
import kd.epm.epbs.common.enums.RangeEnum;
import kd.epm.epbs.common.model.IBaseEntry;
import kd.epm.epbs.common.model.IDimensionMember;
import kd.epm.epbs.common.model.PropertyEntry;
import kd.epm.epbs.common.model.PropertyValueEntry;
import kd.epm.epbs.common.model.bean.BizModelBean;
import kd.epm.epbs.common.model.bean.BizModelDimBean;
import kd.epm.epbs.common.model.bean.DimensionBean;
import kd.epm.epbs.common.model.bean.MemberBean;
import kd.epm.epbs.common.model.bean.MemberPropBean;
import kd.epm.epbs.common.model.bean.ViewBean;
import kd.epm.epbs.common.model.bean.relation.RelationModelBean;
import kd.epm.epbs.common.model.bean.relation.RelationModelBeanProvider;
import kd.epm.epbs.common.model.cache.EpbsMemberCache;
import kd.epm.epbs.common.model.cache.EpbsModelCache;
import kd.epm.epbs.common.model.cache.EpbsPropCache;
import kd.epm.epbs.common.model.cache.EpbsPropCacheHelper;
import kd.epm.epbs.common.util.IDUtils;
import kd.epm.epbs.common.util.Pair;
import kd.epm.epbs.common.util.QFBuilder;
import kd.epm.epbs.formplugin.model.memberf7.bean.EpbsSelectedMember;
import kd.epm.epbs.formplugin.model.memberf7.bean.MultiF7Result;

import org.apache.commons.collections4.CollectionUtils;

public class EmrTemplateMemberService extends TemplateMemberServiceImpl {

    public EmrTemplateMemberService() {
    }

    /**
     * Builds a new service on each call, so each caller gets its own lazily loaded caches.
     */
    public static EmrTemplateMemberService getInstance(Long modelId) {
        return new EmrTemplateMemberService(modelId);
    }

    public EmrTemplateMemberService(Long modelId) {
        super(modelId);
    }

    @Override
    public Set<String> getDefPageDims() {
        return new HashSet<>(16);
    }

    @Override
    public Set<String> getDefRankDims() {
        return new HashSet<>(16);
    }

    @Override
    public String getDefDimMember(String memberModel, String shortNumber) {
        return null;
    }

    @Override
    public ViewBean getDefView(String dimNumber, Long bizModelId) {
        // Assumes the business model id and the dimension number both resolve in the model cache,
        // and that the business model lists this dimension in its dimension map.
        BizModelBean modelBean = getModelCache().getBizModelById(bizModelId);
        DimensionBean dimensionBean = getModelCache().getDimension(dimNumber);
        BizModelDimBean bizModelDimBean = modelBean.getDimMap().get(dimensionBean.getId());
        // Takes the first view configured for the dimension in this business model, or null when
        // none is configured, so the result is either that view or null.
        Long viewId = CollectionUtils.isNotEmpty(bizModelDimBean.getViewIds()) ? bizModelDimBean.getViewIds().get(0) : null;
        return IDUtils.isNotNull(viewId) ? getModelCache().getViewById(viewId) : null;
    }

    @Override
    public List<IDimension> getAllDims(Long bizModelId) {
        // A null business model id gives an empty list, not null.
        List<IDimension> result = new LinkedList<>();
        if (null == bizModelId) {
            return result;
        }
        Set<Long> dimIds = getModelCache().getBizModelById(bizModelId).getDimensions();
        // Walks the whole dimension map and keeps the ids found in the business model's set, so
        // the result follows the cache map's order, not the set's order.
        getModelCache().getDimensionMap().forEach((dimId, dimensionValue) -> {
            if (dimIds.contains(dimId)) {
                result.add(buildDimension(dimensionValue));
            }
        });
        return result;
    }

    /**
     * Copies id, name, number, sequence and short number, and takes the member model from the
     * dimension type's member tree model. A null bean gives null.
     */
    protected IDimension buildDimension(DimensionBean dimensionBean) {
        if (null != dimensionBean) {
            IDimension dimension = new DefaultDimension(dimensionBean.getId(), dimensionBean.getNameString(), dimensionBean.getNumber(), dimensionBean.getDseq());
            dimension.setShortNumber(dimensionBean.getShortNumber());
            dimension.setMemberModel(getModelCache().getDimTypeById(dimensionBean.getDimTypeId()).getMemberTreemodel());
            return dimension;
        }
        return null;
    }

    @Override
    public IDimension getDimension(String dimNumber) {
        DimensionBean dimensionBean = getModelCache().getDimension(dimNumber);
        return buildDimension(dimensionBean);
    }

    @Override
    public IDimensionMember getDimMember(String dimNumber, String dimMemberNumber, Long dimMemberId) {
        // Passes a null number and a null view, so only the lookup by id below can apply, and the
        // view comes from the member found.
        return getDimMember(dimNumber, null, dimMemberId, null);
    }

    /**
     * There are two lookup paths. A number together with a view id looks the member up in that
     * view. Otherwise an id looks it up directly and takes the view from the member. For example,
     * number "X" with view 5 calls getMember(5, "X").
     */
    public IDimensionMember getDimMember(String dimNumber, String dimMemberNumber, Long dimMemberId, Long viewId) {
        // 当使用视图对应的成员
        EmrMemberCache memberCache = EmrMemberCacheHelper.get(getModelId(), dimNumber);
        MemberBean member = null;
        if(StringUtils.isNotEmpty(dimMemberNumber) && IDUtils.isNotNull(viewId)) {
            member =  memberCache.getMember(viewId, dimMemberNumber);
        } else if (null != dimMemberId) {
            // TODO 兼容 没指定视图的情况
            member =  memberCache.getMember(dimMemberId);
            if (member != null) {
                viewId = member.getViewId();
            }
        }
        // When no member is found, a member object is still returned with null id, number and
        // name. Its view fields are still set if a view id was given.
        Long id = (member == null ? null : member.getId());
        String number = (member == null ? null : member.getNumber());
        String name = (member == null ? null : member.getNameString());

        IDimensionMember dimensionMember = new EmrDefaultDimMember();
        dimensionMember.setId(id);
        dimensionMember.setNumber(number);
        dimensionMember.setName(name);

        if (IDUtils.isNotNull(viewId)) {
            dimensionMember.setViewId(viewId);
            ViewBean view = getView(viewId);
            // The view number stays null when the view id does not resolve in the model cache.
            dimensionMember.setViewNumber(null != view ? view.getNumber() : null);
        }
        // 设置父成员编码
        if (member != null && IDUtils.isNotNull(member.getParentId())) {
            // The parent is looked up in the same dimension's member cache.
            dimensionMember.setParentNum(memberCache.getMember(member.getParentId()).getNumber());
        }
        return dimensionMember;
    }

    @Override
    public String getPropertyEntity() {
        // Entity that getAllPropertys queries for property definitions.
        return "emr_propertydefined";
    }

    @Override
    public List<PropertyEntry> getAllPropertys(Long bizModelId, List<String> dimNumbers) {
        // Always filters by this service's model id. A null or empty dimension list returns the
        // properties of every dimension in the model.
        List<PropertyEntry> propertys = Lists.newArrayList();
        QFBuilder builder = new QFBuilder();
        builder.add("model", "=", getModelId());
        if (CollectionUtils.isNotEmpty(dimNumbers)) {
            builder.add("dimension.number", "in",dimNumbers);
        }
        DynamicObjectCollection propertyList = QueryServiceHelper.query(getPropertyEntity(), "id,name,number,dimension.number,dseq", builder.toArrays());
        // An empty or null query result gives an empty list. Otherwise there is one entry per row,
        // in query order, with its sequence copied from dseq.
        if (null != propertyList &&!propertyList.isEmpty()) {
            propertyList.forEach(p -> {
                PropertyEntry propertyEntry = new PropertyEntry(p.getLong("id"), p.getString("name"), p.getString("number"), p.getString("dimension.number"));
                propertyEntry.setDseq(p.getInt("dseq"));
                propertys.add(propertyEntry);
            });
        }
        return propertys;
    }

    public PropertyValueEntry getPropertyValue(String dimNumber, String propValNumber, Long propValueId) {
        return null;
    }

    public Map<String, List<PropertyEntry>> getMemberProperties(String dimNumber, Set<String> memNumbers) {
        return new HashMap<>(memNumbers.size());
    }

    @Override
    public Map<String, Map<String, String>> getMemberPropValues(String dimNumber, Set<Pair<String, String>> viewMemNumbers) {
        // A null or empty input set gives an empty map. Otherwise the map is keyed by member
        // number, and each inner map goes from property number to value text.
        Map<String, Map<String, String>> result = new HashMap<>(16);
        if (CollectionUtils.isNotEmpty(viewMemNumbers)) {
            // The member and property caches are resolved for the dimension passed on each call.
            EpbsMemberCache memberCache = EmrMemberCacheHelper.get(getModelId(), dimNumber);
            EpbsPropCache propCache = EpbsPropCacheHelper.get(getModelId(), dimNumber);
            // Caches property id to number, so each property's number is read from the property
            // cache once. For example, two members that share property 7 look it up only once.
            Map<Long, String> memId2Number = new HashMap<>(16);
            Map<Long, String> propId2Number = new HashMap<>(16);
            List<MemberPropBean> memberPropBeans = new LinkedList<>();
            viewMemNumbers.forEach(pair -> {
                // Each pair is passed as the two lookup keys of the member cache. Pairs that match
                // no member are skipped.
                MemberBean mb = memberCache.getMember(pair.p1, pair.p2);
                if (mb != null) {
                    // The member number is indexed by the base member's id, because that is the
                    // key each property entry's member id is matched against below.
                    memId2Number.put(mb.getBaseMemberBean().getId(), mb.getNumber());
                    // Property entries are fetched with the member's own id.
                    List<MemberPropBean> propBeans = propCache.getMemberPropList(mb.getId());
                    if (CollectionUtils.isNotEmpty(propBeans)) {
                        memberPropBeans.addAll(propBeans);
                    }
                }
            });
            for (MemberPropBean e : memberPropBeans) {
                String memNumber = memId2Number.get(e.getMemberId());
                Map<String, String> propAndValue = result.get(memNumber);
                // An inner map is created only when a member's first property entry arrives, so
                // members without properties do not appear in the result.
                if (propAndValue == null) {
                    propAndValue = new HashMap<>(16);
                    result.put(memNumber, propAndValue);
                }

                String propNumber = propId2Number.get(e.getPropertyId());
                if (propNumber == null) {
                    propNumber = propCache.getProp(e.getPropertyId()).getNumber();
                    propId2Number.put(e.getPropertyId(), propNumber);
                }
                // When the entry points at a value object, its name is stored instead of the raw
                // value.
                if (e.getPropValueBean() != null) {
                    propAndValue.put(propNumber, e.getPropValueBean().getNameString());
                } else {
                    // 属性的 值类型：属性值 直接用 e.getPropValue()
                    propAndValue.put(propNumber, e.getPropValue());
                }
            }
        }
        return result;
    }

    public Map<String, Map<String, String>> getVarMap(Long bizModelId) {
        return null;
    }

    public IBaseEntry getVar(String dimNumber, String varNumber, Long varId) {
        return null;
    }

    @Override
    public Long getViewId(String dimNumber, String viewNumber) {
        // Both the dimension number and the view number must be non-empty, or null is returned
        // without touching the cache.
        if (StringUtils.isEmpty(dimNumber) || StringUtils.isEmpty(viewNumber)) {
            return null;
        }
        ViewBean viewBean = getModelCache().getView(dimNumber, viewNumber);
        return null != viewBean ? viewBean.getId() : null;
    }

    @Override
    public ViewBean getView(Long viewId) {
        return getModelCache().getViewById(viewId);
    }

    @Override
    public Map<Long, BizModelBean> getBizModelMap() {
        return getModelCache().getBizModelMap();
    }

    @Override
    public String getBizModelNumber(Long bizModelId) {
        // An id that IDUtils treats as null gives null before any cache lookup.
        if (IDUtils.isNull(bizModelId)) {
            return null;
        }
        BizModelBean bizModelBean = getBizModel(bizModelId);
        return null != bizModelBean ? bizModelBean.getNumber() : null;
    }

    @Override
    public Long getBizModelId(String bizModelNumber) {
        // A linear scan returns the first business model whose number equals the given one.
        // Objects.equals lets a null number match a model with a null number. Null is returned
        // when nothing matches.
        Map.Entry<Long, BizModelBean> entry = getBizModelMap().entrySet().stream().filter(e -> Objects.equals(e.getValue().getNumber(), bizModelNumber)).findFirst().orElseGet(() -> null);
        return null != entry ? entry.getKey() : null;
    }

    @Override
    public BizModelBean getBizModel(Long bizModelId) {
        return getModelCache().getBizModelById(bizModelId);
    }

    @Override
    public RelationModelBean getRelationModel(Long bizModelId) {
        return RelationModelBeanProvider.getRelationModelBeanById(getModelId(), bizModelId);
    }

    @Override
    public RelationModelBean getRelationModel(String bizNum) {
        return RelationModelBeanProvider.getRelationModelBeanByNum(getModelId(), bizNum);
    }

    public String getCubeNumber(Long bizModelId) {
        // Assumes the business model id resolves. Returns the cube stored on the business model.
        return getModelCache().getBizModelById(bizModelId).getCube();
    }

    public IBaseEntry getVarEntry(String dimKey, Long id, Map<String, Map<String, String>> varNumberNameMap) {
        IBaseEntry var = new DefaultVar();
        if (null == id) {
            return var;
        }
        return var;
    }

    /**
     * Filled on the first call to getModelCache and reused for the life of this instance. Every
     * model-level lookup in the class reads through it.
     */
    private EpbsModelCache modelCache = null;

    public EpbsModelCache getModelCache() {
        if (modelCache == null) {
            modelCache = EmrModelCacheHelper.get(getModelId());
        }
        return modelCache;
    }

    private EpbsMemberCache memberCache = null;

    /**
     * The first call fixes the cache. An id that is not null wins over the number, and later calls
     * return the same cache whatever they pass.
     */
    public EpbsMemberCache getMemberCache(Long dimId, String dimNumber) {
        if (memberCache == null) {
            if (IDUtils.isNotNull(dimId)) {
                memberCache = EmrMemberCacheHelper.get(getModelId(), dimId);
            } else {
                memberCache = EmrMemberCacheHelper.get(getModelId(), dimNumber);
            }
        }
        return memberCache;
    }

    private EpbsPropCache propCache = null;

    /**
     * Works like getMemberCache: it is created on the first call, by id when present, otherwise by
     * number, and then reused.
     */
    public EpbsPropCache getPropCache(Long dimId, String dimNumber) {
        if (propCache == null) {
            if (IDUtils.isNotNull(dimId)) {
                propCache = EpbsPropCacheHelper.get(getModelId(), dimId);
            } else {
                propCache = EpbsPropCacheHelper.get(getModelId(), dimNumber);
            }
        }
        return propCache;
    }

    @Override
    public void openMultiF7(IDimension dimension, MemberF7Parameter f7params, CloseCallBack closeCallBack, IFormView formView) {
        // If the dimension, model id, callback or parameter is missing, the method returns
        // silently. The form view is not checked.
        if (null == dimension || getModelId() == null || closeCallBack == null || f7params == null) {
            return;
        }
        // Multi-select with view switching enabled. Changing the view clears the current
        // selection, all data is returned, permissions are checked and the tree is not cut. It
        // opens through openF8, unlike the single-select paths.
        f7params.setMultiSelect(true);
        f7params.setEnableView(true);
        f7params.setClearSelectWhenChangeView(true);
        f7params.setReturnAllData(true);
        f7params.setVerifyPermission(true);
        f7params.setCutTree(false);
        NewF7Utils.openF8(formView, f7params, closeCallBack);
    }

    @Override
    public void openSingleF7(IDimension dimension, MemberF7Parameter f7params, CloseCallBack closeCallBack, IFormView formView) {
        if (null == dimension || getModelId() == null || closeCallBack == null || f7params == null) {
            return;
        }
        // Same settings as multi-select, except that it is single-select, does not clear the
        // selection on a view change, and opens through openF7.
        f7params.setMultiSelect(false);
        f7params.setEnableView(true);
        f7params.setReturnAllData(true);
        f7params.setVerifyPermission(true);
        f7params.setCutTree(false);
        NewF7Utils.openF7(formView, f7params, closeCallBack);
    }

    @Override
    public void openSingleF7ForAreaView(IDimension dimension, MemberF7Parameter f7params, CloseCallBack closeCallBack, IFormView formView) {
        // No close callback is required here, and return-all-data is left as the caller set it.
        if (null == dimension || getModelId() == null || f7params == null) {
            return;
        }
        // Relies on the form having been shown with a BeforeF7SelectEvent stored under the custom
        // parameter "BeforeF7SelectEvent". The dialog is opened from that event.
        BeforeF7SelectEvent e = (BeforeF7SelectEvent) formView.getFormShowParameter().getCustomParam("BeforeF7SelectEvent");
        f7params.setMultiSelect(false);
        f7params.setEnableView(true);
        f7params.setVerifyPermission(true);
        f7params.setCutTree(false);
        NewF7Utils.openF7(e, f7params, closeCallBack);
    }

    @Override
    public void openSingleF7ForSpread(String f7Key, IDimension dimension, MemberF7Parameter f7params, CloseCallBack closeCallBack, IFormView formView) {
        if (null == dimension || getModelId() == null || f7params == null) {
            return;
        }
        // Builds the list parameter and a control registered on the form view. It wraps them in a
        // select event for row 0 so that NewF7Utils.openF7 can adjust the parameter, and only then
        // shows the form. The event must carry the parameter before openF7 runs, and showForm
        // comes last so the adjusted parameter is what gets displayed.
        ListShowParameter formShowParameter = buildSpreadFormShowParameter(dimension);
        formShowParameter.setCloseCallBack(closeCallBack);
        BasedataEdit eb_singletreef7 = buildSpreadBasedataEdit(f7Key, dimension, formView);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(eb_singletreef7, 0, null);
        e.setFormShowParameter(formShowParameter);
        f7params.setEnableView(true);
        f7params.setVerifyPermission(true);
        f7params.setCutTree(false);
        NewF7Utils.openF7(e, f7params);
        formView.showForm(formShowParameter);
    }

    private BasedataEdit buildSpreadBasedataEdit(String spreadKey, IDimension dimension, IFormView formView) {
        // The control is keyed by the spreadsheet key, with the dimension's member model as entry
        // key. createControlIndex registers it on the view so the form can resolve the event
        // source.
        BasedataEdit eb_singletreef7 = new BasedataEdit();
        eb_singletreef7.setEntryKey(dimension.getMemberModel());
        eb_singletreef7.setKey(spreadKey);
        eb_singletreef7.setView(formView);
        formView.createControlIndex(Lists.newArrayList(new Control[]{eb_singletreef7}));
        return eb_singletreef7;
    }

    private ListShowParameter buildSpreadFormShowParameter(IDimension dimension) {
        // A modal list form on the dimension's member model that shows approved and used members.
        // It passes the dimension id, its number and a multi-select flag as custom parameters.
        ListShowParameter formShowParameter = ShowFormHelper.createShowListForm(dimension.getMemberModel(), true);
        formShowParameter.setShowApproved(true);
        formShowParameter.setShowUsed(true);
        formShowParameter.setCustomParam("dimId", dimension.getId());
        formShowParameter.setCustomParam("isMul", true);
        formShowParameter.setCustomParam("dimNumber", dimension.getNumber());
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        return formShowParameter;
    }

    @Override
    public Pair<String, List<Map<String, String>>> f7ClosedCallBack(String actionId, Object returnData) {
        // A null return value gives null. Any other value that is not a MultiF7Result gives an
        // empty list and a display value of a single space.
        if (null == returnData) {
            return null;
        }
        List<Map<String, String>> list = Lists.newArrayList();
        if (returnData instanceof MultiF7Result) {
            MultiF7Result multiF7Result = (MultiF7Result) returnData;
            List<EpbsSelectedMember> selectedMembers = multiF7Result.getSelectedMemberList();
            selectedMembers.forEach(m -> {
                // The view id is passed through Long.valueOf, and scope and type are passed as
                // they come, to build one map per selected member in selection order.
                list.add(getDimMemberMessageMap(m.getId(), m.getNumber(), m.getName(), m.getScope(), m.getType(), Long.valueOf(m.getViewId()), m.getParentNumber()));
            });
        }
        String value = getMultiF7Results(list);
        return Pair.onePair(value, list);
    }

    @Override
    public String getMultiF7Results(List<Map<String, String>> members) {
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> e : members) {
            // Entries with an empty name are skipped. The "scope" value must be a numeric string,
            // because it is parsed with Integer.parseInt.
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(e.get("name"))) {
                buildMultiSelectF7ReturnValue(sb, e.get("name"), Integer.parseInt(e.get("scope")));
            }
        }
        return getMultiSelectF7ReturnValue(sb);
    }

    private String getMultiSelectF7ReturnValue(StringBuilder sb) {
        // An empty builder gives a single space rather than an empty string.
        if (null == sb || sb.length() == 0) {
            return " ";
        }
        // Every appended name ends with a comma, so only the trailing one is cut. For example,
        // "A,B," becomes "A,B".
        return sb.indexOf(",") > 0 ? sb.substring(0, sb.length() - 1) : "";
    }

    private void buildMultiSelectF7ReturnValue(StringBuilder sb, String name, int val) {
        // Scope 0 or the ONLY range appends the bare name. Any other scope appends the name, a
        // localized connector text and the range's name, each followed by a comma.
        if (val == 0 || RangeEnum.getRangeByVal(val) == RangeEnum.ONLY) {
            sb.append(name).append(',');
        } else {
            sb.append(name).append(ResManager.loadKDString("的", "EmrTemplateMemberService_0", "epm-emr-formplugin"))
                    .append(RangeEnum.getRangeByVal(val).getName()).append(',');
        }
    }

    public MemberF7Parameter getMemberF7Parameter(long dimensionId) {
        // Boxes the primitive id and builds a parameter scoped to this model.
        return new EmrMemberF7Parameter(getModelId(), Long.valueOf(dimensionId));
    }

    @Override
    public MemberF7Parameter getMemberF7Parameter(String dimensionNumber) {
        return new EmrMemberF7Parameter(getModelId(), dimensionNumber);
    }

    @Override
    public MemberF7Parameter getMemberF7Parameter(String dimNum, long dimBizModelId) {

        EmrMemberF7Parameter parameter = new EmrMemberF7Parameter(getModelId(), dimNum);
        // A business model id of 0 means no business model, so the parameter is returned without a
        // view filter.
        if (dimBizModelId != 0) {
            // 获取成员过滤，即视图id
            List<Long> views = SpreadMemberHelper.getViewIdsByDimNum(dimNum, getModelId(), dimBizModelId);
            if (CollectionUtils.isNotEmpty(views)) {
                parameter.setViewFilterList(views);
                parameter.addCustomCommFilter(SpreadMemberHelper.getViewQFilter(views));
            }
        }
        return parameter;
    }
}
