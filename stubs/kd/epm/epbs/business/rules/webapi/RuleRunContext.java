// Replacement for the base module's script-side rule functions: scope, read a cell and set a cell of a business model's cube.
package kd.epm.epbs.business.rules.webapi;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import com.google.common.collect.Lists;

import kd.bos.olap.OlapServiceHelper;
import kd.bos.olap.common.CellSet;
import kd.bos.olap.dataSources.SaveCommandInfo;
import kd.bos.olap.dataSources.SelectCommandInfo;
import kd.epm.epbs.business.olap.FacTabFieldDefEnum;
import kd.epm.epbs.common.enums.RangeEnum;
import kd.epm.epbs.common.member.range.MemberRangeItem;
import kd.epm.epbs.common.model.bean.BizModelBean;
import kd.epm.epbs.common.model.cache.EpbsModelCacheHelper;

/** A script runs once to collect its scope (reading 0, setting nothing), then once at each member combination of the scope. */
public class RuleRunContext {
    private static final String MEASURE = FacTabFieldDefEnum.FIELD_MONEY.getField();
    private final long modelId;
    private final boolean write;
    private final Map<String, List<String>> scope = new LinkedHashMap<>();
    private Map<String, String> at;

    /** A context of the model's business models; a debug run (write false) reads the cube but writes nothing. */
    public RuleRunContext(long modelId, boolean write) {
        this.modelId = modelId;
        this.write = write;
    }

    /** While collecting: the dimension's stored members in the members' ranges, less those in the excepts' ranges. */
    public void scope(String dimension, List<Map<String, Object>> members, List<Map<String, Object>> excepts) {
        if (at == null) {
            Set<String> in = members(dimension, members);
            in.removeAll(members(dimension, excepts));
            scope.put(dimension, new ArrayList<>(in));
        }
    }

    private Set<String> members(String dimension, List<Map<String, Object>> members) {
        Set<String> numbers = new LinkedHashSet<>();
        for (Map<String, Object> m : members) {
            RangeEnum range = RangeEnum.getRangeByVal(NumberUtils.toInt(Objects.toString(m.get("range"), null)));
            numbers.addAll(new MemberRangeItem(modelId, dimension, null, (String) m.get("number"), range, true).getMemberNums());
        }
        return numbers;
    }

    /** Every combination of one member of each scope dimension (one, empty, without a scope). */
    public List<Map<String, String>> combinations() {
        List<String> dims = new ArrayList<>(scope.keySet());
        List<Map<String, String>> result = new ArrayList<>();
        for (List<String> members : Lists.cartesianProduct(new ArrayList<>(scope.values()))) {
            Map<String, String> combination = new LinkedHashMap<>();
            for (int i = 0; i < dims.size(); i++) {
                combination.put(dims.get(i), members.get(i));
            }
            result.add(combination);
        }
        return result;
    }

    /** The script runs next at this combination. */
    public void at(Map<String, String> combination) {
        this.at = combination;
    }

    /** The amount of the cell (the combination, overridden by the cell's members) in the business model's cube; the sum where it names no member of some dimension. */
    public double v(String model, Map<String, Object> cell) {
        if (at == null) {
            return 0d;
        }
        SelectCommandInfo query = new SelectCommandInfo();
        query.addMeasures(MEASURE);
        key(cell).forEach(query::addFilter);
        return OlapServiceHelper.queryData(cube(model), query).stream().map(c -> c.getValue().get(MEASURE))
                .filter(Number.class::isInstance).mapToDouble(n -> ((Number) n).doubleValue()).sum();
    }

    /** Sets the amount of the cell (the combination, overridden by the cell's members): the value must be a number. */
    public void set(String model, Map<String, Object> cell, Object value) {
        if (at == null) {
            return;
        }
        double number = value instanceof Number ? ((Number) value).doubleValue() : Double.NaN;
        if (Double.isNaN(number) || Double.isInfinite(number)) {
            throw new IllegalArgumentException("the value set to " + model + " is not a number: " + value);
        }
        String cube = cube(model);
        if (write) {
            SaveCommandInfo command = new SaveCommandInfo();
            command.setMeasures(new String[]{MEASURE});
            key(cell).forEach(command::addFixedDimension);
            CellSet cells = new CellSet(new String[0], new String[]{MEASURE});
            cells.set(new String[0], MEASURE, BigDecimal.valueOf(number));
            OlapServiceHelper.saveData(cube, command, cells);
        }
    }

    private Map<String, String> key(Map<String, Object> cell) {
        Map<String, String> key = new LinkedHashMap<>(at);
        cell.forEach((dim, member) -> {
            if (StringUtils.isNotEmpty(Objects.toString(member, null))) {
                key.put(dim, member.toString());
            }
        });
        return key;
    }

    /** The cube of the model's business model of this number. */
    private String cube(String model) {
        for (BizModelBean bizModel : EpbsModelCacheHelper.get(modelId).getBizModelMap().values()) {
            if (bizModel.getNumber().equals(model)) {
                return bizModel.getCube();
            }
        }
        throw new IllegalArgumentException("no business model " + model);
    }
}
