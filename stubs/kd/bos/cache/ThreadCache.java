// Stand-in for the host platform's per-request cache: values kept for the current thread.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class ThreadCache {
    private static final ThreadLocal<Map<String, Object>> VALUES = ThreadLocal.withInitial(HashMap::new);

    private ThreadCache() {
    }

    /** The value of the key, made by the supplier and kept when there is none. */
    public static Object get(String key, Supplier<?> supplier) {
        return VALUES.get().computeIfAbsent(key, k -> supplier.get());
    }

    public static void put(String key, Object value) {
        VALUES.get().put(key, value);
    }

    public static void remove(String key) {
        VALUES.get().remove(key);
    }

    /** A request ends: everything goes. */
    public static void clear() {
        VALUES.get().clear();
    }
}
