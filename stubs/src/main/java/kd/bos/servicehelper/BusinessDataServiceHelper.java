// Stand-in for the platform's BusinessDataServiceHelper: loads whole objects of an entity from the
// store, keeping those that pass every filter; references load when read. Nothing is cached.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    /** The entities whose cached objects were dropped, in order; loadFromCache keeps none, so that is all a removal does. */
    private static final List<String> REMOVED_CACHES = new ArrayList<>();

    public static void removeCache(String entity) {
        REMOVED_CACHES.add(entity);
    }

    public static List<String> getRemovedCaches() {
        return REMOVED_CACHES;
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }

    public static List<DynamicObject> loadList(String entity, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject obj : ORM.read(EntityMetadataCache.getDataEntityType(entity))) {
            if (passes(obj, filters)) {
                result.add(obj);
            }
        }
        return result;
    }

    /** Filters through an entry hold together on one of its rows, as a left join on the entry table would. */
    static boolean passes(DynamicObject obj, QFilter[] filters) {
        for (DynamicProperty p : obj.getDynamicObjectType().getProperties()) {
            if (p instanceof EntryProp && filters != null
                    && Arrays.stream(filters).anyMatch(f -> f != null && f.walks(p.getName()))) {
                List<DynamicObject> rows = obj.getDynamicObjectCollection(p.getName());
                return rows.isEmpty() ? passes(obj, filters, Map.of())
                        : rows.stream().anyMatch(row -> passes(obj, filters, Map.of(p.getName(), row)));
            }
        }
        return passes(obj, filters, Map.of());
    }

    static boolean passes(DynamicObject obj, QFilter[] filters, Map<String, DynamicObject> bound) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.matches(obj, bound)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The fields argument is ignored in this stub, so every property and every entry row comes
     * back, unlike the platform, which loads only the named properties.
     */
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return loadList(entity, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        List<DynamicObject> list = loadList(entity, new QFilter[] {new QFilter("id", "=", pk)});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * As with load, the fields argument is ignored here and the whole object is returned, where
     * the platform fills only the named properties.
     */
    public static DynamicObject loadSingle(Object pk, String entity, String fields) {
        return loadSingle(pk, entity);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return loadSingle(pk, entity);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity, String fields) {
        return loadSingle(pk, entity);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String fields, QFilter[] filters) {
        return byPk(loadList(entity, filters));
    }

    public static DynamicObject loadSingleFromCache(String entity, String fields, QFilter[] filters) {
        List<DynamicObject> list = loadList(entity, filters);
        return list.isEmpty() ? null : list.get(0);
    }

    /** orderBy: fields of the entity, each optionally followed by desc. */
    public static Map<Object, DynamicObject> loadFromCache(String entity, String fields, QFilter[] filters, String orderBy) {
        List<DynamicObject> list = loadList(entity, filters);
        sort(list, orderBy);
        return byPk(list);
    }

    public static void sort(List<DynamicObject> list, String orderBy) {
        sort(list, orderBy, (obj, path) -> first(obj, path, Map.of()));
    }

    /** orderBy: names, each optionally followed by desc, whose values the function reads. */
    static <T> void sort(List<T> list, String orderBy, BiFunction<T, String, Object> value) {
        if (orderBy == null || orderBy.isBlank()) {
            return;
        }
        Comparator<T> comparator = (a, b) -> 0;
        for (String item : orderBy.split(",")) {
            String[] parts = item.trim().split("\\s+");
            Comparator<T> c = (a, b) -> QFilter.compare(value.apply(a, parts[0]), value.apply(b, parts[0]));
            comparator = comparator.thenComparing(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? c.reversed() : c);
        }
        list.sort(comparator);
    }

    static Object first(DynamicObject obj, String path, Map<String, DynamicObject> bound) {
        List<Object> values = QFilter.values(obj, path, bound);
        return values.isEmpty() ? null : values.get(0);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, QFilter[] filters) {
        return loadFromCache(entity, null, filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, String entity) {
        return loadFromCache(entity, null, new QFilter[] {new QFilter("id", "in", Arrays.asList(pks))});
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, DynamicObjectType type) {
        return loadFromCache(pks, type.getName());
    }

    private static Map<Object, DynamicObject> byPk(List<DynamicObject> objects) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        objects.forEach(obj -> map.put(obj.getPkValue(), obj));
        return map;
    }
}
