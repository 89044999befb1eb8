// Stand-in for the platform's after-F7 event: the field editor as source and the rows picked.
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class AfterF7SelectEvent extends EventObject {
    private final ListSelectedRowCollection rows;

    public AfterF7SelectEvent(Object source, ListSelectedRowCollection rows) {
        super(source);
        this.rows = rows;
    }

    public ListSelectedRowCollection getListSelectedRowCollection() {
        return rows;
    }
}
