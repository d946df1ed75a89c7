// Replacement for the base module's toString helper: an object's fields as text.
package kd.epm.epbs.common.util;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

public final class ToStringHelper {
    private ToStringHelper() {
    }

    public static String reflectionToString(Object value) {
        return ReflectionToStringBuilder.toString(value);
    }
}
