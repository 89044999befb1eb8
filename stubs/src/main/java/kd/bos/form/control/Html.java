// Stand-in for the platform's HTML control: keeps and records its content.
package kd.bos.form.control;

public class Html extends Control {
    private String content;

    public void setConent(String content) {
        this.content = content;
        record("content", content);
    }
}
