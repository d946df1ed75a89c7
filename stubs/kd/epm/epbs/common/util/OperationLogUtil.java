// Replacement for the base module's operation log: each entry is stored as a row of epbs_operationlog.
package kd.epm.epbs.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.epbs.common.bean.IOperationTypeInfo;

public final class OperationLogUtil {
    public static final String LOG_ENTITY = "epbs_operationlog";

    private OperationLogUtil() {
    }

    public static void writeLog(String appNum, Object entity, IOperationTypeInfo operation, String message) {
        writeLog(appNum, entity, operation, message, null);
    }

    /** The entity is given by its number or its type. */
    public static void writeLog(String appNum, Object entity, IOperationTypeInfo operation, String message, Long modelId) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject(LOG_ENTITY);
        log.set("appnum", appNum);
        log.set("entity", entity instanceof IDataEntityType ? ((IDataEntityType) entity).getName() : String.valueOf(entity));
        log.set("operation", operation.getNumber());
        log.set("opname", operation.getNameString());
        log.set("message", message);
        log.set("model", modelId);
        MemoryStore.get().save(log);
    }
}
