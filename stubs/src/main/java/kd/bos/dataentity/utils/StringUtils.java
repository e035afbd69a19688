// Stand-in for the platform's StringUtils.
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(Object value) {
        return !isBlank(value);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static String substringBeforeLast(String text, String separator) {
        if (text == null || separator == null || separator.isEmpty()) {
            return text;
        }
        int index = text.lastIndexOf(separator);
        return index < 0 ? text : text.substring(0, index);
    }
}
