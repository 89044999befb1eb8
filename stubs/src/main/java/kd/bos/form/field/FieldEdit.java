// Stand-in for the platform's field editor control.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    public void setMustInput(boolean mustInput) {
        record("mustInput", mustInput);
    }
}
