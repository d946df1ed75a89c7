/*
 * Builds the map of what synced spreads keep in step, one boolean per aspect, under the client's
 * key names.
 */
package kd.epm.emr.common.spread.command.style;

import java.util.LinkedHashMap;
import java.util.Map;

/** What a spread keeps in step with another one (scrolling, sizes). */
public class SyncSpreadOption {
    /**
     * Returns a new mutable map on every call, with the keys always in the same order.
     */
    public static Map<String, Object> getOptions(boolean scrollRow, boolean scrollCol, boolean rowHeight,
            boolean colWidth, boolean selection) {
        Map<String, Object> options = new LinkedHashMap<>();
        options.put("scrollRow", scrollRow);
        options.put("scrollCol", scrollCol);
        options.put("rowHeight", rowHeight);
        options.put("colWidth", colWidth);
        options.put("selection", selection);
        return options;
    }
}
