// Stand-in for the platform's list plug-in base: the list hooks, all empty by default.
package kd.bos.list.plugin;

import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractListPlugin extends AbstractFormPlugin {
    /** The rows selected in the list this plug-in serves. */
    public kd.bos.entity.datamodel.ListSelectedRowCollection getSelectedRows() {
        return ((kd.bos.list.IListView) getView()).getSelectedRows();
    }

    /** The primary key of the list's focused row. */
    public Object getFocusRowPkId() {
        return ((kd.bos.list.IListView) getView()).getFocusRowPkId();
    }

    public void setFilter(SetFilterEvent e) {
    }

    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
    }

    public void filterContainerInit(FilterContainerInitArgs args) {
    }

    public void filterContainerBeforeF7Select(kd.bos.form.field.events.BeforeFilterF7SelectEvent args) {
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
    }

    public void packageData(kd.bos.entity.datamodel.events.PackageDataEvent e) {
    }
}
