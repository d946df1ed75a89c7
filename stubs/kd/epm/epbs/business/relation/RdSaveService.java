// Replacement for the base module's relation data save service: inserts, updates and deletes rows of one relation model in the store.
package kd.epm.epbs.business.relation;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.epbs.business.relation.model.RdRow;
import kd.epm.epbs.business.relation.model.RdSaveComInfo;

public class RdSaveService {

    /**
     * Deletes the delete rows; updates the given fields of rows with an id; inserts the others with
     * every insert column (absent ones empty) and sets their new pk id on the row.
     */
    public void saveDataMult(RdSaveComInfo info) {
        for (RdRow row : info.getRdRows()) {
            if (row.isDelete()) {
                MemoryStore.get().delete(IRdQueryService.DATA_ENTITY, row.getPkId());
                continue;
            }
            DynamicObject stored = row.getPkId() == null ? null
                    : BusinessDataServiceHelper.loadSingle(row.getPkId(), IRdQueryService.DATA_ENTITY);
            if (stored == null) {
                stored = BusinessDataServiceHelper.newDynamicObject(IRdQueryService.DATA_ENTITY);
                stored.set("model", info.getModelId());
                stored.set("bizmodel", info.getBizModelId());
                for (String col : info.getInsertColumns()) {
                    stored.set(col, null);
                }
            }
            for (Map.Entry<String, Object> e : row.getValues().entrySet()) {
                if (!IRdQueryService.ID_FIELD.equals(e.getKey())) {
                    stored.set(e.getKey(), e.getValue());
                }
            }
            SaveServiceHelper.save(new DynamicObject[]{stored});
            row.setPkId((Long) stored.getPkValue());
        }
    }
}
