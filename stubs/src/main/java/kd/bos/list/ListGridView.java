// Stand-in for the platform's list grid control: records whether the row checkboxes show.
package kd.bos.list;

import kd.bos.form.control.Control;

public class ListGridView extends Control {
    public void setShowSelCheckbox(boolean show) {
        record("showselcheckbox", show);
    }
}
