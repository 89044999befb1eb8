// Stand-in for the platform's change tracking of a data entity.
package kd.bos.dataentity.entity;

import java.util.LinkedHashSet;
import java.util.Set;

public class DataEntityState {
    final Set<String> changed = new LinkedHashSet<>();
    private boolean fromDatabase;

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

    public void setBizChanged(boolean changed) {
        if (!changed) {
            this.changed.clear();
        }
    }
}
