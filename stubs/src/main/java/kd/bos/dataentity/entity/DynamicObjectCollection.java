// Stand-in for the platform's DynamicObjectCollection: the rows of an entry (each knows its owner), or of a query.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private final DynamicObjectType itemType;
    private DynamicObject owner;

    public DynamicObjectCollection(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    public DynamicObjectCollection(DynamicObjectType itemType, DynamicObject owner) {
        this.itemType = itemType;
        this.owner = owner;
    }

    @Override
    public boolean add(DynamicObject row) {
        if (owner != null) {
            row.parent = owner;
        }
        return super.add(row);
    }

    public DynamicObjectType getDynamicObjectType() {
        return itemType;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(itemType);
        add(row);
        return row;
    }
}
