// Stand-in for the platform's RichTextEditor control: keeps and records its text.
package kd.bos.form.control;

public class RichTextEditor extends Control {
    private String text;

    public void setText(String text) {
        this.text = text;
        record("text", text);
    }

    public String getText() {
        return text;
    }
}
