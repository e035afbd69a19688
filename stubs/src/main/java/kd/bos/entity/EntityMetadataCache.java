// Stand-in for the platform's EntityMetadataCache: builds entity types from the JSON files in
// metadata/ on the class path. A file may name another in "inherit": it takes that one's table,
// fields and entries, and adds or replaces its own.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;

public class EntityMetadataCache {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String number) {
        return TYPES.computeIfAbsent(number, EntityMetadataCache::build);
    }

    /** The numbers of all metadata files. */
    public static List<String> getNumbers() {
        URL url = EntityMetadataCache.class.getClassLoader().getResource("metadata");
        List<String> numbers = new ArrayList<>();
        try (Stream<Path> files = Files.list(Paths.get(url.toURI()))) {
            files.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".json")).sorted()
                    .forEach(n -> numbers.add(n.substring(0, n.length() - 5)));
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return numbers;
    }

    /** The metadata file, merged with the one it inherits. */
    public static ObjectNode readMeta(String number) {
        ObjectNode meta;
        try (InputStream in = EntityMetadataCache.class.getClassLoader()
                .getResourceAsStream("metadata/" + number + ".json")) {
            if (in == null) {
                throw new IllegalArgumentException("No metadata for " + number);
            }
            meta = (ObjectNode) MAPPER.readTree(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (!meta.has("inherit")) {
            return meta;
        }
        ObjectNode merged = readMeta(meta.get("inherit").asText());
        for (Iterator<Map.Entry<String, JsonNode>> it = meta.fields(); it.hasNext();) {
            Map.Entry<String, JsonNode> e = it.next();
            JsonNode base = merged.get(e.getKey());
            if (base instanceof ArrayNode && e.getValue() instanceof ArrayNode) {
                merged.set(e.getKey(), mergeByKey((ArrayNode) base, (ArrayNode) e.getValue()));
            } else {
                merged.set(e.getKey(), e.getValue());
            }
        }
        return merged;
    }

    private static ArrayNode mergeByKey(ArrayNode base, ArrayNode own) {
        ArrayNode result = base.deepCopy();
        for (JsonNode item : own) {
            String key = item.has("name") ? "name" : "key";
            boolean replaced = false;
            for (int i = 0; i < result.size(); i++) {
                if (item.path(key).equals(result.get(i).path(key)) && item.has(key)) {
                    result.set(i, item);
                    replaced = true;
                }
            }
            if (!replaced) {
                result.add(item);
            }
        }
        return result;
    }

    private static MainEntityType build(String number) {
        JsonNode meta = readMeta(number);
        String table = meta.path("table").asText(null);
        String name = meta.path("name").asText(number);
        MainEntityType type = "basedata".equals(meta.path("kind").asText())
                ? new BasedataEntityType(number, table, name, meta)
                : new MainEntityType(number, table, name, meta);
        type.addProperty(new DynamicProperty("id", "fid", meta.path("pk").asText("long"), "ID"));
        addFields(type, meta.path("fields"));
        for (JsonNode entry : meta.path("entries")) {
            DynamicObjectType itemType = new DynamicObjectType(entry.get("name").asText(), entry.path("table").asText(null));
            itemType.setParentColumn(entry.path("parent").asText(null));
            itemType.addProperty(new DynamicProperty("id", "fid", "long", "ID"));
            addFields(itemType, entry.path("fields"));
            type.addProperty(new EntryProp(entry.get("name").asText(), entry.path("label").asText(null), itemType));
        }
        return type;
    }

    private static void addFields(DynamicObjectType type, JsonNode fields) {
        for (JsonNode field : fields) {
            String name = field.get("name").asText();
            String column = field.path("column").asText("f" + name);
            String label = field.path("label").asText(null);
            String kind = field.path("type").asText("text");
            DynamicProperty property;
            switch (kind) {
                case "basedata":
                    property = new BasedataProp(name, column, label, field.get("ref").asText());
                    break;
                case "org":
                    property = new OrgProp(name, column, label, field.path("ref").asText("bos_org"));
                    break;
                case "mulbasedata":
                    property = new MulBasedataProp(name, column, label);
                    break;
                case "combo":
                    ComboProp combo = new ComboProp(name, column, label);
                    field.path("items").fields().forEachRemaining(e -> combo.getItems().put(e.getKey(), e.getValue().asText()));
                    property = combo;
                    break;
                default:
                    property = new DynamicProperty(name, column, kind, label);
            }
            if (field.has("default")) {
                property.setDefValue(field.get("default").asText());
            }
            type.addProperty(property);
        }
    }
}
