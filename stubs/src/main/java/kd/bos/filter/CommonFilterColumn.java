// Stand-in for the platform's common (quick) filter column: a filter field and the combo items it offers, recorded for the report.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import host.Report;
import kd.bos.form.field.ComboItem;

public class CommonFilterColumn extends FilterColumn {
    private List<ComboItem> comboItems = new ArrayList<>();

    public CommonFilterColumn(String fieldName) {
        super(fieldName);
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
        Report.line("filter " + getFieldName() + " items " + Report.show(comboItems));
    }
}
