package kd.epm.emr.business.template;

import java.math.BigDecimal;

import kd.epm.emr.common.spread.common.variant.Variant;

/** The sheet manager's JSON as the designer caches it, and how typed values are kept and compared. */
public class SpreadDataModelUtil {
    public static String toJson(ISheetManager sm) {
        return TemplateModelJSONUtil.toJsonSheetManager(sm);
    }

    public static ISheetManager getSheetManager(String json) {
        return TemplateModelJSONUtil.parseSheetManager(json);
    }

    /** The text without surrounding blanks; null stays null. */
    public static String trim(String value) {
        return value == null ? null : value.trim();
    }

    /** A typed value as the sheet keeps it: a number as a decimal, a text without surrounding blanks (none when blank). */
    public static Object dealValue(Object value) {
        if (value instanceof String) {
            String text = ((String) value).trim();
            return text.isEmpty() ? null : text;
        }
        // Other numbers go through their text, e.g. the double 0.1 gives the decimal 0.1, not its
        // binary expansion; decimals and non-numbers pass unchanged.
        return value instanceof Number && !(value instanceof BigDecimal) ? new BigDecimal(value.toString()) : value;
    }

    public static boolean notEquals(Object value, Variant variant) {
        // The variant must not be null.
        return !variant.valueEquals(value);
    }
}
