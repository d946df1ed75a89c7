// Replacement for the base module's model cache: a stored model by id.
package kd.epm.epbs.common.cache.model;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.epm.epbs.common.bean.ModelBean;

public final class ModelCacheHelper {
    public static final String MODEL_ENTITY = "epbs_model";

    private ModelCacheHelper() {
    }

    /** The model of this id, or null when none is stored. */
    public static ModelBean getModel(Long modelId) {
        DynamicObject row = MemoryStore.get().find(MODEL_ENTITY, modelId);
        return row == null ? null : new ModelBean(row);
    }
}
