// Stand-in for the platform's QueryServiceHelper: flat rows of an entity. Each selection is a
// property path with an optional alias ("org.number number"); references come out as ids, texts in
// several languages in the current language. Selecting a field of an entry gives a row per entry row.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    /**
     * Every object of the entity is read in full and the filters are tested in memory, whereas the
     * platform's QueryServiceHelper passes the selection and filters to a database query.
     */
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        DynamicObjectType rowType = new DynamicObjectType(entity, null);
        List<String[]> selections = new ArrayList<>();
        String entry = null;
        for (String field : fields.split(",")) {
            String[] parts = field.trim().split("\\s+");
            String path = parts[0];
            String alias = parts.length > 1 ? parts[parts.length - 1] : path;
            selections.add(new String[] {path, alias});
            DynamicProperty leaf = leaf(type, path);
            String leafType = leaf instanceof BasedataProp || leaf instanceof EntryProp ? "long"
                    : "multilang".equals(leaf.getType()) ? "text" : leaf.getType();
            rowType.addProperty(new DynamicProperty(alias, alias, leafType, alias));
            DynamicProperty head = type.getProperty(path.split("\\.")[0]);
            if (head instanceof EntryProp) {
                entry = head.getName();
            }
        }
        List<Object[]> found = new ArrayList<>();
        for (DynamicObject obj : ORM.read(type)) {
            List<DynamicObject> entryRows = entry == null ? null : obj.getDynamicObjectCollection(entry);
            for (DynamicObject entryRow : entryRows == null || entryRows.isEmpty()
                    ? Collections.<DynamicObject>singletonList(null) : entryRows) {
                Map<String, DynamicObject> bound = new HashMap<>();
                if (entryRow != null) {
                    bound.put(entry, entryRow);
                }
                if (!(entryRow == null ? BusinessDataServiceHelper.passes(obj, filters) : BusinessDataServiceHelper.passes(obj, filters, bound))) {
                    continue;
                }
                DynamicObject row = new DynamicObject(rowType);
                for (String[] s : selections) {
                    List<Object> values = QFilter.values(obj, s[0], bound);
                    row.set(s[1], values.isEmpty() ? null : values.get(0));
                }
                found.add(new Object[] {row, obj, bound});
            }
        }
        // Ordered by the selected columns, or by paths of the entity that are not selected.
        BusinessDataServiceHelper.<Object[]>sort(found, orderBy, (f, name) -> rowType.getProperty(name) != null
                ? ((DynamicObject) f[0]).get(name) : BusinessDataServiceHelper.first((DynamicObject) f[1], name, bound(f)));
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
        found.forEach(f -> rows.add((DynamicObject) f[0]));
        return rows;
    }


    private static DynamicProperty leaf(DynamicObjectType type, String path) {
        String[] names = path.split("\\.");
        DynamicProperty p = null;
        for (int i = 0; i < names.length; i++) {
            p = type.getProperty(names[i]);
            if (p == null) {
                throw new IllegalArgumentException("Property " + path + " is not in " + type.getName());
            }
            if (p instanceof BasedataProp && i < names.length - 1) {
                type = EntityMetadataCache.getDataEntityType(((BasedataProp) p).getBaseEntityId());
            } else if (p instanceof EntryProp) {
                type = ((EntryProp) p).getDynamicCollectionItemPropertyType();
                p = type.getPrimaryKey();
            }
        }
        return p;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, DynamicObject> bound(Object[] found) {
        return (Map<String, DynamicObject>) found[2];
    }

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        return query(entity, fields, filters, null);
    }

    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, fields, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !BusinessDataServiceHelper.loadList(entity, filters).isEmpty();
    }

    /**
     * The algoKey is ignored here, and query builds the whole result in memory before the DataSet
     * wraps it, whereas the platform's QueryServiceHelper reads the rows from the database through
     * its algo engine.
     */
    public static DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters, String orderBy) {
        List<Row> rows = new ArrayList<>();
        query(entity, fields, filters, orderBy).forEach(obj -> rows.add(new Row(obj)));
        return new DataSet(rows);
    }
}
