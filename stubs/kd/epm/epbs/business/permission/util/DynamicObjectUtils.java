// Replacement for the base module's row copy helper.
package kd.epm.epbs.business.permission.util;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public final class DynamicObjectUtils {
    private DynamicObjectUtils() {
    }

    /** Copies the values of src into dst, entry rows too, leaving out the ignored properties ("entry.prop" for an entry's). */
    public static void copy(DynamicObject src, DynamicObject dst, Set<String> ignored) {
        copy(src, dst, ignored, "");
    }

    private static void copy(DynamicObject src, DynamicObject dst, Set<String> ignored, String prefix) {
        for (Map.Entry<String, Object> e : src.getValues().entrySet()) {
            String name = e.getKey();
            if (ignored.contains(prefix + name) || !dst.containsProperty(name)) {
                continue;
            }
            if (e.getValue() instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = dst.getDynamicObjectCollection(name);
                for (DynamicObject row : (DynamicObjectCollection) e.getValue()) {
                    copy(row, rows.addNew(), ignored, prefix + name + ".");
                }
            } else {
                dst.getValues().put(name, e.getValue());
            }
        }
    }
}
