/*
 * A pair of two public, mutable fields with value equality over both, so it can serve as a map
 * key.
 */
package kd.epm.emr.common.template;

import java.io.Serializable;
import java.util.Objects;

/** Two values as one; equal when both are. */
public class Tuple<K, V> implements Serializable {
    private static final long serialVersionUID = 1L;
    public K k;
    public V v;

    public Tuple(K k, V v) {
        this.k = k;
        this.v = v;
    }

    public static <K, V> Tuple<K, V> newOne(K k, V v) {
        return new Tuple<>(k, v);
    }

    @Override
    public boolean equals(Object o) {
        // Only the two values are compared, so tuples with different type arguments can be equal;
        // null matches null.
        return o instanceof Tuple && Objects.equals(k, ((Tuple<?, ?>) o).k) && Objects.equals(v, ((Tuple<?, ?>) o).v);
    }

    @Override
    public int hashCode() {
        return Objects.hash(k, v);
    }
}
