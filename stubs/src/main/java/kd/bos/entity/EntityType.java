// Stand-in for the platform's entity (or entry) type: its fields as the schema lists them, with their default values.
package kd.bos.entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.FieldProp;

public class EntityType extends DynamicObjectType {
    private final JSONObject schema;

    public EntityType(String name, JSONObject schema) {
        super(name);
        this.schema = schema == null ? new JSONObject() : schema;
    }

    /** The field of this name when the schema lists it, else null. */
    public kd.bos.dataentity.metadata.dynamicobject.DynamicProperty getProperty(String field) {
        JSONArray fields = schema.getJSONArray("fields");
        return fields != null && fields.contains(field) ? new kd.bos.dataentity.metadata.dynamicobject.DynamicProperty(field) : null;
    }

    /** The schema's fields; a field listed under "defaults" carries that default value, one under "mustinput" is required. */
    @Override
    public DataEntityPropertyCollection getProperties() {
        DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
        JSONArray fields = schema.getJSONArray("fields");
        JSONObject defaults = schema.getJSONObject("defaults") == null ? new JSONObject() : schema.getJSONObject("defaults");
        for (int i = 0; fields != null && i < fields.size(); i++) {
            FieldProp field = new FieldProp(fields.getString(i), defaults.get(fields.getString(i)));
            // a field the schema lists under "mustinput" is required
            field.setMustInput(schema.getJSONArray("mustinput") != null && schema.getJSONArray("mustinput").contains(fields.getString(i)));
            properties.add(field);
        }
        return properties;
    }
}
