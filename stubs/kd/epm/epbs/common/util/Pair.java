// Replacement for the base module's pair of two values.
package kd.epm.epbs.common.util;

import java.io.Serializable;
import java.util.Objects;

public class Pair<A, B> implements Serializable {
    private static final long serialVersionUID = 1L;
    public A p1;
    public B p2;

    public Pair() {
    }

    public Pair(A p1, B p2) {
        this.p1 = p1;
        this.p2 = p2;
    }

    public static <A, B> Pair<A, B> onePair(A p1, B p2) {
        return new Pair<>(p1, p2);
    }

    public A getP1() {
        return p1;
    }

    public void setP1(A p1) {
        this.p1 = p1;
    }

    public B getP2() {
        return p2;
    }

    public void setP2(B p2) {
        this.p2 = p2;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Pair && Objects.equals(p1, ((Pair<?, ?>) o).p1) && Objects.equals(p2, ((Pair<?, ?>) o).p2);
    }

    @Override
    public int hashCode() {
        return Objects.hash(p1, p2);
    }
}
