/*
 * Resolves template references to members and properties through the model, member and property
 * caches of the model id given at construction, and builds the maps member pickers hand on. The
 * three getMemberEntry overloads pick a lookup by quote type, by number in a view, by id or by
 * number in a view id, and pass the cache bean to the private member or property builder, which
 * turns a missing bean into null. Subclasses are made by class name through newInstance and supply
 * the rest of the interface.
 */
package kd.epm.emr.business.template.service.impl;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.epm.emr.business.template.quote.QuoteTypeEnum;
import kd.epm.emr.business.template.service.ITemplateMemberService;
import kd.epm.emr.common.template.EmrDefaultDimMember;
import kd.epm.epbs.common.model.IBaseEntry;
import kd.epm.epbs.common.model.IDimensionMember;
import kd.epm.epbs.common.model.PropertyEntry;
import kd.epm.epbs.common.model.bean.MemberBean;
import kd.epm.epbs.common.model.bean.PropBean;
import kd.epm.epbs.common.model.bean.ViewBean;
import kd.epm.epbs.common.model.cache.EpbsMemberCache;
import kd.epm.epbs.common.model.cache.EpbsMemberCacheHelper;
import kd.epm.epbs.common.model.cache.EpbsModelCacheHelper;
import kd.epm.epbs.common.model.cache.EpbsPropCacheHelper;

/**
 * What every template member service shares, over the model, member and property caches of its
 * model; a module's service gives the rest (its dimensions, defaults, pickers).
 */
public abstract class TemplateMemberServiceImpl implements ITemplateMemberService {
    /**
     * Set only by the constructor and null after the no-argument one; every cache lookup below is
     * keyed by it.
     */
    private Long modelId;

    protected TemplateMemberServiceImpl() {
    }

    protected TemplateMemberServiceImpl(Long modelId) {
        this.modelId = modelId;
    }

    /** The service of the class for the model. */
    public static TemplateMemberServiceImpl newInstance(String className, Long modelId) {
        try {
            // The class needs a public constructor taking a Long; a missing class or constructor,
            // an abstract class or a throwing constructor becomes an IllegalArgumentException
            // naming the class.
            return (TemplateMemberServiceImpl) Class.forName(className).getConstructor(Long.class).newInstance(modelId);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(className, e);
        }
    }

    @Override
    public Long getModelId() {
        return modelId;
    }

    @Override
    public IBaseEntry getMemberEntry(QuoteTypeEnum type, String dimNumber, String number, String viewNumber) {
        if (type == QuoteTypeEnum.PROPERTY) {
            return property(dimNumber, EpbsPropCacheHelper.get(modelId, dimNumber).getProp(number));
        }
        // FIELD, or any type other than PROPERTY and MEMBER, gives null; a PROPERTY lookup does
        // not use the view number.
        return type == QuoteTypeEnum.MEMBER ? member(dimNumber, EpbsMemberCacheHelper.get(modelId, dimNumber).getMember(viewNumber, number)) : null;
    }

    @Override
    public IBaseEntry getMemberEntry(QuoteTypeEnum type, String dimNumber, Long id, Long viewId) {
        if (type == QuoteTypeEnum.PROPERTY) {
            return property(dimNumber, EpbsPropCacheHelper.get(modelId, dimNumber).getProp(id));
        }
        return type == QuoteTypeEnum.MEMBER ? member(dimNumber, EpbsMemberCacheHelper.get(modelId, dimNumber).getMember(id)) : null;
    }

    @Override
    public IBaseEntry getMemberEntry(QuoteTypeEnum type, String dimNumber, String number, Long viewId) {
        // Properties, fields and members without a view id fall back to the by-number overload
        // with no view number.
        if (type != QuoteTypeEnum.MEMBER || viewId == null) {
            return getMemberEntry(type, dimNumber, number, (String) null);
        }
        return member(dimNumber, EpbsMemberCacheHelper.get(modelId, dimNumber).getMember(viewId.longValue(), number));
    }

    private PropertyEntry property(String dimNumber, PropBean prop) {
        return prop == null ? null : new PropertyEntry(prop.getId(), prop.getNameString(), prop.getNumber(), dimNumber);
    }

    private IDimensionMember member(String dimNumber, MemberBean bean) {
        if (bean == null) {
            return null;
        }
        EpbsMemberCache cache = EpbsMemberCacheHelper.get(modelId, dimNumber);
        ViewBean view = EpbsModelCacheHelper.get(modelId).getViewById(bean.getViewId());
        // The parent number comes from the same dimension's cache; no parent id, or a parent not
        // cached, leaves it null, just as a view missing from the model cache leaves the view
        // number null.
        MemberBean parent = bean.getParentId() == null ? null : cache.getMember(bean.getParentId());
        IDimensionMember member = new EmrDefaultDimMember(bean.getId(), bean.getNameString(), bean.getNumber(), 0, bean.getViewId(),
                view == null ? null : view.getNumber(), parent == null ? null : parent.getNumber());
        // Marks the result with MEMBER's value, "1".
        member.setType(QuoteTypeEnum.MEMBER.getValue());
        return member;
    }

    @Override
    public void fillMemberEntry(String dimNumber, String viewNumber, List<IDimensionMember> members) {
        EpbsMemberCache cache = EpbsMemberCacheHelper.get(modelId, dimNumber);
        for (IDimensionMember m : members) {
            MemberBean bean = cache.getMember(viewNumber, m.getNumber());
            // getByValule maps a null or unknown type to MEMBER, so untyped members are filled
            // too; a member typed "2", or one not found in the view, is left unchanged.
            if (bean != null && QuoteTypeEnum.getByValule(m.getType()) == QuoteTypeEnum.MEMBER) {
                m.setId(bean.getId());
                m.setName(bean.getNameString());
            }
        }
    }

    @Override
    public Map<String, String> getDimMemberMessageMap(Long id, String number, String name, int scope, String type, Long viewId,
            String parentNum) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("id", id == null ? null : id.toString());
        map.put("number", number);
        map.put("name", name);
        map.put("scope", String.valueOf(scope));
        // Type is left out when null or empty, while the other keys are always present, with null
        // values for a null id or view id.
        if (type != null && !type.isEmpty()) {
            map.put("type", type);
        }
        map.put("view", viewId == null ? null : viewId.toString());
        map.put("parentnum", parentNum);
        return map;
    }

    @Override
    public List<PropertyEntry> getAllPropertys(Long bizModelId, String dimNumber) {
        // List.of rejects null, so a null dimension is passed on as a null list instead.
        return getAllPropertys(bizModelId, dimNumber == null ? null : List.of(dimNumber));
    }

    @Override
    public Set<String> getAllPropertyRefDimNumbers(Long bizModelId) {
        // Dimension numbers shared by several properties collapse into one set entry.
        return getAllPropertys(bizModelId, (List<String>) null).stream().map(PropertyEntry::getRefDimNumber).collect(Collectors.toSet());
    }
}
