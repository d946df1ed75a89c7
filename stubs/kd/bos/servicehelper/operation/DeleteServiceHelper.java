// Stand-in for the host platform's delete service: removes rows from the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.RowPaths;

public final class DeleteServiceHelper {
    private DeleteServiceHelper() {
    }

    /** Deletes the rows that meet the filters; gives how many. */
    public static int delete(String entityName, QFilter[] filters) {
        int n = 0;
        for (DynamicObject row : RowPaths.filter(entityName, filters)) {
            n += MemoryStore.get().delete(entityName, row.getPkValue()) ? 1 : 0;
        }
        return n;
    }
}
