// Stand-in for the platform's event before entry rows are deleted: the entry (as a property) and the row indexes.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class BeforeDeleteRowEventArgs {
    private final IDataEntityProperty entryProp;
    private final int[] rowIndexs;

    public BeforeDeleteRowEventArgs(IDataEntityProperty entryProp, int[] rowIndexs) {
        this.entryProp = entryProp;
        this.rowIndexs = rowIndexs;
    }

    public IDataEntityProperty getEntryProp() {
        return entryProp;
    }

    public int[] getRowIndexs() {
        return rowIndexs;
    }
}
