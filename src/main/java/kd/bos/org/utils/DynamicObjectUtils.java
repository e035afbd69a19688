/*
 * Copies property values between data objects that may be of different types, matching properties
 * by name.
 */
package kd.bos.org.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;

/**
 * 数据对象的公共方法。
 */
public class DynamicObjectUtils {

    /**
     * 把源对象中与目标对象同名的属性值复制到目标对象，主键和分录不复制。
     */
    public static void copy(DynamicObject src, DynamicObject target) {
        for (DynamicProperty property : src.getDynamicObjectType().getProperties()) {
            String name = property.getName();
            // Skips the primary key, entry collections on either side and properties the target
            // lacks, so only plain fields with shared names are copied.
            if ("id".equals(name) || property instanceof EntryProp || !target.containsProperty(name)
                    || target.getDynamicObjectType().getProperty(name) instanceof EntryProp) {
                continue;
            }
            target.set(name, src.getRaw(name));
        }
    }
}
