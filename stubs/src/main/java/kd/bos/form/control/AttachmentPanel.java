// Stand-in for the platform's attachment panel: the attachments it shows (those stored for the form's record, then the ones uploaded
// to it) and its upload listeners; a save of the form's record stores the uploads as bos_attachment records, deletes the removed ones.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.form.control.events.UploadListener;
import kd.bos.servicehelper.AttachmentServiceHelper;

public class AttachmentPanel extends Control {
    private final List<Map<String, Object>> attachments = new ArrayList<>();
    private boolean loaded;
    /** The ids of the stored attachments removed from the panel, deleted when the form's record is saved. */
    private final List<Object> removed = new ArrayList<>();

    public void addUploadListener(UploadListener listener) {
        listen("upload", listener);
    }

    public List<Map<String, Object>> getAttachmentData() {
        load();
        return attachments;
    }

    /** On first use, the attachments stored for the record the form shows (a bill opened with a key); the panel is tied to that record. */
    private void load() {
        if (loaded || view == null) {
            return;
        }
        loaded = true;
        DynamicObject record = view.getModel().getDataEntity();
        Store.showsAttachments(record, this);
        if (record.getDataEntityState().getFromDatabase() && record.getPkValue() != null) {
            attachments.addAll(AttachmentServiceHelper.getAttachments(view.getFormShowParameter().getFormId(), record.getPkValue(), key));
        }
    }

    /** What the client does when a file lands in the panel: one attachment entry per URL. */
    public void addUploaded(Object[] urls) {
        load();
        for (Object url : urls) {
            Map<String, Object> attachment = new LinkedHashMap<>();
            if (url instanceof Map) {
                attachment.put("uid", "rc-upload-" + (attachments.size() + 1));
                ((Map<?, ?>) url).forEach((k, v) -> attachment.put(String.valueOf(k), v));
                attachments.add(attachment);
                continue;
            }
            String path = String.valueOf(url);
            attachment.put("uid", "rc-upload-" + (attachments.size() + 1));
            attachment.put("name", path.substring(path.lastIndexOf('/') + 1));
            attachment.put("url", path);
            attachments.add(attachment);
        }
    }

    /** Shows these attachments in the panel; reported as {@code attachments=[names]}. */
    public void bindData(List<Map<String, Object>> data) {
        loaded = true;
        attachments.clear();
        attachments.addAll(data);
        List<Object> names = new ArrayList<>();
        data.forEach(a -> names.add(a.get("name")));
        record("attachments", names);
    }

    public void removeAttachment(int index) {
        load();
        Object uid = attachments.remove(index).get("uid");
        if (!String.valueOf(uid).startsWith("rc-upload-")) {
            removed.add(uid);
        }
    }

    /** After the form's record is saved: each upload becomes an attachment record of it, which the panel then shows; the removed ones are deleted. */
    public void saved(DynamicObject record) {
        removed.forEach(uid -> Store.delete("bos_attachment", uid));
        removed.clear();
        for (Map<String, Object> attachment : attachments) {
            if (String.valueOf(attachment.get("uid")).startsWith("rc-upload-")) {
                DynamicObject stored = new DynamicObject(new DynamicObjectType("bos_attachment"));
                stored.set("formid", view.getFormShowParameter().getFormId());
                stored.set("interid", record.getPkValue());
                stored.set("attachkey", key);
                stored.set("name", attachment.get("name"));
                stored.set("url", attachment.get("url"));
                attachment.put("uid", Store.save(stored).getPkValue());
            }
        }
    }
}
