// Stand-in for the platform's Row: one row of a DataSet.
package kd.bos.algo;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class Row {

    private final DynamicObject values;

    public Row(DynamicObject values) {
        this.values = values;
    }

    public Object get(String field) {
        return values.get(field);
    }

    public String getString(String field) {
        return values.getString(field);
    }

    public Long getLong(String field) {
        return DynamicProperty.toLong(values.get(field));
    }

    public Integer getInteger(String field) {
        Long value = getLong(field);
        return value == null ? null : value.intValue();
    }

    public Boolean getBoolean(String field) {
        Object value = values.get(field);
        return value == null ? null : DynamicProperty.toBoolean(value);
    }
}
