// Stand-in for the platform's before-F7 event: the field, the row and the filters the picker will apply.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent extends EventObject {
    private final IDataEntityProperty property;
    private final int row;
    private final List<QFilter> customQFilters = new ArrayList<>();
    private boolean cancel;
    private final kd.bos.list.ListShowParameter formShowParameter = new kd.bos.list.ListShowParameter();

    public BeforeF7SelectEvent(Object source, IDataEntityProperty property, int row) {
        super(source);
        this.property = property;
        this.row = row;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public int getRow() {
        return row;
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }

    /** The show parameter of the picker's list; its list filter narrows what the picker offers. */
    public kd.bos.form.FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
