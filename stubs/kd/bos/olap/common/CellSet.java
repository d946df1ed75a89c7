// Stand-in for the host platform's cube cell set: values by member key (one member per dimension, in the set's order) and measure.
package kd.bos.olap.common;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CellSet {
    private final String[] dimensions;
    private final String[] measures;
    private final Map<List<String>, Map<String, Object>> cells = new LinkedHashMap<>();
    private boolean fromQuery;

    public CellSet(String[] dimensions, String[] measures) {
        this.dimensions = dimensions;
        this.measures = measures;
    }

    public void setFromQuery(boolean fromQuery) {
        this.fromQuery = fromQuery;
    }

    /** A null value deletes the cell when the set is saved. */
    public void set(String[] memberKey, String measure, Object value) {
        cells.computeIfAbsent(Arrays.asList(memberKey), k -> new LinkedHashMap<>()).put(measure, value);
    }

    public String[] getDimensions() {
        return dimensions;
    }

    public Map<List<String>, Map<String, Object>> getCells() {
        return cells;
    }
}
