// Stand-in for the host platform's cube write: the measures, the dimensions each cell names, and the dimensions fixed to one member for all cells.
package kd.bos.olap.dataSources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SaveCommandInfo {
    private final List<String> measures = new ArrayList<>();
    private final List<String> dimensions = new ArrayList<>();
    private final Map<String, String> fixedDimensions = new LinkedHashMap<>();

    public void setMeasures(String[] measures) {
        this.measures.clear();
        this.measures.addAll(Arrays.asList(measures));
    }

    public void setDimensions(List<String> dimensions) {
        this.dimensions.clear();
        this.dimensions.addAll(dimensions);
    }

    public void addFixedDimension(String dimension, String member) {
        fixedDimensions.put(dimension, member);
    }

    public Map<String, String> getFixedDimensions() {
        return fixedDimensions;
    }
}
