// Stand-in for the platform's HTML control: records its content.
package kd.bos.form.control;

public class Html extends Control {
    public void setConent(String content) {
        record("content", content);
    }
}
