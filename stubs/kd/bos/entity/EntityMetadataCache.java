// Stand-in for the host platform's entity metadata cache.
package kd.bos.entity;

import kd.bos.host.Metadata;

public final class EntityMetadataCache {
    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entityName) {
        return Metadata.entityType(entityName);
    }
}
