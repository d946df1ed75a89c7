/*
 * Converts dimension and member sources (DynamicObject rows, the template's dimension interface,
 * epbs beans and IDimensionMember) into the spread model's Dimension and DimMember. Dimensions
 * from rows and beans look up their member entity through EpbsModelCacheHelper. Each member
 * converter builds a DimMember and then attaches the id and dimension through withDimension.
 */
package kd.epm.emr.business.template;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.emr.common.spread.model.DimMember;
import kd.epm.emr.common.spread.model.Dimension;
import kd.epm.emr.common.spread.model.IDimMember;
import kd.epm.emr.common.spread.model.IDimension;
import kd.epm.epbs.common.model.IDimensionMember;
import kd.epm.epbs.common.model.bean.DimensionBean;
import kd.epm.epbs.common.model.bean.MemberBean;
import kd.epm.epbs.common.model.cache.EpbsModelCacheHelper;

/** The template's dimensions and members as the spread's filter view holds them. */
public class ObjectConvertUtils {
    private static final String LONG_NUMBER_SEPARATOR = "!";

    /** The parent's number in a long number such as "A!B!C" (here "B"); null for a top member. */
    public static String getParentNum(String longNumber) {
        // A null long number, or one without the separator, is a top member and gets no parent.
        if (longNumber == null || !longNumber.contains(LONG_NUMBER_SEPARATOR)) {
            return null;
        }
        // "!" is no regex metacharacter, so split cuts at each literal "!": "A!B!C" gives A, B, C
        // and index length minus 2 picks B; "A!B" picks A.
        String[] parts = longNumber.split(LONG_NUMBER_SEPARATOR);
        return parts[parts.length - 2];
    }

    /** From a dimension row (number, name, model). */
    public static IDimension toIDimension(DynamicObject dimension) {
        // The member entity is looked up in the model cache by the row's model_id and id.
        String entity = EpbsModelCacheHelper.get(dimension.getLong("model_id")).getMemberEntity(dimension.getLong("id"));
        return new Dimension(dimension.getString("number"), dimension.getString("name"), entity);
    }

    public static IDimension toIDimension(kd.epm.emr.business.template.dimension.IDimension dimension) {
        return new Dimension(dimension.getNumber(), dimension.getName(), dimension.getMemberModel());
    }

    public static IDimension dimBeanToIDimension(DimensionBean bean) {
        String entity = EpbsModelCacheHelper.get(bean.getModelId()).getMemberEntity(bean.getId());
        return new Dimension(bean.getNumber(), bean.getNameString(), entity);
    }

    /** From a member row (id, number, name, view, longnumber). */
    public static IDimMember toDimMember(DynamicObject member, IDimension dimension) {
        // The view is read only when the row's entity type has a "view" property, so rows loaded
        // without it still convert, with view id and number left null.
        DynamicObject view = member.getDataEntityType().getProperties().containsKey("view") ? member.getDynamicObject("view") : null;
        DimMember dimMember = new DimMember(member.getString("name"), member.getString("number"), view == null ? null : view.getLong("id"),
                view == null ? null : view.getString("number"), getParentNum(member.getString("longnumber")));
        return withDimension(dimMember, member.getLong("id"), dimension);
    }

    public static IDimMember toDimMember(IDimensionMember member, IDimension dimension) {
        DimMember dimMember = new DimMember(member.getName(), member.getNumber(), member.getViewId(), member.getViewNumber(),
                member.getParentNum());
        return withDimension(dimMember, member.getId(), dimension);
    }

    public static IDimMember memBeanToDimMember(MemberBean bean, IDimension dimension, String viewNumber) {
        // Here the parent number is left null and the view number comes from the caller, not from
        // the bean.
        DimMember dimMember = new DimMember(bean.getNameString(), bean.getNumber(), bean.getViewId(), viewNumber, null);
        return withDimension(dimMember, bean.getId(), dimension);
    }

    private static IDimMember withDimension(DimMember member, Long id, IDimension dimension) {
        // Id and dimension are set after construction because the DimMember constructor used here
        // takes neither.
        member.setId(id);
        member.setDimension(dimension);
        return member;
    }
}
