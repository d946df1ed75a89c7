// Replacement for the base module's dimension type cache helper.
package kd.epm.epbs.common.model.cache;

public final class DimTypeCacheHelper {
    private DimTypeCacheHelper() {
    }

    /** The dimension types as stored now. */
    public static DimTypeCache get() {
        return new DimTypeCache();
    }
}
