// The host program's stand-in: makes the store (a table for each entity and entry of the metadata
// files, and the platform's own bos_entitymeta rows), sets who calls, and loads data files of the
// form { "entity": [ {row}, ... ] }, where an entry is an array of rows.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.base.cache.BaseOrgCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.yzj.service.YzjDirectory;

public class Host {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** A new, empty store; the caller is user 1 of org 0. */
    public static void start() {
        DB.update("DROP ALL OBJECTS");
        YzjDirectory.clear();
        BusinessDataServiceHelper.getRemovedCaches().clear();
        PermissionServiceHelper.clearGrants();
        BaseOrgCache.clearRootOrg();
        ORM.createTables();
        RequestContext context = new RequestContext();
        context.setCurrUserId(1L);
        RequestContext.set(context);
        List<DynamicObject> metas = new ArrayList<>();
        for (String number : EntityMetadataCache.getNumbers()) {
            DynamicObject meta = BusinessDataServiceHelper.newDynamicObject("bos_entitymeta");
            meta.set("id", metaId(number));
            meta.set("number", number);
            StringBuilder inheritPath = new StringBuilder();
            for (JsonNode parent = EntityMetadataCache.readMeta(number).get("inherit"); parent != null;
                    parent = EntityMetadataCache.readMeta(parent.asText()).get("inherit")) {
                inheritPath.append(inheritPath.length() == 0 ? "" : ",").append(metaId(parent.asText()));
            }
            meta.set("inheritpath", inheritPath.toString());
            metas.add(meta);
        }
        SaveServiceHelper.save(metas.toArray(new DynamicObject[0]));
    }

    /** The id of an entity's metadata in bos_entitymeta. */
    public static String metaId(String number) {
        return String.format("%08X", number.hashCode());
    }

    /** Loads a data file from the class path. */
    public static void load(String resource) {
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream(resource)) {
            loadJson(MAPPER.readTree(in));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void loadJson(String json) {
        try {
            loadJson(MAPPER.readTree(json));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void loadJson(JsonNode data) {
        for (Iterator<Map.Entry<String, JsonNode>> it = data.fields(); it.hasNext();) {
            Map.Entry<String, JsonNode> entity = it.next();
            List<DynamicObject> objects = new ArrayList<>();
            for (JsonNode row : entity.getValue()) {
                DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity.getKey());
                fill(obj, row);
                objects.add(obj);
            }
            SaveServiceHelper.save(objects.toArray(new DynamicObject[0]));
        }
    }

    private static void fill(DynamicObject obj, JsonNode row) {
        for (Iterator<Map.Entry<String, JsonNode>> it = row.fields(); it.hasNext();) {
            Map.Entry<String, JsonNode> field = it.next();
            DynamicProperty property = obj.getDynamicObjectType().getProperty(field.getKey());
            if (property instanceof EntryProp) {
                for (JsonNode entryRow : field.getValue()) {
                    fill(obj.getDynamicObjectCollection(field.getKey()).addNew(), entryRow);
                }
            } else {
                obj.set(field.getKey(), MAPPER.convertValue(field.getValue(), Object.class));
            }
        }
    }
}
