// Stand-in for the platform's change tracking of a data entity.
package kd.bos.dataentity.entity;

import java.util.LinkedHashSet;
import java.util.Set;

public class DataEntityState {
    final Set<String> changed = new LinkedHashSet<>();
    private boolean fromDatabase;
    private boolean dirty;
    private final Set<Integer> bizChangedOrdinals = new LinkedHashSet<>();
    private boolean pushChanged;

    public Set<String> getChangedNames() {
        return changed;
    }

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
        changed.clear();
    }

    /** Marks the entity as changed (true) or not, for the save that follows. */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setPushChanged(boolean pushChanged) {
        this.pushChanged = pushChanged;
    }

    /** Marks the property with this ordinal as changed by the user (true) or not. */
    public void setBizChanged(int ordinal, boolean changed) {
        if (changed) {
            bizChangedOrdinals.add(ordinal);
        } else {
            bizChangedOrdinals.remove(ordinal);
        }
    }

    public void setBizChanged(boolean changed) {
        if (!changed) {
            this.changed.clear();
        }
    }
}
