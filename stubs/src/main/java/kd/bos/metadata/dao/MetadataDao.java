// Stand-in for the platform's metadata store: a form's layout is the classpath resource metadata/<form number>.json,
// {"items": [{"key", "type" (FlexPanelAp, EmbedFormAp, ...), "name", "items": [...]}]}; the metadata id is the form number.
package kd.bos.metadata.dao;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.embedform.EmbedFormAp;

public class MetadataDao {
    /** The metadata id of the form with this number: the number itself when its layout is there, else null. */
    public static String getIdByNumber(String number, MetaCategory category) {
        return MetadataDao.class.getClassLoader().getResource(path(number)) == null ? null : number;
    }

    /** The number of the form or entity with this metadata id: the id itself (ids are numbers here). */
    public static String getNumberById(String id) {
        return id;
    }

    /** The form's layout, read from its resource; null when there is none. */
    public static Object readRuntimeMeta(String id, MetaCategory category) {
        if (id == null) {
            return null;
        }
        try (InputStream in = MetadataDao.class.getClassLoader().getResourceAsStream(path(id))) {
            if (in == null) {
                return null;
            }
            String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            FormMetadata meta = new FormMetadata();
            add(meta, null, JSON.parseObject(json).getJSONArray("items"));
            return meta;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + path(id), e);
        }
    }

    private static String path(String number) {
        return "metadata/" + number + ".json";
    }

    private static void add(FormMetadata meta, FlexPanelAp parent, JSONArray items) {
        for (int i = 0; items != null && i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            ControlAp<?> ap = "FlexPanelAp".equals(item.getString("type")) ? new FlexPanelAp()
                    : "EmbedFormAp".equals(item.getString("type")) ? new EmbedFormAp()
                    : "TabAp".equals(item.getString("type")) ? new kd.bos.metadata.form.container.TabAp()
                    : "TabPageAp".equals(item.getString("type")) ? new kd.bos.metadata.form.container.TabPageAp()
                    : "AttachmentPanelAp".equals(item.getString("type")) ? new kd.bos.metadata.form.control.AttachmentPanelAp()
                    : new ControlAp<Object>();
            ap.setKey(item.getString("key"));
            ap.setId(item.getString("key"));
            if (item.getString("name") != null) {
                ap.setName(new LocaleString(item.getString("name")));
            }
            if (ap instanceof kd.bos.metadata.form.control.AttachmentPanelAp) {
                // the entity (entry) whose records the attachments belong to ("entityId"), when not the form's own
                ((kd.bos.metadata.form.control.AttachmentPanelAp) ap).setEntityId(item.getString("entityId"));
            }
            if (ap instanceof EmbedFormAp) {
                JSONArray params = item.getJSONArray("params");
                for (int j = 0; params != null && j < params.size(); j++) {
                    ((EmbedFormAp) ap).getShowParam().getParamItems().add(new kd.bos.form.control.embedform.EmbedFormShowParamItem(
                            params.getJSONObject(j).getString("key"), params.getJSONObject(j).getString("expr")));
                }
                // the bill the embedded form shows and how it joins the host record ("ref": {formNumber, entityNumber, leftJoinField, rightJoinField})
                JSONObject ref = item.getJSONObject("ref");
                if (ref != null) {
                    ((EmbedFormAp) ap).getShowParam().setRef(ref.getString("formNumber"), ref.getString("entityNumber"),
                            ref.getString("leftJoinField"), ref.getString("rightJoinField"));
                }
            }
            meta.getItems().add(ap);
            if (parent != null) {
                parent.getItems().add(ap);
            }
            if (ap instanceof FlexPanelAp) {
                add(meta, (FlexPanelAp) ap, item.getJSONArray("items"));
            } else if (ap instanceof kd.bos.metadata.form.container.TabAp || ap instanceof kd.bos.metadata.form.container.TabPageAp) {
                // a tab's pages and a page's controls: their own items, and items of the form's metadata too
                java.util.List<ControlAp<?>> children = ap instanceof kd.bos.metadata.form.container.TabAp
                        ? ((kd.bos.metadata.form.container.TabAp) ap).getItems() : ((kd.bos.metadata.form.container.TabPageAp) ap).getItems();
                FlexPanelAp holder = new FlexPanelAp();
                add(meta, holder, item.getJSONArray("items"));
                children.addAll(holder.getItems());
            }
        }
    }
}
