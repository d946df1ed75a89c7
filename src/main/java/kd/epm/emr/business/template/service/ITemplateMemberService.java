package kd.epm.emr.business.template.service;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.epm.emr.business.template.dimension.IDimension;
import kd.epm.emr.business.template.quote.QuoteTypeEnum;
import kd.epm.epbs.business.model.f7.MemberF7Parameter;
import kd.epm.epbs.common.model.IBaseEntry;
import kd.epm.epbs.common.model.IDimensionMember;
import kd.epm.epbs.common.model.PropertyEntry;
import kd.epm.epbs.common.model.bean.BizModelBean;
import kd.epm.epbs.common.model.bean.ViewBean;
import kd.epm.epbs.common.model.bean.relation.RelationModelBean;
import kd.epm.epbs.common.util.Pair;

/** The dimensions, members, properties, views, business models and member pickers a template works with. */
public interface ITemplateMemberService {
    /**
     * The model whose member, property and view caches are read.
     */
    Long getModelId();

    Set<String> getDefPageDims();

    Set<String> getDefRankDims();

    String getDefDimMember(String memberModel, String shortNumber);

    ViewBean getDefView(String dimNumber, Long bizModelId);

    List<IDimension> getAllDims(Long bizModelId);

    IDimension getDimension(String dimNumber);

    IDimensionMember getDimMember(String dimNumber, String memberNumber, Long memberId);

    /** A member (by number in a view), property or field that a template refers to, or null. */
    IBaseEntry getMemberEntry(QuoteTypeEnum type, String dimNumber, String number, String viewNumber);

    /**
     * The shared implementation looks members and properties up by id alone, and gives null for
     * FIELD.
     */
    IBaseEntry getMemberEntry(QuoteTypeEnum type, String dimNumber, Long id, Long viewId);

    /**
     * Only a MEMBER with a view id is looked up in that view. Any other case falls back to the
     * number lookup with no view number.
     */
    IBaseEntry getMemberEntry(QuoteTypeEnum type, String dimNumber, String number, Long viewId);

    /** Gives the members (known by number in the view) their ids and names. */
    void fillMemberEntry(String dimNumber, String viewNumber, List<IDimensionMember> members);

    /** A member as the member pickers hand it on: id, number, name, scope, type, view, parentnum. */
    Map<String, String> getDimMemberMessageMap(Long id, String number, String name, int scope, String type, Long viewId,
            String parentNum);

    String getPropertyEntity();

    /**
     * The shared implementation passes a null list to ask for the properties of every dimension.
     */
    List<PropertyEntry> getAllPropertys(Long bizModelId, List<String> dimNumbers);

    List<PropertyEntry> getAllPropertys(Long bizModelId, String dimNumber);

    /** The dimensions of the business model that have member properties. */
    Set<String> getAllPropertyRefDimNumbers(Long bizModelId);

    /** Member number -> property number -> value, for members given as (view number, member number). */
    Map<String, Map<String, String>> getMemberPropValues(String dimNumber, Set<Pair<String, String>> viewMemNumbers);

    /**
     * The id of the view known by number in the dimension.
     */
    Long getViewId(String dimNumber, String viewNumber);

    ViewBean getView(Long viewId);

    Map<Long, BizModelBean> getBizModelMap();

    String getBizModelNumber(Long bizModelId);

    Long getBizModelId(String bizModelNumber);

    BizModelBean getBizModel(Long bizModelId);

    /**
     * The relation model of the business model given by id. The next overload takes its number
     * instead.
     */
    RelationModelBean getRelationModel(Long bizModelId);

    RelationModelBean getRelationModel(String bizModelNumber);

    void openMultiF7(IDimension dimension, MemberF7Parameter f7params, CloseCallBack closeCallBack, IFormView formView);

    void openSingleF7(IDimension dimension, MemberF7Parameter f7params, CloseCallBack closeCallBack, IFormView formView);

    void openSingleF7ForAreaView(IDimension dimension, MemberF7Parameter f7params, CloseCallBack closeCallBack, IFormView formView);

    void openSingleF7ForSpread(String f7Key, IDimension dimension, MemberF7Parameter f7params, CloseCallBack closeCallBack,
            IFormView formView);

    /** The display text and the members of a member picker's result. */
    Pair<String, List<Map<String, String>>> f7ClosedCallBack(String actionId, Object returnData);

    /**
     * The text that shows the picked members.
     */
    String getMultiF7Results(List<Map<String, String>> members);

    MemberF7Parameter getMemberF7Parameter(String dimNumber);

    /**
     * The business model id here is a primitive, so it cannot be null.
     */
    MemberF7Parameter getMemberF7Parameter(String dimNumber, long bizModelId);
}
