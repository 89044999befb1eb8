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

    /** Sets the field's caption text; reported as {@code text=...}. */
    public void setText(String text) {
        record("text", text);
    }

    /** The property of the form's data entity this field edits. */
    public kd.bos.dataentity.metadata.IDataEntityProperty getProperty() {
        return view.getModel().getProperty(key);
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
