/*
 * Static helpers that convert between Date, Calendar, pattern strings and epoch timestamps in
 * seconds or milliseconds. Each formatting or parsing call builds its own SimpleDateFormat, and
 * day boundaries come from zeroFromHour, which clears the time fields of a Calendar in the default
 * time zone. getIntervalDays, date2DayStartstamp and zeroFromHour(long) build on that clearing,
 * isSameDayOfMillis relies on toDay, and getCurrentTimeZone formats through createGmtOffsetString
 * and appendNumber. A failed parse is printed and then returned as an empty string, 0 or null,
 * depending on the method.
 */
package com.ixmera.android.aqlite.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 日期工具类
 */
public class DateUtil {

    /**
     * 24 × 60 × 60 × 1000 milliseconds.
     */
    public static final long MILLIS_IN_DAY = 86400000L;

    /**
     * 一天的总秒数
     */
    public static final int SECONDS_IN_DAY = 60 * 60 * 24;
    public static final int SECONDS_IN_HOUR = 60 * 60;


    /**
     * String.format patterns in which %1$ reuses the first argument for every field, so one Date
     * yields the year, month and day digits run together.
     */
    public static final String YYYYMMDD = "%1$tY%1$tm%1$td";
    public static final String YYYYMMDDHHMMSS = "%1$tY%1$tm%1$td%1$tH%1$tM%1$tS";

    /**
     * SimpleDateFormat patterns intended for date2StrFormat, formatDateStr and str2Date.
     */
    public static final String FORMAT_DATE_01 = "yyyy-MM-dd";
    public static final String FORMAT_DATE_02 = "yyyy/MM/dd";
    public static final String FORMAT_DATE_03 = "yyyyMMdd";
    public static final String FORMAT_DATE_04 = "yyyyMMddHHmmssSSS";
    public static final String FORMAT_DATE_05 = "yyyy年MM月dd日";
    public static final String FORMAT_DATE_06 = "yyyy-MM";
    public static final String FORMAT_DATE_07 = "yyyy/MM";
    public static final String FORMAT_DATE_08 = "MM/dd";
    public static final String FORMAT_DATE_09 = "MM-dd HH:mm:ss";
    public static final String FORMAT_DATE_10 = "yy-MM-dd HH:mm:ss";
    public static final String FORMAT_DATE_11 = "MM-dd HH:mm";
    public static final String FORMAT_DATE_12 = "M/d H:mm";
    public static final String FORMAT_DATE_13 = "MM-dd";
    public static final String FORMAT_DATE_14 = "dd";
    public static final String FORMAT_DATE_15 = "d";
    public static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm";
    public static final String FORMAT_DATE_TIME_02 = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_DATE_TIME_03 = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String FORMAT_DATE_TIME_04 = "yyyy年MM月dd日 HH:mm";
    public static final String FORMAT_HOUR = "HH时";
    public static final String FORMAT_TIME = "HH:mm:ss";

    public static final String FORMAT_SIMPLE_TIME = "HH:mm";


    /**
     * 将日期按照给出的格式转化为字符串
     *
     * @param requestDate 需要转的日期
     * @param pattern     指定的日期格式
     * @return 返回按照指定格式转化后的字符串
     */
    public static String date2StrFormat(Date requestDate, String pattern) {
        // A fresh formatter on each call, since SimpleDateFormat keeps mutable state and is not
        // thread-safe.
        SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.getDefault());
        return df.format(requestDate);
    }

    /**
     * 得到两个相隔的天数
     */
    public static int getIntervalDays(Date fromDate, Date toDate) {
        // Because of abs the argument order does not matter. Rounding absorbs the hour that a
        // daylight-saving change adds to or takes from the range.
        Calendar calstrat = Calendar.getInstance();
        calstrat.setTime(fromDate);
        // After both ends are set to local midnight, the difference is a whole number of days,
        // apart from any daylight-saving hour.
        zeroFromHour(calstrat);
        long from = calstrat.getTimeInMillis();
        // 结束时间
        Calendar calend = Calendar.getInstance();
        calend.setTime(toDate);
        zeroFromHour(calend);
        long to = calend.getTimeInMillis();
        // Example: day 1 00:00 to day 3 00:00 is 172800000 ms, and dividing by 86400000 gives 2; a
        // 23-hour span gives 0.958, which rounds to 1.
        return (int) Math.round(Math.abs(from - to) / (double) MILLIS_IN_DAY);
    }

    /**
     * 返回当前时间的时分s
     *
     * @param secondTimes
     * @return
     */
    public static String getHMFormat(int secondTimes) {
        // The argument is in seconds since the epoch; multiplying by 1000L makes the product a
        // long, so it cannot overflow int. The hour shown follows the default time zone, so 3600
        // gives 01:00 only under UTC.
        Date date = new Date(secondTimes * 1000L);
        return date2StrFormat(date, "HH:mm");
    }


    /**
     * 将分钟转小时分钟 (HH小时mm分钟)
     *
     * @param mins 分钟
     * @return String类型
     */
    public static String mins2MH(int mins, String hLabel, String mLabel) {
        // Example: 135 gives hv 2 and minsv 15, so the result is "2"+hLabel+"15"+mLabel; 60 gives
        // "1"+hLabel; 0 falls through to "0"+mLabel.
        int minsv = mins % 60;
        int hv = mins / 60;
        if (hv == 0 && minsv != 0) {
            return minsv + mLabel;
        }
        if (hv != 0 && minsv != 0) {
            return hv + hLabel + minsv + mLabel;
        }
        if (hv != 0 && minsv == 0) {
            return hv + hLabel;
        }
        return "0" + mLabel;
    }


    /**
     * 随机生成一个流水号
     */
    public static String generateSerialNum() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
        Date date = new Date();
        String dataTime = sdf.format(date);
        // 12 digits of local time to the minute followed by a 36-character random UUID, so
        // uniqueness comes from the UUID.
        return dataTime + UUID.randomUUID().toString();
    }

    /**
     * 将日期字符串从一种格式转换成另一种格式
     *
     * @param dateString      需要转的日期字符串
     * @param oldPattern      原来的格式
     * @param requestPattern 转换后的格式
     * @return 返回按照指定格式转化后的字符串
     */
    public static String formatDateStr(String dateString, String oldPattern,
                                       String requestPattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(oldPattern, Locale.getDefault());
        Date newDate = null;

        try {
            newDate = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            // Input that does not match oldPattern returns an empty string instead of throwing.
            return "";
        }

        // Fields missing from oldPattern keep the parser's defaults when they are written out in
        // requestPattern.
        sdf = new SimpleDateFormat(requestPattern, Locale.getDefault());
        return sdf.format(newDate);
    }

    /**
     * 将yyyy-MM-dd HH:mm:ss的时间转化为10位时间戳
     *
     * @param time  需要转的时间
     * @return 返回10位时间戳
     */
    public static long getTimeByStamp(String time) {
        // Stays null when time is null; Long.parseLong(null) then throws NumberFormatException,
        // which is caught, so null input also returns 0.
        String re_time = null;
        String formatStr = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr, Locale.getDefault());
        if (time != null) {
            try {
                Date d = sdf.parse(time);
                long l = d.getTime();
                // Whole seconds, e.g. 1234567890123 ms becomes 1234567890.
                re_time = String.valueOf(l / 1000);
            } catch (ParseException e) {
                e.printStackTrace();
                return 0;
            }
        }
        try {
            return Long.parseLong(re_time);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 将字符串转化为日期
     *
     * @param strDate 日期字符串
     * @param pattern 字符串的格式
     * @return 日期
     */
    public static Date str2Date(String strDate, String pattern) {
        // Uses the default locale implicitly and returns null on a parse failure, so callers must
        // check the result.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        Date returnDate = null;

        try {
            returnDate = formatter.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return returnDate;
    }

    // 获取指定日期往前偏移若干天后的日期
    public static Date getDateOffset(Date date, int offSetDay) {
        // offSetDay × 24 is computed as int and then widened by 3600L. A positive offset moves
        // back in fixed 24-hour steps, and a negative one moves forward: offSetDay 1 subtracts
        // 86400000 ms.
        Date dateBefore = new Date(date.getTime() - offSetDay * 24 * 3600L * 1000);
        return dateBefore;

    }

    public static Date timeStamp2Date(long timeStamp) {
        // Seconds to milliseconds; date2TimeStamp is the reverse, dropping the millisecond
        // remainder.
        return new Date(timeStamp * 1000);
    }

    public static long date2TimeStamp(Date date) {
        return date.getTime() / 1000;
    }

    public static int date2DayStartstamp(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date.getTime());
        zeroFromHour(c);
        // Epoch seconds of local midnight on the date's day, narrowed to int.
        return (int) (c.getTimeInMillis() / 1000);
    }

    public static Date getDateByTime(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        // Calendar.MONTH is zero-based, so month 1 maps to January.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        // Clears the time fields, but fields not set here keep the current time's values only
        // until they are overwritten; the returned Date is local midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return new Date(calendar.getTimeInMillis());
    }

    /**
     * 判断两个时间戳是否处于同一自然天
     */
    public static boolean isSameDayOfMillis(final long ms1, final long ms2) {
        // A gap of a full day or more can never be the same day, so the check skips the time-zone
        // lookup. Otherwise both stamps become local day numbers, e.g. 23:00 and 01:00 the next
        // day differ by 2 hours but give different day numbers.
        final long interval = ms1 - ms2;
        return interval < DateUtil.MILLIS_IN_DAY
                && interval > -1L * DateUtil.MILLIS_IN_DAY
                && toDay(ms1) == toDay(ms2);
    }

    /**
     * 按默认时区将毫秒时间戳换算为自然天序号
     */
    private static long toDay(long ms1) {
        final TimeZone timeZone = TimeZone.getDefault();
        // Adding the zone offset in force at that instant, including daylight saving, turns UTC
        // milliseconds into local wall-clock milliseconds, so dividing by a day counts local days.
        ms1 += timeZone.getOffset(ms1);
        return ms1 / DateUtil.MILLIS_IN_DAY;
    }

    /**
     * 取给定时间当天零点
     */
    public static Calendar zeroFromHour(long time) {
        Calendar cal = Calendar.getInstance();
        // Accepts either seconds or milliseconds; see completMilliseconds.
        cal.setTimeInMillis(completMilliseconds(time));
        zeroFromHour(cal);
        return cal;
    }

    public static void zeroFromHour(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    private static long completMilliseconds(long time) {
        // A 10-digit value is taken as seconds, e.g. 1700000000 becomes 1700000000000. Values of
        // any other length pass through unchanged as milliseconds.
        if (Long.toString(time).length() == 10) {
            return time * 1000;
        }
        return time;
    }

    /**
     * 获取当前的时区偏移 例如 GMT+08:00
     *
     * @return string 时区
     */
    public static String getCurrentTimeZone() {
        // getRawOffset excludes daylight saving, so during summer time the string shows the
        // standard offset.
        return DateUtil.createGmtOffsetString(true, true, TimeZone.getDefault().getRawOffset());
    }

    /**
     * 将时区偏移格式化 例如 GMT+08:00
     *
     * @return string 时区
     */
    public static String createGmtOffsetString(boolean includeGmt,
                                               boolean includeMinuteSeparator, int offsetMillis) {
        // Example: -12600000 ms gives -210 minutes, then sign '-' and 210, so 3 hours and 30
        // minutes, formatted as "GMT-03:30".
        int offsetMinutes = offsetMillis / 60000;
        char sign = '+';
        if (offsetMinutes < 0) {
            sign = '-';
            offsetMinutes = -offsetMinutes;
        }
        // Capacity 9 fits the longest form, "GMT+hh:mm".
        StringBuilder builder = new StringBuilder(9);
        if (includeGmt) {
            builder.append("GMT");
        }
        builder.append(sign);
        appendNumber(builder, 2, offsetMinutes / 60);
        if (includeMinuteSeparator) {
            builder.append(':');
        }
        appendNumber(builder, 2, offsetMinutes % 60);
        return builder.toString();
    }

    private static void appendNumber(StringBuilder builder, int count, int value) {
        String string = Integer.toString(value);
        // Left-pads with zeros up to count digits without truncating, so 5 becomes "05" and 123
        // stays "123".
        for (int i = 0; i < count - string.length(); i++) {
            builder.append('0');
        }
        builder.append(string);
    }
}
