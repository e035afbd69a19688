// Stand-in for the platform's MainEntityType: an entity or form read from src/main/resources/metadata.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends DynamicObjectType {

    private final LocaleString displayName;
    private final JsonNode meta;

    public MainEntityType(String name, String alias, String displayName, JsonNode meta) {
        super(name, alias);
        this.displayName = new LocaleString(displayName);
        this.meta = meta;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    /** The metadata file, merged with the one it inherits. */
    public JsonNode getMeta() {
        return meta;
    }

    /** The operation of the key in the metadata, or a missing node when there is none. */
    public JsonNode getOperation(String key) {
        for (JsonNode op : meta.path("operations")) {
            if (key.equals(op.path("key").asText())) {
                return op;
            }
        }
        return MissingNode.getInstance();
    }

    public String getDBRouteKey() {
        return "sys";
    }

    /** The fields of the entity and of its entries, by name. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (DynamicProperty property : getProperties()) {
            if (property instanceof EntryProp) {
                for (DynamicProperty p : ((EntryProp) property).getDynamicCollectionItemPropertyType().getProperties()) {
                    fields.putIfAbsent(p.getName(), p);
                }
            } else {
                fields.put(property.getName(), property);
            }
        }
        return fields;
    }
}
