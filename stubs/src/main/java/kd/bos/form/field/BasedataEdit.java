// Stand-in for the platform's base-data field editor, whose F7 picker listeners can narrow what it offers.
package kd.bos.form.field;

import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends FieldEdit {
    public void addAfterF7SelectListener(kd.bos.form.field.events.AfterF7SelectListener listener) {
        listen("afterF7Select", listener);
    }

    /** Opens the field's picker as a click on it would; reported as {@code click}. */
    public void click() {
        record("click", "");
    }

    /** The filter the field's picker always applies; reported as {@code qfilter=<filter>}. */
    public void setQFilter(kd.bos.orm.query.QFilter filter) {
        record("qfilter", filter);
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listen("beforeF7Select", listener);
    }
}
