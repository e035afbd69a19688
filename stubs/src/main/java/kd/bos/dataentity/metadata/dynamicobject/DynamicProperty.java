// Stand-in for the platform's DynamicProperty: a property read from the metadata files, with its
// column and type (text, long, int, boolean, date, decimal, multilang, basedata, combo, entry).
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.property.IFieldHandle;

public class DynamicProperty implements IFieldHandle {

    private final String name;
    private final String alias;
    private final String type;
    private final LocaleString displayName;
    private Object defValue;

    public DynamicProperty(String name, String alias, String type, String displayName) {
        this.name = name;
        this.alias = alias;
        this.type = type;
        this.displayName = new LocaleString(displayName == null ? name : displayName);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    public String getType() {
        return type;
    }

    public Object getDefValue() {
        return defValue;
    }

    public void setDefValue(Object defValue) {
        this.defValue = defValue;
    }

    /** The value as this property holds it: ids for references, LocaleString for texts in several languages, false for an unset boolean. */
    @SuppressWarnings("unchecked")
    public Object convert(Object value) {
        if (value == null) {
            return "boolean".equals(type) ? Boolean.FALSE : null;
        }
        switch (type) {
            case "long":
                return value instanceof DynamicObject ? toLong(((DynamicObject) value).getPkValue()) : toLong(value);
            case "int":
                Long l = toLong(value);
                return l == null ? null : l.intValue();
            case "boolean":
                return toBoolean(value);
            case "decimal":
                return value instanceof BigDecimal ? value : new BigDecimal(value.toString());
            case "date":
                if (value instanceof Date) {
                    return new Date(((Date) value).getTime());
                }
                String date = value.toString().trim();
                return new Date(java.sql.Timestamp.valueOf(date.length() == 10 ? date + " 00:00:00" : date).getTime());
            case "multilang":
                if (value instanceof LocaleString) {
                    return value;
                }
                if (value instanceof Map) {
                    LocaleString ls = new LocaleString();
                    ls.putAll((Map<String, String>) value);
                    return ls;
                }
                String text = value.toString();
                if (text.startsWith("{")) {
                    return convert(SerializationUtils.fromJsonString(text, Map.class));
                }
                return new LocaleString(text);
            case "text":
            case "combo":
                return value.toString();
            default:
                return value;
        }
    }

    public static Long toLong(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : Long.valueOf(text);
    }

    public static Boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        String text = value.toString().trim();
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    @Override
    public String toString() {
        return name;
    }
}
