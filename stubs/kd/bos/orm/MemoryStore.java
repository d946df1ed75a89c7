// Stand-in for the host platform's database: rows of each entity kept in memory, keyed by pk.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.id.ID;

public final class MemoryStore {
    private static final MemoryStore INSTANCE = new MemoryStore();
    private final Map<String, Map<Object, DynamicObject>> tables = new LinkedHashMap<>();

    private MemoryStore() {
    }

    public static MemoryStore get() {
        return INSTANCE;
    }

    /** Empties every table. */
    public synchronized void clear() {
        tables.clear();
    }

    /** A copy of every table (rows copied too), for a transaction to go back to. */
    public synchronized Map<String, Map<Object, DynamicObject>> snapshot() {
        Map<String, Map<Object, DynamicObject>> copy = new LinkedHashMap<>();
        tables.forEach((entity, rows) -> {
            Map<Object, DynamicObject> table = new LinkedHashMap<>();
            rows.forEach((pk, row) -> table.put(pk, row.copy()));
            copy.put(entity, table);
        });
        return copy;
    }

    /** Every table back as the snapshot holds it. */
    public synchronized void restore(Map<String, Map<Object, DynamicObject>> snapshot) {
        tables.clear();
        tables.putAll(snapshot);
    }

    private Map<Object, DynamicObject> table(String entity) {
        return tables.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    /** Stores a copy of the row (and of its entry rows); rows with no pk get one. */
    public synchronized DynamicObject save(DynamicObject row) {
        assignIds(row);
        table(row.getDataEntityType().getName()).put(normalize(row.getPkValue()), row.copy());
        return row;
    }

    private static void assignIds(DynamicObject row) {
        Object pk = row.getPkValue();
        if (pk == null || (pk instanceof Number && ((Number) pk).longValue() == 0L) || "".equals(pk) || "0".equals(pk)) {
            row.setPkValue(ID.genLongId());
        }
        for (Object v : row.getValues().values()) {
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject entryRow : (DynamicObjectCollection) v) {
                    assignIds(entryRow);
                }
                ((DynamicObjectCollection) v).renumber();
            }
        }
    }

    public synchronized boolean delete(String entity, Object pk) {
        return table(entity).remove(normalize(pk)) != null;
    }

    /** The stored row itself (not a copy), or null. */
    public synchronized DynamicObject find(String entity, Object pk) {
        return pk == null ? null : table(entity).get(normalize(pk));
    }

    /** The stored rows themselves, in the order they were first saved. */
    public synchronized List<DynamicObject> rows(String entity) {
        return new ArrayList<>(table(entity).values());
    }

    /** Ids are kept as Long where they are numbers, so 5, 5L and "5" find the same row. */
    public static Object normalize(Object pk) {
        Object id = DynamicObject.toId(pk);
        return id instanceof Number ? (Object) ((Number) id).longValue() : id;
    }
}
