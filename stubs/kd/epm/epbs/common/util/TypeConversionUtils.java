// Replacement for the base module's value conversions: a value read as a number or a text, a comma list read as ids.
package kd.epm.epbs.common.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class TypeConversionUtils {
    private TypeConversionUtils() {
    }

    /** A number as it is, a text parsed (a non-number text throws); null for null or blank text. */
    public static BigDecimal objToBigDecimal(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : new BigDecimal(text);
    }

    public static String objToString(Object value) {
        return value == null ? null : value.toString();
    }

    /** The ids of a comma-separated text ("1, 2"); empty for null or blank text. */
    public static List<Long> toLongList(String ids) {
        List<Long> list = new ArrayList<>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                if (!id.trim().isEmpty()) {
                    list.add(Long.valueOf(id.trim()));
                }
            }
        }
        return list;
    }
}
