// Replacement for the base module's per-request cache of model look-ups: members, views and member entities, each read anew from the store through the model caches.
package kd.epm.epbs.common.cache;

import kd.epm.epbs.common.model.bean.DimensionBean;
import kd.epm.epbs.common.model.bean.MemberBean;
import kd.epm.epbs.common.model.bean.ViewBean;
import kd.epm.epbs.common.model.cache.EpbsMemberCacheHelper;
import kd.epm.epbs.common.model.cache.EpbsModelCache;
import kd.epm.epbs.common.model.cache.EpbsModelCacheHelper;

public final class EpbsThreadCache {
    private EpbsThreadCache() {
    }

    public static MemberBean findMemberBeanById(long modelId, String dimNumber, Long memberId) {
        return EpbsMemberCacheHelper.get(modelId, dimNumber).getMember(memberId);
    }

    /** The member of this number in the view of this number (any view when none is given). */
    public static MemberBean findMemberBeanByNum(long modelId, String dimNumber, String viewNumber, String memberNumber) {
        return EpbsMemberCacheHelper.get(modelId, dimNumber).getMember(viewNumber, memberNumber);
    }

    public static ViewBean findViewBeanById(long modelId, Long viewId) {
        return EpbsModelCacheHelper.get(modelId).getViewById(viewId);
    }

    public static ViewBean findViewBeanByNum(long modelId, String dimNumber, String viewNumber) {
        return EpbsModelCacheHelper.get(modelId).getView(dimNumber, viewNumber);
    }

    /** The entity that holds the members of the dimension of this number. */
    public static String getMemberTreeModelByDimNum(long modelId, String dimNumber) {
        EpbsModelCache model = EpbsModelCacheHelper.get(modelId);
        DimensionBean dim = model.getDimension(dimNumber);
        return model.getMemberEntity(dim == null ? null : dim.getId());
    }
}
