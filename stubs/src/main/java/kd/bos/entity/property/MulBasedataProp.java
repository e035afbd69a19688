// Stand-in for the platform's MulBasedataProp: a field holding several references; its alias is the link table.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulBasedataProp extends DynamicProperty {

    public MulBasedataProp(String name, String alias, String displayName) {
        super(name, alias, "mulbasedata", displayName);
    }
}
