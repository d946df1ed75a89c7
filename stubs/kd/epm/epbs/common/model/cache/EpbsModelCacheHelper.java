// Replacement for the base module's model cache helper.
package kd.epm.epbs.common.model.cache;

public final class EpbsModelCacheHelper {
    private EpbsModelCacheHelper() {
    }

    /** The model as stored now. */
    public static EpbsModelCache get(long modelId) {
        return new EpbsModelCache(modelId);
    }
}
