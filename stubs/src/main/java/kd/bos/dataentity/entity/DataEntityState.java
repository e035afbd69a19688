// Stand-in for the platform's data entity state: whether the object was read from the store, and
// which properties were set since (a save of a stored object writes only those).
package kd.bos.dataentity.entity;

import java.util.HashSet;
import java.util.Set;

public class DataEntityState {

    private boolean fromDatabase;
    private final Set<String> dirtyProperties = new HashSet<>();

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
        dirtyProperties.clear();
    }

    public Set<String> getDirtyProperties() {
        return dirtyProperties;
    }
}
