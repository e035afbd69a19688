// Stand-in for the platform's DynamicObjectType: the properties of an entity, an entry or a query row.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObjectType {

    private final String name;
    private final String alias;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();
    /** For an entry: the column of its table that holds the owner's id. */
    private String parentColumn;

    public DynamicObjectType(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    /** The table. */
    public String getAlias() {
        return alias;
    }

    public String getParentColumn() {
        return parentColumn;
    }

    public void setParentColumn(String parentColumn) {
        this.parentColumn = parentColumn;
    }

    public void addProperty(DynamicProperty property) {
        properties.put(property.getName(), property);
    }

    /** By name; else by column, in any case, as the stores' SQL names them. */
    public DynamicProperty getProperty(String name) {
        DynamicProperty property = properties.get(name);
        if (property == null) {
            for (DynamicProperty p : properties.values()) {
                if (name.equalsIgnoreCase(p.getAlias()) && !"entry".equals(p.getType())) {
                    return p;
                }
            }
        }
        return property;
    }

    public Collection<DynamicProperty> getProperties() {
        return properties.values();
    }

    public DynamicProperty getPrimaryKey() {
        return properties.get("id");
    }
}
