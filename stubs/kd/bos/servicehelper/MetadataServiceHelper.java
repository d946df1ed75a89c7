// Stand-in for the host platform's metadata service: an entity's type as base data, with the fields the metadata declares.
package kd.bos.servicehelper;

import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public final class MetadataServiceHelper {
    private MetadataServiceHelper() {
    }

    public static BasedataEntityType getDataEntityType(String entityName) {
        MainEntityType main = EntityMetadataCache.getDataEntityType(entityName);
        BasedataEntityType type = new BasedataEntityType(entityName);
        main.getProperties().values().forEach(type::registerProperty);
        return type;
    }
}
