// Replacement for the base module's exception text helper.
package kd.epm.epbs.common.util;

public final class ThrowableHelper {
    private ThrowableHelper() {
    }

    /** The message of the innermost cause, with its class when it has none. */
    public static String toString(Throwable e) {
        Throwable root = e;
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        return root.getMessage() != null ? root.getMessage() : root.getClass().getName();
    }
}
