// Replacement for the base module's date helper: a date text (with or without the time) read as a date.
package kd.epm.epbs.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateTimeUtils {
    private DateTimeUtils() {
    }

    /** {@code yyyy-MM-dd HH:mm:ss} or {@code yyyy-MM-dd}; any other text throws. */
    public static Date parseStrDate(String text) throws ParseException {
        String pattern = text.trim().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        return format.parse(text.trim());
    }
}
