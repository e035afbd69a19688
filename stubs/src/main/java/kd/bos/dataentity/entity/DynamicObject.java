// Stand-in for the platform's DynamicObject: the values of one object of a DynamicObjectType. A
// reference set to an id reads back as the referenced object, loaded from the store when first read.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();
    private final DataEntityState state = new DataEntityState();
    /** For an entry row: the object it belongs to. */
    DynamicObject parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (DynamicProperty property : type.getProperties()) {
            Object defValue = property.getDefValue() != null ? property.getDefValue()
                    : "boolean".equals(property.getType()) ? Boolean.FALSE
                    : "long".equals(property.getType()) || "int".equals(property.getType()) ? 0 : null;
            values.put(property.getName(), property.convert(defValue));
        }
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    public DynamicObject getParent() {
        return parent;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null;
    }

    private DynamicProperty property(String name) {
        DynamicProperty property = type.getProperty(name);
        if (property == null) {
            throw new IllegalArgumentException("Property " + name + " is not in " + type.getName());
        }
        return property;
    }

    public void set(String name, Object value) {
        DynamicProperty property = property(name);
        values.put(property.getName(), property.convert(value));
        state.getDirtyProperties().add(property.getName());
    }

    public Object get(String name) {
        DynamicProperty property = property(name);
        Object value = values.get(property.getName());
        if (property instanceof BasedataProp && value != null && !(value instanceof DynamicObject)) {
            value = BusinessDataServiceHelper.loadSingle(value, ((BasedataProp) property).getBaseEntityId());
            values.put(property.getName(), value);
        } else if (value == null && property instanceof EntryProp) {
            value = new DynamicObjectCollection(((EntryProp) property).getDynamicCollectionItemPropertyType(), this);
            values.put(property.getName(), value);
        } else if (value == null && "multilang".equals(property.getType())) {
            value = new LocaleString();
            values.put(property.getName(), value);
        }
        return value;
    }

    /** The value as set, without loading a reference: an id, an object or null. */
    public Object getRaw(String name) {
        return values.get(property(name).getName());
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = getRaw(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        Long l = DynamicProperty.toLong(value);
        return l == null ? 0L : l;
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value != null && DynamicProperty.toBoolean(value);
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public LocaleString getLocaleString(String name) {
        return (LocaleString) get(name);
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
