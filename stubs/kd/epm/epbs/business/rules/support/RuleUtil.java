// Replacement for the base module's rule helper: a logic's scope and expression as script text, and number checks.
package kd.epm.epbs.business.rules.support;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.epm.epbs.business.rules.models.RuleExpressionItem;
import kd.epm.epbs.business.rules.models.RuleFactor;
import kd.epm.epbs.business.rules.models.RuleMember;
import kd.epm.epbs.business.rules.models.RuleScopeDim;
import kd.epm.epbs.common.enums.RuleFactorFlagEnum;
import kd.epm.epbs.common.util.JSONUtils;

public final class RuleUtil {
    private RuleUtil() {
    }

    /** One `$.scope(dimension, members, excepts);` line per scope dimension; members as {number, range}. */
    public static String convertScope2Js(List<RuleScopeDim> scope) {
        List<String> lines = new ArrayList<>();
        if (scope != null) {
            for (RuleScopeDim dim : scope) {
                lines.add("$.scope(" + JSONUtils.toString(dim.getNumber()) + ", " + members(dim.getMembers()) + ", "
                        + members(dim.getExcepts()) + ");");
            }
        }
        return String.join(System.lineSeparator(), lines);
    }

    private static String members(List<RuleMember> members) {
        List<Map<String, String>> out = new ArrayList<>();
        if (members != null) {
            for (RuleMember m : members) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put("number", m.getNumber());
                item.put("range", m.getRange());
                out.add(item);
            }
        }
        return JSONUtils.toString(out);
    }

    /**
     * The expression as one statement: the target factor becomes `$.set(model, cell, ` around the rest, a source
     * factor `$.v(model, cell)` (cell: dimension number -> its first member's number), a literal stays as it is.
     */
    public static String convertExpression2Js(List<RuleExpressionItem> expressions) {
        if (expressions == null || expressions.isEmpty()) {
            return "";
        }
        String target = null;
        StringBuilder rest = new StringBuilder();
        for (RuleExpressionItem item : expressions) {
            if (item.getModel() == null) {
                rest.append(item.getValue() == null ? "" : item.getValue());
            } else if (item.getFactorFlag() == RuleFactorFlagEnum.To && target == null) {
                target = "$.set(" + cell(item) + ", ";
            } else {
                rest.append("$.v(").append(cell(item)).append(')');
            }
        }
        return target == null ? rest + ";" : target + rest + ");";
    }

    private static String cell(RuleExpressionItem item) {
        Map<String, String> cell = new LinkedHashMap<>();
        if (item.getRuleFactors() != null) {
            for (RuleFactor f : item.getRuleFactors()) {
                List<RuleMember> m = f.getMembers();
                cell.put(f.getNumber(), m == null || m.isEmpty() ? "" : m.get(0).getNumber());
            }
        }
        return JSONUtils.toString(item.getModel().getNumber()) + ", " + JSONUtils.toString(cell);
    }

    /** Whether the number is among the numbers, case aside. */
    public static boolean existNumber(List<String> numbers, String number) {
        return numbers.stream().anyMatch(n -> n != null && n.equalsIgnoreCase(number));
    }
}
