// Stand-in for the platform's BasedataProp: a field that references an object of another entity by id.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {

    private final String baseEntityId;

    public BasedataProp(String name, String alias, String displayName, String baseEntityId) {
        super(name, alias, "basedata", displayName);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    /** An object stays as it is; an id of 0 or blank means no reference. */
    @Override
    public Object convert(Object value) {
        if (value instanceof DynamicObject || value == null) {
            return value;
        }
        Long id = toLong(value);
        return id == null || id == 0L ? null : id;
    }
}
