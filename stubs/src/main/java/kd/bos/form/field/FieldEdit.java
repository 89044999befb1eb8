// Stand-in for the platform's field editor control.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    private boolean mustInput;

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
        record("mustInput", mustInput);
    }

    public boolean isMustInput() {
        return mustInput;
    }

    /** Adds a tip to the field; reported as {@code tips=<type>/<trigger>: <text>}. */
    public void addTips(kd.bos.entity.Tips tips) {
        record("tips", tips);
    }

    /** Removes the field's tips; reported as {@code tips=hidden}. */
    public void hideTips() {
        record("tips", "hidden");
    }
}
