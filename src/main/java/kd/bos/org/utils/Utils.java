package kd.bos.org.utils;

import java.util.Collection;

/**
 * 集合的公共判断。
 */
public class Utils {

    public static boolean isListEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isListNotEmpty(Collection<?> list) {
        return !isListEmpty(list);
    }
}
