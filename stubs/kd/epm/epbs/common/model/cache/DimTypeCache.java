// Replacement for the base module's dimension type cache: the stored dimension types (epbs_dimtype) by id and by app and kind.
package kd.epm.epbs.common.model.cache;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.epm.epbs.common.enums.model.DimTypeEnum;
import kd.epm.epbs.common.model.bean.DimTypeBean;

public class DimTypeCache {
    public static final String DIMTYPE_ENTITY = "epbs_dimtype";
    private final Map<Long, DimTypeBean> byId = new LinkedHashMap<>();

    public DimTypeCache() {
        for (DynamicObject row : MemoryStore.get().rows(DIMTYPE_ENTITY)) {
            DimTypeBean bean = new DimTypeBean(row);
            byId.put(bean.getId(), bean);
        }
    }

    public DimTypeBean getDimTypeById(Long id) {
        return byId.get(id);
    }

    /** The type of this kind that the app declares (apps compared without case), or null. */
    public DimTypeBean getDimType(String srcApp, DimTypeEnum type) {
        for (DimTypeBean bean : byId.values()) {
            if (type.getValue().equals(bean.getType()) && srcApp != null && srcApp.equalsIgnoreCase(bean.getSrcApp())) {
                return bean;
            }
        }
        return null;
    }
}
