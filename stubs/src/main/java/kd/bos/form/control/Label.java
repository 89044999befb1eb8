// Stand-in for the platform's Label control: keeps and records its text; it can also take uploads.
package kd.bos.form.control;

public class Label extends Control {
    private String text;

    public void setText(String text) {
        this.text = text;
        record("text", text);
    }

    public void addUploadListener(kd.bos.form.control.events.UploadListener listener) {
        listen("upload", listener);
    }

    public String getText() {
        return text;
    }
}
