package kd.epm.emr.common.model.cache;

/**
 * Gives the model cache of a report-management model, read from the store each time so it never goes stale.
 */
public final class EmrModelCacheHelper {

    private EmrModelCacheHelper() {
    }

    public static EmrModelCache get(long modelId) {
        // A new instance on every call, so nothing is shared between callers.
        return new EmrModelCache(modelId);
    }
}
