// Stand-in for the platform's combo field editor: records the items it offers.
package kd.bos.form.field;

import java.util.List;

public class ComboEdit extends FieldEdit {
    public void setComboItems(List<ComboItem> items) {
        record("items", items);
    }
}
