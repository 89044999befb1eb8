// Stand-in for the platform's embedded-form control: the parameters its layout gives it ("params": [{"key", "expr"}] in
// metadata/<form>.json) and the name set on it.
package kd.bos.form.control.embedform;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;

public class EmbedForm extends Control {
    public List<EmbedFormShowParamItem> getParamItems() {
        List<EmbedFormShowParamItem> params = new ArrayList<>();
        JSONObject me = Container.layoutItem(view, key);
        JSONArray items = me == null ? null : me.getJSONArray("params");
        for (int i = 0; items != null && i < items.size(); i++) {
            params.add(new EmbedFormShowParamItem(items.getJSONObject(i).getString("key"), items.getJSONObject(i).getString("expr")));
        }
        return params;
    }

    /** Sets the name the form shows for it; reported as {@code name=...}. */
    public void setName(LocaleString name) {
        record("name", name);
    }
}
