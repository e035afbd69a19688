// Stand-in for the platform's ORM: ids, and the mapping of entities and entries to the tables of
// the store (an entity's table holds fid and a column a field; an entry's table also holds the
// owner's id in its parent column).
package kd.bos.orm;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;

public class ORM {

    private static final AtomicLong SEQUENCE = new AtomicLong(1_000_000_000L);

    public static ORM create() {
        return new ORM();
    }

    /**
     * The entity argument is ignored here: every entity draws from one counter that starts again
     * above 1,000,000,000 each time the process starts, whereas the platform's generated ids do
     * not restart with the process.
     */
    public long genLongId(String entity) {
        return SEQUENCE.incrementAndGet();
    }

    public long[] genLongIds(String entity, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = genLongId(entity);
        }
        return ids;
    }

    /** Makes the tables of every metadata file; two entities naming one table share it. */
    public static void createTables() {
        Map<String, Map<String, String>> tables = new LinkedHashMap<>();
        for (String number : EntityMetadataCache.getNumbers()) {
            MainEntityType type = EntityMetadataCache.getDataEntityType(number);
            if (type.getAlias() == null) {
                continue;
            }
            addColumns(tables, type);
            for (DynamicProperty p : type.getProperties()) {
                if (p instanceof EntryProp) {
                    DynamicObjectType item = ((EntryProp) p).getDynamicCollectionItemPropertyType();
                    addColumns(tables, item);
                    tables.get(item.getAlias()).putIfAbsent(item.getParentColumn(), "BIGINT");
                }
            }
        }
        tables.forEach((table, columns) -> {
            DB.update("CREATE TABLE IF NOT EXISTS " + table + " (fid " + columns.get("fid") + " PRIMARY KEY)");
            columns.forEach((column, sqlType) ->
                    DB.update("ALTER TABLE " + table + " ADD COLUMN IF NOT EXISTS " + column + " " + sqlType));
        });
    }

    private static void addColumns(Map<String, Map<String, String>> tables, DynamicObjectType type) {
        Map<String, String> columns = tables.computeIfAbsent(type.getAlias(), t -> new LinkedHashMap<>());
        for (DynamicProperty p : columns(type)) {
            columns.putIfAbsent(p.getAlias().toLowerCase(), sqlType(p.getType()));
        }
    }

    private static String sqlType(String type) {
        switch (type) {
            case "long":
            case "basedata":
                return "BIGINT";
            case "int":
                return "INT";
            case "boolean":
                return "BOOLEAN";
            case "date":
                return "TIMESTAMP";
            case "decimal":
                return "DECIMAL(23,10)";
            default:
                return "VARCHAR(4000)";
        }
    }

    /** The properties that have a column of the type's own table. */
    private static List<DynamicProperty> columns(DynamicObjectType type) {
        List<DynamicProperty> columns = new ArrayList<>();
        for (DynamicProperty p : type.getProperties()) {
            if (!(p instanceof EntryProp) && !(p instanceof MulBasedataProp)) {
                columns.add(p);
            }
        }
        return columns;
    }

    /** Every object of the entity, with its entries. */
    public static List<DynamicObject> read(MainEntityType type) {
        List<DynamicObject> objects = new ArrayList<>();
        Map<Object, DynamicObject> byId = new LinkedHashMap<>();
        for (Map<String, Object> row : DB.rows("SELECT * FROM " + type.getAlias() + " ORDER BY fid")) {
            DynamicObject obj = fromRow(type, row);
            objects.add(obj);
            byId.put(obj.getPkValue(), obj);
        }
        for (DynamicProperty p : type.getProperties()) {
            if (!(p instanceof EntryProp)) {
                continue;
            }
            DynamicObjectType item = ((EntryProp) p).getDynamicCollectionItemPropertyType();
            for (Map<String, Object> row : DB.rows("SELECT * FROM " + item.getAlias() + " ORDER BY fid")) {
                DynamicObject owner = byId.get(row.get(item.getParentColumn().toUpperCase()));
                if (owner != null) {
                    owner.getDynamicObjectCollection(p.getName()).add(fromRow(item, row));
                }
            }
        }
        return objects;
    }

    private static DynamicObject fromRow(DynamicObjectType type, Map<String, Object> row) {
        DynamicObject obj = new DynamicObject(type);
        for (DynamicProperty p : columns(type)) {
            obj.set(p.getName(), row.get(p.getAlias().toUpperCase()));
        }
        obj.getDataEntityState().setFromDatabase(true);
        return obj;
    }

    /** Inserts a new object (it gets an id) whole; of a stored one updates what was set since it was read, and its texts in several languages. Entry rows go the same way, and rows no longer in an entry are deleted. */
    public static void write(DynamicObject obj) {
        DynamicObjectType type = obj.getDynamicObjectType();
        writeRow(type, obj, null, null);
        for (DynamicProperty p : type.getProperties()) {
            if (!(p instanceof EntryProp)) {
                continue;
            }
            DynamicObjectType item = ((EntryProp) p).getDynamicCollectionItemPropertyType();
            DynamicObjectCollection rows = obj.getDynamicObjectCollection(p.getName());
            StringJoiner marks = new StringJoiner(",", "(", ")").setEmptyValue("(0)");
            List<Object> ids = new ArrayList<>(List.of(obj.getPkValue()));
            for (DynamicObject row : rows) {
                writeRow(item, row, item.getParentColumn(), obj.getPkValue());
                marks.add("?");
                ids.add(row.getPkValue());
            }
            DB.update("DELETE FROM " + item.getAlias() + " WHERE " + item.getParentColumn() + " = ? AND fid NOT IN " + marks,
                    ids.toArray());
        }
    }

    private static void writeRow(DynamicObjectType type, DynamicObject obj, String parentColumn, Object parentId) {
        Object pk = obj.getPkValue();
        if (pk == null || Long.valueOf(0L).equals(pk)) {
            obj.set("id", create().genLongId(type.getName()));
        }
        boolean stored = obj.getDataEntityState().getFromDatabase();
        StringJoiner names = new StringJoiner(",");
        StringJoiner sets = new StringJoiner(",");
        StringJoiner marks = new StringJoiner(",");
        List<Object> values = new ArrayList<>();
        // A column two properties share is written once; an entry row's parent column holds its owner.
        Set<String> written = new HashSet<>();
        if (parentColumn != null) {
            written.add(parentColumn.toLowerCase());
        }
        for (DynamicProperty p : columns(type)) {
            // A text in several languages may be changed in place (LocaleString.put), so it is always written.
            if ((!stored || obj.getDataEntityState().getDirtyProperties().contains(p.getName()) || "multilang".equals(p.getType()))
                    && written.add(p.getAlias().toLowerCase())) {
                names.add(p.getAlias());
                sets.add(p.getAlias() + " = ?");
                marks.add("?");
                values.add(toColumn(p, obj.getRaw(p.getName())));
            }
        }
        if (stored) {
            if (!values.isEmpty()) {
                values.add(obj.getPkValue());
                DB.update("UPDATE " + type.getAlias() + " SET " + sets + " WHERE fid = ?", values.toArray());
            }
        } else {
            if (parentColumn != null) {
                names.add(parentColumn);
                marks.add("?");
                values.add(parentId);
            }
            DB.update("MERGE INTO " + type.getAlias() + " (" + names + ") KEY(fid) VALUES (" + marks + ")",
                    values.toArray());
        }
        obj.getDataEntityState().setFromDatabase(true);
    }

    private static Object toColumn(DynamicProperty p, Object value) {
        if (p instanceof BasedataProp) {
            return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value == null ? 0L : value;
        }
        if (value instanceof LocaleString) {
            return SerializationUtils.toJsonString(value);
        }
        if (value instanceof Date) {
            return new Timestamp(((Date) value).getTime());
        }
        return value;
    }

    public static void delete(MainEntityType type, Collection<Object> ids) {
        if (ids.isEmpty()) {
            return;
        }
        StringJoiner marks = new StringJoiner(",", "(", ")");
        ids.forEach(id -> marks.add("?"));
        DB.update("DELETE FROM " + type.getAlias() + " WHERE fid IN " + marks, ids.toArray());
        for (DynamicProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                DynamicObjectType item = ((EntryProp) p).getDynamicCollectionItemPropertyType();
                DB.update("DELETE FROM " + item.getAlias() + " WHERE " + item.getParentColumn() + " IN " + marks,
                        ids.toArray());
            }
        }
    }
}
