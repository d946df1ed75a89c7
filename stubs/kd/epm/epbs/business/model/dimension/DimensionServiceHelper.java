// Replacement for the base module's dimension service: stores a dimension, with its order in the model and its none member.
package kd.epm.epbs.business.model.dimension;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.RowPaths;

import org.apache.commons.lang3.StringUtils;

public final class DimensionServiceHelper {
    private DimensionServiceHelper() {
    }

    /** Saves the dimension; a new one is put last in its model, and its none member number is "<number>None" when not given. */
    public static void saveData(DynamicObject dimension) {
        if (dimension.getLong("dseq") == 0L) {
            int last = RowPaths.filter(dimension.getDataEntityType().getName(),
                    new QFilter("model", "=", dimension.get("model_id")).toArray()).stream().mapToInt(d -> d.getInt("dseq")).max().orElse(0);
            dimension.set("dseq", last + 1);
        }
        if (StringUtils.isEmpty(dimension.getString("nonemembernumber"))) {
            dimension.set("nonemembernumber", dimension.getString("number") + "None");
        }
        MemoryStore.get().save(dimension);
    }
}
