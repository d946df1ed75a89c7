/*
 * Collects workbook options under the client's option names. Each setter returns this, so calls
 * can be chained.
 */
package kd.epm.emr.common.spread.command.rangedefined;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** Options of the client workbook, set one by one. */
public class WorkbookOptions implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Keeps insertion order. Setting an option again overwrites its earlier value in its original
     * place.
     */
    private final Map<String, Object> options = new LinkedHashMap<>();

    public WorkbookOptions ofShowVerticalScrollbar(Boolean show) {
        options.put("showVerticalScrollbar", show);
        return this;
    }

    public WorkbookOptions ofShowHorizontalScrollbar(Boolean show) {
        options.put("showHorizontalScrollbar", show);
        return this;
    }

    public WorkbookOptions ofClipBoardOptions(int clipBoardOptions) {
        options.put("clipBoardOptions", clipBoardOptions);
        return this;
    }

    /**
     * Returns the live map, not a copy, so changing it changes these options.
     */
    public Map<String, Object> getOptions() {
        return options;
    }
}
