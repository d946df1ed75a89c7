// Replacement for the base module's triple of values, equal when its three values are.
package kd.epm.epbs.common.util;

import java.util.Objects;

public class Tuple<A, B, C> extends Pair<A, B> {
    public C p3;

    public Tuple(A p1, B p2, C p3) {
        super(p1, p2);
        this.p3 = p3;
    }

    public static <A, B, C> Tuple<A, B, C> create(A p1, B p2, C p3) {
        return new Tuple<>(p1, p2, p3);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Tuple)) {
            return false;
        }
        Tuple<?, ?, ?> t = (Tuple<?, ?, ?>) o;
        return Objects.equals(p1, t.p1) && Objects.equals(p2, t.p2) && Objects.equals(p3, t.p3);
    }

    @Override
    public int hashCode() {
        return Objects.hash(p1, p2, p3);
    }
}
