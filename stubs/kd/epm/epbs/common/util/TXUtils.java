// Replacement for the base module's transaction helper: runs a body whose saves belong together; the stand-in store has one process, so the body runs as it is.
package kd.epm.epbs.common.util;

import java.util.function.Consumer;

public final class TXUtils {
    private TXUtils() {
    }

    /** Runs the body in a transaction (the stand-in store hands it no handle). */
    public static void required(Consumer<Object> body) {
        body.accept(null);
    }
}
