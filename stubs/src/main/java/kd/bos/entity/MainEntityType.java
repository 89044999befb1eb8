// Stand-in for the platform's main entity type: the entity and its entries, as the schema (host.Schema) gives them.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import host.Schema;

public class MainEntityType extends EntityType {
    public MainEntityType(String name) {
        super(name, Schema.of(name));
    }

    /** The entity itself under its name, and each entry under its key. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        all.put(getName(), this);
        JSONObject entries = Schema.of(getName()).getJSONObject("entries");
        if (entries != null) {
            entries.keySet().forEach(key -> all.put(key, new EntityType(key, entries.getJSONObject(key))));
        }
        return all;
    }
}
