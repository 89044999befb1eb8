// Stand-in for the platform's base-data field editor, whose F7 picker listeners can narrow what it offers.
package kd.bos.form.field;

import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends FieldEdit {
    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listen("beforeF7Select", listener);
    }
}
