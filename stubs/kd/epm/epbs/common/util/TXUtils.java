// Replacement for the base module's transaction helper: the in-memory store has one writer, so the work runs as one step.
package kd.epm.epbs.common.util;

import java.util.function.Consumer;

public final class TXUtils {
    private TXUtils() {
    }

    /** Runs the work in the current transaction, or in a new one; the work is given its handle. */
    public static void required(Consumer<Object> work) {
        work.accept(new Object());
    }
}
