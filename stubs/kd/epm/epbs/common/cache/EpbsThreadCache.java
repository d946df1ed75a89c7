// Replacement for the base module's per-request look-ups of members, views and member entities, over the model caches.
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

    public static MemberBean findMemberBeanByNum(long modelId, String dimNumber, String viewNumber, String memberNumber) {
        return EpbsMemberCacheHelper.get(modelId, dimNumber).getMember(viewNumber, memberNumber);
    }

    public static MemberBean findMemberBeanById(long modelId, String dimNumber, Long memberId) {
        return EpbsMemberCacheHelper.get(modelId, dimNumber).getMember(memberId);
    }

    public static ViewBean findViewBeanById(long modelId, Long viewId) {
        return EpbsModelCacheHelper.get(modelId).getViewById(viewId);
    }

    public static ViewBean findViewBeanByNum(long modelId, String dimNumber, String viewNumber) {
        return EpbsModelCacheHelper.get(modelId).getView(dimNumber, viewNumber);
    }

    /** The entity of the dimension's members. */
    public static String getMemberTreeModelByDimNum(long modelId, String dimNumber) {
        EpbsModelCache cache = EpbsModelCacheHelper.get(modelId);
        DimensionBean dimension = cache.getDimension(dimNumber);
        return dimension == null ? null : cache.getDimTypeById(dimension.getDimTypeId()).getMemberTreemodel();
    }
}
