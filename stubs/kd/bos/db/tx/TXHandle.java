// Stand-in for the host platform's transaction handle: a step over the in-memory store; closing a step marked for rollback puts the store back as the step found it.
package kd.bos.db.tx;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;

public class TXHandle implements AutoCloseable {
    private final Map<String, Map<Object, DynamicObject>> before = MemoryStore.get().snapshot();
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (rollback) {
            MemoryStore.get().restore(before);
        }
    }
}
