// Replacement for the base module's reflection helpers.
package kd.epm.epbs.common.util;

public final class ReflectUtils {
    private ReflectUtils() {
    }

    /** A new instance of the named class, by its no-argument constructor. */
    public static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }

    /** A new instance of the class, by its no-argument constructor. */
    public static <T> T newInstance(Class<T> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }
}
