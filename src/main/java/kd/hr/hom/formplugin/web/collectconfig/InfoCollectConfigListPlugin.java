/*
 * Shows only the grid when the list is opened with custom param "open_type" set to "list": the
 * filter and toolbar areas are hidden, and multi-select and row checkboxes are turned off.
 */
package kd.hr.hom.formplugin.web.collectconfig;

import java.util.EventObject;

import kd.bos.list.ListGridView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;

public final class InfoCollectConfigListPlugin extends AbstractListPlugin {

    private static final String OPEN_TYPE = "open_type";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        String openType = (String) this.getView().getFormShowParameter().getCustomParam(OPEN_TYPE);
        if ("list".equals(openType)) {
            onlyShowTable();
        }
    }

    private void onlyShowTable() {
        ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        // A lookup (selection) opening keeps its filter, toolbar and checkboxes.
        if (listShowParameter.isLookUp()) {
            return;
        }
        getView().setVisible(false, new String[] {"filtercontainerap", "toolbarap"});
        final ListGridView listGridView = (ListGridView) getControl("gridview");
        // Without a "gridview" control, the panels stay hidden but the selection settings are left
        // unchanged.
        if (listGridView == null) {
            return;
        }
        listShowParameter.setMultiSelect(false);
        listGridView.setShowSelCheckbox(false);
    }
}
