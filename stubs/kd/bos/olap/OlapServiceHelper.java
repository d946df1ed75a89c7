// Stand-in for the host platform's cube service: cubes in memory, a cell keyed by one member number per dimension.
package kd.bos.olap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.olap.common.CellSet;
import kd.bos.olap.dataSources.SaveCommandInfo;
import kd.bos.olap.dataSources.SelectCommandInfo;

public final class OlapServiceHelper {
    private static final Map<String, Map<Map<String, String>, Map<String, Object>>> CUBES = new HashMap<>();

    private OlapServiceHelper() {
    }

    private static Map<Map<String, String>, Map<String, Object>> cube(String cubeNumber) {
        return CUBES.computeIfAbsent(cubeNumber, k -> new HashMap<>());
    }

    /** Writes every cell of the set, with the command's fixed members; a null value deletes the cell's measure. */
    public static synchronized void saveData(String cubeNumber, SaveCommandInfo command, CellSet cells) {
        Map<Map<String, String>, Map<String, Object>> cube = cube(cubeNumber);
        cells.getCells().forEach((memberKey, values) -> {
            Map<String, String> key = new TreeMap<>(command.getFixedDimensions());
            for (int i = 0; i < cells.getDimensions().length; i++) {
                key.put(cells.getDimensions()[i], memberKey.get(i));
            }
            Map<String, Object> cell = cube.computeIfAbsent(key, k -> new HashMap<>());
            values.forEach((measure, value) -> {
                if (value == null) {
                    cell.remove(measure);
                } else {
                    cell.put(measure, value);
                }
            });
            if (cell.isEmpty()) {
                cube.remove(key);
            }
        });
    }

    /** The cells whose members pass every filter of the query: each its members by dimension and its values by measure. */
    public static synchronized List<Map.Entry<Map<String, String>, Map<String, Object>>> queryData(String cubeNumber, SelectCommandInfo query) {
        List<Map.Entry<Map<String, String>, Map<String, Object>>> result = new ArrayList<>();
        cube(cubeNumber).forEach((key, values) -> {
            boolean match = query.getFilters().entrySet().stream().allMatch(f -> f.getValue().contains(key.get(f.getKey())));
            if (match) {
                result.add(Map.entry(key, values));
            }
        });
        return result;
    }

    /** Empties every cube. */
    public static synchronized void clear() {
        CUBES.clear();
    }
}
