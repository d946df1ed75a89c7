// Replacement for the base module's id helpers: ids given as numbers or texts read as Long; 0 counts as no id.
package kd.epm.epbs.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public final class IDUtils {
    private IDUtils() {
    }

    /** The id as a Long: a number, or a number text; null for null or empty text. */
    public static Long toLong(Object id) {
        if (id == null) {
            return null;
        }
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        String s = id.toString().trim();
        return s.isEmpty() ? null : Long.valueOf(s);
    }

    public static List<Long> toLongs(Collection<?> ids) {
        List<Long> list = new ArrayList<>();
        if (ids != null) {
            for (Object id : ids) {
                list.add(toLong(id));
            }
        }
        return list;
    }

    public static String toString(Object id) {
        return id == null ? null : String.valueOf(id);
    }

    public static boolean isNull(Object id) {
        Long value = id == null || id.toString().trim().isEmpty() ? null : toLong(id);
        return value == null || value == 0L;
    }

    public static boolean isNotNull(Object id) {
        return !isNull(id);
    }

    public static boolean isNotEmptyLong(Object id) {
        return isNotNull(id);
    }

    /** Whether two ids are the same, whatever form each is given in. */
    public static boolean equals(Object a, Object b) {
        return Objects.equals(a == null ? null : toLong(a), b == null ? null : toLong(b));
    }
}
