// Stand-in for the platform's multi-select combo field editor: its property (items from the form's schema) and the items it offers.
package kd.bos.form.field;

import kd.bos.entity.property.MulComboProp;

public class MulComboEdit extends ComboEdit {
    public MulComboProp getProperty() {
        return new MulComboProp(view.getEntityId(), key);
    }
}
