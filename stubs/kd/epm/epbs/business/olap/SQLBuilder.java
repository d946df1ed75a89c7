// Replacement for the base module's cube query builder: the fields read (dimensions, in order), measures and member filters of a cube.
package kd.epm.epbs.business.olap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.olap.dataSources.SelectCommandInfo;

public class SQLBuilder {
    private final String cubeNumber;
    private long modelId;
    private final List<String> measures = new ArrayList<>();
    private final List<String> selectFields = new ArrayList<>();
    private final Map<String, List<String>> filters = new LinkedHashMap<>();

    public SQLBuilder(String cubeNumber) {
        this.cubeNumber = cubeNumber;
    }

    public String getCubeNumber() {
        return cubeNumber;
    }

    public void setModelId(long modelId) {
        this.modelId = modelId;
    }

    public void addMeasures(String... measures) {
        this.measures.addAll(Arrays.asList(measures));
    }

    public void addSelectField(String... fields) {
        for (String field : fields) {
            selectFields.remove(field);
            selectFields.add(field);
        }
    }

    public void addFilter(String dim, String... members) {
        filters.put(dim, new ArrayList<>(Arrays.asList(members)));
    }

    public List<String> getSelectFields() {
        return selectFields;
    }

    public Map<String, List<String>> getFilters() {
        return filters;
    }

    /** The cube query of this builder. */
    public SelectCommandInfo toSelectCommand() {
        SelectCommandInfo select = new SelectCommandInfo();
        select.addDims(selectFields.toArray(new String[0]));
        select.addMeasures(measures.toArray(new String[0]));
        filters.forEach((dim, members) -> select.addFilter(dim, members.toArray(new String[0])));
        return select;
    }
}
