// Replacement for the base module's pair of two values.
package kd.epm.epbs.common.util;

public class Pair<A, B> {
    public A p1;
    public B p2;

    public Pair(A p1, B p2) {
        this.p1 = p1;
        this.p2 = p2;
    }

    public static <A, B> Pair<A, B> onePair(A p1, B p2) {
        return new Pair<>(p1, p2);
    }
}
