// Stand-in for the platform's attachment panel: the attachments uploaded to it and its upload listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.UploadListener;

public class AttachmentPanel extends Control {
    private final List<Map<String, Object>> attachments = new ArrayList<>();

    public void addUploadListener(UploadListener listener) {
        listen("upload", listener);
    }

    public List<Map<String, Object>> getAttachmentData() {
        return attachments;
    }

    /** What the client does when a file lands in the panel: one attachment entry per URL. */
    public void addUploaded(Object[] urls) {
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
        attachments.clear();
        attachments.addAll(data);
        List<Object> names = new ArrayList<>();
        data.forEach(a -> names.add(a.get("name")));
        record("attachments", names);
    }

    public void removeAttachment(int index) {
        attachments.remove(index);
    }
}
