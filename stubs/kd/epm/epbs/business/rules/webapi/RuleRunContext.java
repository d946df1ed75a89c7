// Replacement for the base module's script-side rule functions of a debug run: scope, read a cell, set a cell.
package kd.epm.epbs.business.rules.webapi;

public class RuleRunContext {
    /** Narrows the run to a dimension's members (less its excepts); a debug run reads no data, so nothing is narrowed. */
    public void scope(String dimension, Object members, Object excepts) {
    }

    /** The value of a cell of a business model: a debug run reads no data, so every cell is 0. */
    public double v(String model, Object cell) {
        return 0d;
    }

    /** Sets a cell of a business model: the value must be a number; a debug run writes nothing. */
    public void set(String model, Object cell, Object value) {
        double number = value instanceof Number ? ((Number) value).doubleValue() : Double.NaN;
        if (Double.isNaN(number) || Double.isInfinite(number)) {
            throw new IllegalArgumentException("the value set to " + model + " is not a number: " + value);
        }
    }
}
