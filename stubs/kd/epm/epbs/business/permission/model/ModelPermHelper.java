// Replacement for the base module's model permission check: the stand-in host's one user may do everything.
package kd.epm.epbs.business.permission.model;

public final class ModelPermHelper {
    private ModelPermHelper() {
    }

    /** Whether the current user holds the permission item of the form in the model's application. */
    public static boolean checkPermission(long modelId, String appId, String formId, String permItem) {
        return true;
    }
}
