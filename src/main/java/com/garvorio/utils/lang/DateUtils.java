/*
 * Date helpers built on commons-lang3. They give the current time as a Timestamp, format dates
 * with a pattern, offset dates from now, and parse several common date layouts.
 */
package com.garvorio.utils.lang;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类，继承 commons-lang3 的 DateUtils
 */
public class DateUtils extends org.apache.commons.lang3.time.DateUtils {

    /**
     * 可解析的日期格式
     */
    private static final String[] PARSE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss.SSS",
            "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd"};

    public static Timestamp getNowTime() {
        return new Timestamp(System.currentTimeMillis());
    }

    public static Timestamp getNowTimePlusHours(int hours) {
        // Negative hours move into the past; the offset is added to the current date, and the
        // result is converted to a Timestamp.
        return new Timestamp(addHours(new Date(), hours).getTime());
    }

    public static Timestamp getNowTimePlusSeconds(int seconds) {
        return new Timestamp(addSeconds(new Date(), seconds).getTime());
    }

    /**
     * 当前日期，格式：yyyy-MM-dd
     */
    public static String getDate() {
        return getDate("yyyy-MM-dd");
    }

    public static String getDate(String pattern) {
        return formatDate(new Date(), pattern);
    }

    /**
     * 当前时间，格式：yyyy-MM-dd HH:mm:ss
     */
    public static String getDateTime() {
        return getDateTime("yyyy-MM-dd HH:mm:ss");
    }

    public static String getDateTime(String pattern) {
        return formatDate(new Date(), pattern);
    }

    public static String formatDate(Date date, String pattern) {
        // SimpleDateFormat is not thread-safe, so a fresh instance per call avoids sharing one; an
        // invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 当前时间加上天数
     */
    public static Date dayAddNum(int days) {
        return addDays(new Date(), days);
    }

    /**
     * 解析日期，日期对象原样返回，无法解析时返回null
     */
    public static Date parseDate(Object value) {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value == null) {
            return null;
        }
        try {
            // Strict parsing tries PARSE_PATTERNS in order, and a pattern matches only if it
            // consumes the whole string. A date-only string therefore matches only the yyyy-MM-dd
            // pattern, and out-of-range fields such as month 13 are rejected, giving null. Using
            // toString lets any object, such as a StringBuilder, be parsed.
            return parseDateStrictly(value.toString().trim(), PARSE_PATTERNS);
        } catch (ParseException e) {
            return null;
        }
    }
}
