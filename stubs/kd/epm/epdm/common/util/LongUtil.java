// Replacement for the base module's number helper (kd.epm.epdm): a text read as a long.
package kd.epm.epdm.common.util;

public final class LongUtil {
    private LongUtil() {
    }

    /** The text as a long; 0 for null or blank text. */
    public static long toLong(String text) {
        return text == null || text.trim().isEmpty() ? 0L : Long.parseLong(text.trim());
    }
}
