// Stand-in for the platform's ComboProp: a field whose value is one of the listed items.
package kd.bos.entity.property;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class ComboProp extends DynamicProperty {

    /** Item value to item name, in the metadata's order. */
    private final Map<String, String> items = new LinkedHashMap<>();

    public ComboProp(String name, String alias, String displayName) {
        super(name, alias, "combo", displayName);
    }

    public Map<String, String> getItems() {
        return items;
    }

    /** The name of the item of this value. */
    public String getItemByName(String value) {
        return items.get(value);
    }
}
