// Replacement for the base module's property cache helper.
package kd.epm.epbs.common.model.cache;

public final class EpbsPropCacheHelper {
    private EpbsPropCacheHelper() {
    }

    /** The properties of the dimension of this id, as stored now. */
    public static EpbsPropCache get(long modelId, Long dimensionId) {
        return new EpbsPropCache(modelId, dimensionId);
    }

    /** The properties of the dimension of this number, as stored now. */
    public static EpbsPropCache get(long modelId, String dimNumber) {
        return new EpbsPropCache(modelId, EpbsMemberCacheHelper.dimensionId(modelId, dimNumber));
    }
}
