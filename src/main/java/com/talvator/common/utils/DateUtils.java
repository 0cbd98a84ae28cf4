/*
 * Formats, parses and shifts dates with SimpleDateFormat and Calendar, mostly in the device's
 * default time zone and locale, and gives Chinese weekday labels. Each call builds its own
 * formatter, so no formatter state is shared between calls or threads. The day and hour shifts use
 * Calendar's lenient field arithmetic, then a format-and-parse pass with yyyyMMddHHmmss that cuts
 * the result to whole seconds. The weekday helpers expect yyyy-MM-dd text, and most other methods
 * take epoch milliseconds or a Date.
 */
package com.talvator.common.utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 常用方法工具类
 */
public class DateUtils {
    // 时间格式
    public static final String FORMAT_DATETIME_COMPACT = "yyyyMMddHHmmss";
    public static final String FORMAT_DATE = "yyyy-MM-dd";
    public static final String FORMAT_CHINESE_DATE = "yyyy年MM月dd日";
    public static final String FORMAT_DATETIME_NO_SEPARATOR = "yyyyMMddHHmmss";
    public static final String FORMAT_DATETIME = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_MONTH_DAY_TIME = "MM-dd HH:mm:ss";
    public static final String FORMAT_DATETIME_MINUTE = "yyyy-MM-dd HH:mm";
    public static final String FORMAT_DATETIME_SECONDS = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_MONTH_DAY_MINUTE = "MM-dd HH:mm";
    public static final String FORMAT_MONTH_CHINESE = "MM月";
    public static final String FORMAT_DAY = "dd";
    public static final String FORMAT_DATETIME_MILLIS = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String FORMAT_TIME_MINUTE = "HH:mm";
    public static final String FORMAT_MONTH_DAY_MINUTE_ALT = "MM-dd HH:mm";
    private static final String FORMAT_DATE_COMPACT = "yyyyMMdd";
    private static final String FORMAT_HOUR = "HH";
    private static final String FORMAT_MINUTE = "mm";
    private static final String FORMAT_SECOND = "ss";

    /**
     * Gives eight digits (year, month and day) with no separators.
     */
    public static String formatDay(Date date) {
        DateFormat df = new SimpleDateFormat(FORMAT_DATE_COMPACT);// 设置日期格式
        return df.format(date);
    }

    public static Date addDaysToTime(long time, int days) throws ParseException {
        DateFormat df = new SimpleDateFormat(FORMAT_DATETIME_COMPACT);// 设置日期格式
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Calendar is lenient here, so an out-of-range day carries over: on a 30-day month, day 30
        // plus 3 is set to 33 and becomes day 3 of the next month, and a negative count goes back.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + days);
        // Formatting and reparsing drops milliseconds, so a time of 10:15:30.750 comes back as
        // 10:15:30.000.
        return df.parse(df.format(calendar.getTime()));
    }

    public static int getDayOfMonth(long time) throws ParseException {
        DateFormat df = new SimpleDateFormat(FORMAT_DATETIME_COMPACT);// 设置日期格式
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Day of the month, 1 to 31, in the default time zone.
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 把 yyyyMMddHHmmss 格式转换为 Date
     */
    public static Date parseCompactDateTime(String dateString) throws ParseException {
        // Text that the pattern can't parse throws ParseException, and the result is read in the
        // default time zone.
        return new SimpleDateFormat(FORMAT_DATETIME_COMPACT).parse(dateString);
    }

    public static int getMonth(long time) throws ParseException {
        DateFormat df = new SimpleDateFormat(FORMAT_DATETIME_COMPACT);// 设置日期格式
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Calendar months count from zero, so January returns 0 and December 11.
        return calendar.get(Calendar.MONTH);
    }

    public static int getYear2(long time) throws ParseException {
        DateFormat df = new SimpleDateFormat(FORMAT_DATETIME_COMPACT);// 设置日期格式
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.YEAR);
    }

    public static String formatHour(Date date) {
        DateFormat df = new SimpleDateFormat(FORMAT_HOUR);// 设置日期格式
        return df.format(date);
    }

    public static String formatMinute(Date date) {
        DateFormat df = new SimpleDateFormat(FORMAT_MINUTE);// 设置日期格式
        return df.format(date);
    }

    public static Date previousDay(Date dateTime) throws ParseException {
        DateFormat df = new SimpleDateFormat(FORMAT_DATETIME_COMPACT);// 设置日期格式
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateTime);
        // As in addDaysToTime, day 1 minus 1 becomes day 0, which the lenient Calendar turns into
        // the last day of the previous month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
        return df.parse(df.format(calendar.getTime()));
    }

    public static Date previousHour(Date dateTime) throws ParseException {
        DateFormat df = new SimpleDateFormat(FORMAT_DATETIME_COMPACT);// 设置日期格式
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateTime);
        // Calendar.HOUR is the 12-hour field, and the lenient Calendar carries its underflow: at
        // 00:30, hour 0 becomes -1 and the result is 23:30 of the day before.
        calendar.set(Calendar.HOUR, calendar.get(Calendar.HOUR) - 1);
        return df.parse(df.format(calendar.getTime()));
    }

    public static String formatSecond(Date date) {
        DateFormat df = new SimpleDateFormat(FORMAT_SECOND);// 设置日期格式
        return df.format(date);
    }

    public static long getTimeDiff(long timeStamp, String endTime, String endTimePattern) throws ParseException {
        DateFormat df = new SimpleDateFormat(endTimePattern);
        // Milliseconds from timeStamp to endTime, read with endTimePattern; the result is negative
        // when endTime is earlier, so an endTime 5,000 ms before timeStamp gives -5000.
        return df.parse(endTime).getTime() - timeStamp;
    }

    public static long currentTimeMillis() {
        return (new Date()).getTime();
    }

    public static String currentTimeMillisString() {
        // Same value as currentTimeMillis, as decimal text.
        return (new Date()).getTime() + "";
    }

    public static long parseDateWithLocale(String date, String partern) throws ParseException {
        // Locale.CHINA fixes how localized text in the pattern, such as month or weekday names, is
        // read, while the time zone stays the default.
        return new SimpleDateFormat(partern, Locale.CHINA).parse(date).getTime();
    }

    /**
     * 获取某天是星期几
     */
    @SuppressLint("SimpleDateFormat")
    public static String getChineseWeekday(String date) {
        DateFormat fm = new SimpleDateFormat(FORMAT_DATE);
        Calendar cal = Calendar.getInstance();
        try {
            // If parsing fails, the Calendar keeps the current time, so the label is today's
            // weekday.
            cal.setTime(fm.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String week = "";
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so 1 gives "周日" and 2 gives "周一".
        int day = cal.get(cal.DAY_OF_WEEK);
        switch (day) {
            case 1:
                week += ("周") + ("日");
                break;
            case 2:
                week += ("周") + ("一");
                break;
            case 3:
                week += ("周") + ("二");
                break;
            case 4:
                week += ("周") + ("三");
                break;
            case 5:
                week += ("周") + ("四");
                break;
            case 6:
                week += ("周") + ("五");
                break;
            case 7:
                week += ("周") + ("六");
                break;
            // DAY_OF_WEEK is always 1 to 7, so this branch only mirrors the Sunday case.
            default:
                week += ("周") + ("日");
                break;
        }
        return week;
    }

    public static int getDayOfWeek(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * 获取周几
     *
     * @param date 标准时间格式
     * @return 一
     */
    @SuppressLint("SimpleDateFormat")
    public static String getShortChineseWeekday(String date) {
        DateFormat fm = new SimpleDateFormat(FORMAT_DATE);
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(fm.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String week = "";
        // Same mapping as getChineseWeekday without the "周" prefix, so 1 gives "日"; on a parse
        // failure it also labels today.
        int day = cal.get(cal.DAY_OF_WEEK);
        switch (day) {
            case 1:
                week += ("") + ("日");
                break;
            case 2:
                week += ("") + ("一");
                break;
            case 3:
                week += ("") + ("二");
                break;
            case 4:
                week += ("") + ("三");
                break;
            case 5:
                week += ("") + ("四");
                break;
            case 6:
                week += ("") + ("五");
                break;
            case 7:
                week += ("") + ("六");
                break;
            default:
                week += ("") + ("日");
                break;
        }
        return week;
    }

    public static String formatTime(long ts, String format) {
        DateFormat df = new SimpleDateFormat(format);// 设置日期格式
        Date date = new Date(ts);
        // format is any SimpleDateFormat pattern; FORMAT_TIME_MINUTE, for example, gives "HH:mm"
        // text.
        return df.format(date);
    }

    /**
     * 聪明的。今年与今年以前的日期分情况显示
     */
    public static String formatTimeSmart(long ts, String formatLong, String formatShort) {
        String result = "";
        Date date = new Date(ts);
        Date now = new Date();
        // Date.getYear counts years from 1900 in the default time zone, and both sides use it, so
        // only equality matters: a timestamp from the current year uses formatShort, and any other
        // year uses formatLong.
        if (date.getYear() == now.getYear()) {
            DateFormat df = new SimpleDateFormat(formatShort);// 设置日期格式
            result = df.format(date);
        } else {
            DateFormat df = new SimpleDateFormat(formatLong);// 设置日期格式
            result = df.format(date);
        }
        return result;
    }
}
