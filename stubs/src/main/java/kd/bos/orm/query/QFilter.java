// Stand-in for the platform's QFilter: a condition on a property path, joined with others by and
// and or (which change this filter and return it), applied to loaded objects in Java. A dotted path
// walks references and entries; through an entry it holds when any row matches, unless the row is bound.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

/**
 * Conditions are tested in Java against objects that are already loaded, whereas the platform's
 * QFilter becomes part of the SQL query that the database runs. Texts compare by Java rules, so
 * matching is case-sensitive, and references compare by their ids.
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public static QFilter like(String property, String pattern) {
        return new QFilter(property, "like", pattern);
    }

    /** The property has no value. */
    public static QFilter notExists(String property) {
        return isNull(property);
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, "is null", null);
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {"and", filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {"or", filter});
        return this;
    }

    public String getProperty() {
        return property;
    }

    /** Whether this filter, or one joined to it, reads a path through the entry. */
    public boolean walks(String entry) {
        return property.equals(entry) || property.startsWith(entry + ".")
                || nests.stream().anyMatch(nest -> ((QFilter) nest[1]).walks(entry));
    }

    /** bound: entry name to the one row of it that the paths through that entry read. */
    public boolean matches(DynamicObject obj, Map<String, DynamicObject> bound) {
        boolean result = false;
        for (Object value : values(obj, property, bound)) {
            if (test(value)) {
                result = true;
                break;
            }
        }
        for (Object[] nest : nests) {
            boolean other = ((QFilter) nest[1]).matches(obj, bound);
            result = "and".equals(nest[0]) ? result && other : result || other;
        }
        return result;
    }

    /** The values the path reads: references as ids (0 for none), texts in several languages as the current one. */
    public static List<Object> values(DynamicObject obj, String path, Map<String, DynamicObject> bound) {
        List<Object> values = new ArrayList<>();
        collect(obj, path, bound, values);
        return values;
    }

    private static void collect(DynamicObject obj, String path, Map<String, DynamicObject> bound, List<Object> out) {
        if (obj == null) {
            out.add(null);
            return;
        }
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        DynamicProperty p = obj.getDynamicObjectType().getProperty(head);
        if (p == null) {
            throw new IllegalArgumentException("Property " + head + " is not in " + obj.getDynamicObjectType().getName());
        }
        if (p instanceof EntryProp) {
            DynamicObject row = bound.get(p.getName());
            List<DynamicObject> rows = row != null ? List.of(row) : obj.getDynamicObjectCollection(p.getName());
            if (rows.isEmpty()) {
                out.add(null);
            }
            for (DynamicObject r : rows) {
                collect(r, dot < 0 ? "id" : path.substring(dot + 1), bound, out);
            }
        } else if (dot >= 0) {
            collect(obj.getDynamicObject(head), path.substring(dot + 1), bound, out);
        } else if (p instanceof BasedataProp) {
            out.add(obj.getLong(head));
        } else {
            Object v = obj.get(head);
            out.add(v instanceof LocaleString ? ((LocaleString) v).getLocaleValue() : v);
        }
    }

    private boolean test(Object v) {
        switch (cp) {
            case "=":
                return equal(v, value);
            case "!=":
            case "<>":
                return !equal(v, value);
            case "in":
                return in(v);
            case "not in":
                return !in(v);
            case "like":
                return v != null && Pattern.compile(toRegex(String.valueOf(value)), Pattern.DOTALL)
                        .matcher(v.toString()).matches();
            case "is null":
                return isNull(v);
            case "is not null":
                return !isNull(v);
            case ">":
                return compare(v, value) > 0;
            case ">=":
                return compare(v, value) >= 0;
            case "<":
                return compare(v, value) < 0;
            case "<=":
                return compare(v, value) <= 0;
            default:
                throw new IllegalArgumentException("Unknown compare " + cp);
        }
    }

    private boolean in(Object v) {
        for (Object item : items(value)) {
            if (equal(v, item)) {
                return true;
            }
        }
        return false;
    }

    private static List<Object> items(Object value) {
        List<Object> items = new ArrayList<>();
        if (value instanceof Collection) {
            items.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                items.add(Array.get(value, i));
            }
        } else {
            items.add(value);
        }
        return items;
    }

    private static boolean isNull(Object v) {
        return v == null || v.toString().trim().isEmpty() || Long.valueOf(0L).equals(v);
    }

    public static boolean equal(Object a, Object b) {
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a == null || b == null) {
            return a == b || isNull(a) && isNull(b);
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return DynamicProperty.toBoolean(a).equals(DynamicProperty.toBoolean(b));
        }
        BigDecimal x = number(a, b);
        BigDecimal y = number(b, a);
        if (x != null && y != null) {
            return x.compareTo(y) == 0;
        }
        return a.toString().equals(b.toString());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        BigDecimal x = number(a, b);
        BigDecimal y = number(b, a);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    /** The value as a number; a text only when the other value is a number, as SQL would convert it. */
    private static BigDecimal number(Object v, Object other) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof String && other instanceof Number && ((String) v).matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal((String) v);
        }
        return null;
    }

    private static String toRegex(String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return regex.toString();
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (nests.isEmpty() ? "" : " " + nests.size() + " more");
    }
}
