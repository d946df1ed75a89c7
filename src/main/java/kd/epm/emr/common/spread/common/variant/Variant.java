package kd.epm.emr.common.spread.common.variant;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A cell value seen as a number where it reads as one (e.g. "12.50" and 12.5 are the same value).
 */
public class Variant implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Object value;

    public Variant(Object value) {
        this.value = value;
    }

    public boolean isNumeric() {
        return toBigDecimal() != null;
    }

    private BigDecimal toBigDecimal() {
        // A BigDecimal is kept as it is. Its scale stays, but valueEquals ignores the scale.
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number || value instanceof String) {
            try {
                // Trimming lets " 12 " read as 12. Text such as "abc" or "1,000" stays
                // non-numeric.
                return new BigDecimal(value.toString().trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** Numbers compare by value, anything else by its text; null equals only null or "". */
    public boolean valueEquals(Object other) {
        Variant o = other instanceof Variant ? (Variant) other : new Variant(other);
        BigDecimal a = toBigDecimal();
        BigDecimal b = o.toBigDecimal();
        // Uses compareTo rather than equals, so 12.50 and 12.5 match even though their scales
        // differ.
        if (a != null && b != null) {
            return a.compareTo(b) == 0;
        }
        // Otherwise the text is compared, so 12 and "12a" differ, and null matches "".
        return text().equals(o.text());
    }

    private String text() {
        return value == null ? "" : value.toString();
    }
}
