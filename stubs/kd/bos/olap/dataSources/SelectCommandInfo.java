// Stand-in for the host platform's cube query: the dimensions read, the measures, and the members each dimension is limited to.
package kd.bos.olap.dataSources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SelectCommandInfo {
    private final List<String> dims = new ArrayList<>();
    private final List<String> measures = new ArrayList<>();
    private final Map<String, List<String>> filters = new LinkedHashMap<>();

    public void addDims(String... dims) {
        this.dims.addAll(Arrays.asList(dims));
    }

    public void addMeasures(String... measures) {
        this.measures.addAll(Arrays.asList(measures));
    }

    /** Limits the dimension to the members; filters on one dimension add up. */
    public void addFilter(String dim, String... members) {
        filters.computeIfAbsent(dim, k -> new ArrayList<>()).addAll(Arrays.asList(members));
    }

    public List<String> getDims() {
        return dims;
    }

    public List<String> getMeasures() {
        return measures;
    }

    public Map<String, List<String>> getFilters() {
        return filters;
    }
}
