// Stand-in for the platform's multi-select combo property: its items are the ones the entity's schema (host.Schema) lists
// under "combos" for the field, as [{"value", "name"}, ...].
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Schema;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ValueMapItem;

public class MulComboProp extends FieldProp {
    private final List<ValueMapItem> comboItems = new ArrayList<>();

    public MulComboProp(String entity, String name) {
        super(name, null);
        JSONObject combos = Schema.of(entity).getJSONObject("combos");
        JSONArray items = combos == null ? null : combos.getJSONArray(name);
        for (int i = 0; items != null && i < items.size(); i++) {
            comboItems.add(new ValueMapItem(items.getJSONObject(i).getString("value"),
                    new LocaleString(items.getJSONObject(i).getString("name"))));
        }
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }
}
