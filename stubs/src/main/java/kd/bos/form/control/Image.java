// Stand-in for the platform's image control: records its URL.
package kd.bos.form.control;

public class Image extends Control {
    public void setUrl(String url) {
        record("url", url);
    }
}
