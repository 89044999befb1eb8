// Stand-in for the platform's metadata cache: an entity's type, read from the schema the main code ships (host.Schema).
package kd.bos.entity;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entityName) {
        return new MainEntityType(entityName);
    }
}
