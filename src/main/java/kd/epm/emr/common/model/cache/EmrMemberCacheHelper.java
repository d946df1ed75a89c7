package kd.epm.emr.common.model.cache;

import kd.epm.epbs.common.model.cache.EpbsMemberCacheHelper;

/**
 * Gives the member cache of a dimension, by id or by number, read from the store each time.
 */
public final class EmrMemberCacheHelper {

    private EmrMemberCacheHelper() {
    }

    public static EmrMemberCache get(long modelId, Long dimensionId) {
        // A new instance on every call. Nothing is kept between calls.
        return new EmrMemberCache(modelId, dimensionId);
    }

    /**
     * Resolves the number to an id first, then builds a fresh cache as the id overload does.
     */
    public static EmrMemberCache get(long modelId, String dimNumber) {
        return new EmrMemberCache(modelId, EpbsMemberCacheHelper.dimensionId(modelId, dimNumber));
    }
}
