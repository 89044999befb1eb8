// Stand-in for the platform's custom (client-drawn) control: records the data sent to it.
package kd.bos.ext.form.control;

import kd.bos.form.control.Control;

public class CustomControl extends Control {
    public void setData(Object data) {
        record("data", data);
    }
}
