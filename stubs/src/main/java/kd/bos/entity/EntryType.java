// Stand-in for the platform's entry type: the type of an entry's rows, with the fields its schema lists.
package kd.bos.entity;

import com.alibaba.fastjson.JSONObject;

public class EntryType extends EntityType {
    public EntryType(String name, JSONObject schema) {
        super(name, schema);
    }
}
