/*
 * Offers null-tolerant emptiness checks for collections and date arithmetic on the default
 * Calendar; getDate first truncates the current time to 00:00:00.000 and then delegates the offset
 * to addDay.
 */
package kd.bos.org.utils;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

/**
 * 集合的公共判断，日期的计算。
 */
public class Utils {

    /**
     * A null collection counts as empty, so isListNotEmpty(null) returns false.
     */
    public static boolean isListEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isListNotEmpty(Collection<?> list) {
        return !isListEmpty(list);
    }

    /** 今天零时加上若干天。 */
    public static Date getDate(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // For example, getDate(-1) yields yesterday at midnight, and getDate(0) yields today at
        // midnight; adding DAY_OF_MONTH rolls across month and year ends.
        return addDay(calendar.getTime(), dayOffset);
    }

    /** 日期加上若干天（可为负数）。 */
    public static Date addDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }
}
