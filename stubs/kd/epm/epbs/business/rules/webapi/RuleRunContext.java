// Replacement for the base module's script-side rule functions: scope, read a cell, set a cell.
package kd.epm.epbs.business.rules.webapi;

import java.util.ArrayList;
import java.util.List;

public class RuleRunContext {
    private final boolean debug;
    private final List<Object[]> scopes = new ArrayList<>();
    private final List<Object[]> writes = new ArrayList<>();

    public RuleRunContext(boolean debug) {
        this.debug = debug;
    }

    /** Narrows the run to a dimension's members (less its excepts). */
    public void scope(String dimension, Object members, Object excepts) {
        scopes.add(new Object[]{dimension, members, excepts});
    }

    /** The value of a cell of a business model: a debug run reads no data, so every cell is 0. */
    public double v(String model, Object cell) {
        return 0d;
    }

    /** Sets a cell of a business model; the value must be a number. A debug run keeps what it would write. */
    public void set(String model, Object cell, Object value) {
        double number = value instanceof Number ? ((Number) value).doubleValue() : Double.NaN;
        if (Double.isNaN(number) || Double.isInfinite(number)) {
            throw new IllegalArgumentException("the value set to " + model + " is not a number: " + value);
        }
        if (debug) {
            writes.add(new Object[]{model, cell, number});
        }
    }
}
