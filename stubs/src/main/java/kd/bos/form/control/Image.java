// Stand-in for the platform's image control: keeps and records its URL.
package kd.bos.form.control;

public class Image extends Control {
    private String url;

    public void setUrl(String url) {
        this.url = url;
        record("url", url);
    }
}
