/*
 * Converts between date strings and epoch timestamps in the device's default time zone, each call
 * building a fresh SimpleDateFormat for its pattern.
 */
package com.spark.health.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期与时间戳 (getTimeUnix/getTimeUnixs 为毫秒, getTimeUnixsNo/getTimeDateNo 为秒)
 */
public class DateUtil {

    /**
     * 毫秒转 "yyyy-MM-dd HH:mm:ss" (与服务器 add_time 格式相同)
     */
    public static String getDate(long millis) {
        return format("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /**
     * "y-M-d H:m" 转毫秒时间戳
     */
    public static long getTimeUnix(String time) throws ParseException {
        // Numeric fields also parse with fewer digits, which is why the input is described as
        // y-M-d H:m; text that does not match throws ParseException.
        return format("yyyy-MM-dd HH:mm").parse(time).getTime();
    }

    /**
     * "y-M-d H:m:s" 转毫秒时间戳
     */
    public static long getTimeUnixs(String time) throws ParseException {
        return format("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
    }

    /**
     * "y-M-d" 转秒时间戳
     */
    public static long getTimeUnixsNo(String date) throws ParseException {
        // The date parses to midnight, so dividing by 1000 loses nothing; the result is in
        // seconds, unlike getTimeUnix.
        return format("yyyy-MM-dd").parse(date).getTime() / 1000;
    }

    /**
     * 秒时间戳转 "yyyy-MM-dd"
     */
    public static String getTimeDateNo(String seconds) {
        return format("yyyy-MM-dd").format(new Date(Long.parseLong(seconds) * 1000));
    }

    /**
     * 毫秒时间戳转 "yyyy-MM-dd HH:mm:ss"
     */
    public static String getTimesDate(String millis) {
        return getDate(Long.parseLong(millis));
    }

    /**
     * A new formatter per call means none is shared between threads, since SimpleDateFormat is not
     * thread-safe.
     */
    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA);
    }
}
