/*
 * Immutable pair holding a property's value before and after a change; either value may be null.
 */
package kd.bos.org.opplugin.model;

/**
 * 组织属性变更数据：变更前的值与变更后的值。
 */
public class OrgChangeData {

    private final Object oldValue;
    private final Object newValue;

    public OrgChangeData(Object oldValue, Object newValue) {
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
