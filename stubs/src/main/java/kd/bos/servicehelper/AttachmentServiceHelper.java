// Stand-in for the platform's attachment service: attachments are bos_attachment records of the store,
// tied to a form, a record's primary key and an attachment panel key.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class AttachmentServiceHelper {
    public static List<Map<String, Object>> getAttachments(String formId, Object pk, String attachKey) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (DynamicObject a : Store.query("bos_attachment", new QFilter("formid", "=", formId),
                new QFilter("interid", "=", pk), new QFilter("attachkey", "=", attachKey))) {
            Map<String, Object> attachment = new LinkedHashMap<>();
            attachment.put("uid", a.getPkValue());
            attachment.put("name", a.getString("name"));
            attachment.put("url", a.getString("url"));
            out.add(attachment);
        }
        return out;
    }

    /** The attachments of several records, by primary key (as text); records without attachments are left out. */
    public static Map<String, List<Map<String, Object>>> getAttachments(String formId, Object[] pks, String attachKey,
            boolean includeTemporary) {
        Map<String, List<Map<String, Object>>> out = new LinkedHashMap<>();
        for (Object pk : pks) {
            List<Map<String, Object>> attachments = getAttachments(formId, pk, attachKey);
            if (!attachments.isEmpty()) {
                out.put(String.valueOf(pk), attachments);
            }
        }
        return out;
    }
}
