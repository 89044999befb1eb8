// Stand-in for the platform's attachment download listener (nothing downloads here, so no hooks are called).
package kd.bos.form.control.events;

public interface AttachmentDownloadListener {
}
