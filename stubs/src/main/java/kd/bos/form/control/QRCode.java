// Stand-in for the platform's QR code control: records the URL and value it encodes.
package kd.bos.form.control;

public class QRCode extends Control {
    public void setUrl(String url) {
        record("url", url);
    }

    public void setValue(String value) {
        record("value", value);
    }
}
