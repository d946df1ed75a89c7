// Replacement for the base module's member cache helper.
package kd.epm.epbs.common.model.cache;

import kd.epm.epbs.common.model.bean.DimensionBean;

public final class EpbsMemberCacheHelper {
    private EpbsMemberCacheHelper() {
    }

    /** The members of the dimension of this id, as stored now. */
    public static EpbsMemberCache get(long modelId, Long dimensionId) {
        return new EpbsMemberCache(modelId, dimensionId);
    }

    /** The members of the dimension of this number, as stored now. */
    public static EpbsMemberCache get(long modelId, String dimNumber) {
        return new EpbsMemberCache(modelId, dimensionId(modelId, dimNumber));
    }

    public static Long dimensionId(long modelId, String dimNumber) {
        DimensionBean dim = EpbsModelCacheHelper.get(modelId).getDimension(dimNumber);
        return dim == null ? null : dim.getId();
    }
}
