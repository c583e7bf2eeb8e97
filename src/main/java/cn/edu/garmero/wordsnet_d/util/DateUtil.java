package cn.edu.garmero.wordsnet_d.util;

import android.text.format.DateUtils;
import android.util.Pair;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 该类属于日期时间的操作类
 */

public class DateUtil {
    /**
     * These formatters are shared by all methods. Their zone is fixed when the class loads, so
     * call resetTimeZone() after the device zone changes.
     */
    private static final DateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
    private static final DateFormat dashDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final DateFormat monthDayFormat = new SimpleDateFormat("MM/dd");
    private static final DateFormat shortDateFormat = new SimpleDateFormat("yyMMdd");
    private static final DateFormat shortDateTimeFormat = new SimpleDateFormat("yyMMdd HH:mm:ss");
    private static final DateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");

    /**
     * 根据传入的两个时间戳判断两个时间是否为同一天
     * @param a 时间戳
     * @param b 时间戳
     * @return 返回两个时间是否为同一天
     */
    public static boolean isSameDay(long a, long b) {
        // Compares calendar dates in the formatter's zone, not elapsed time. 23:59 and 00:01 of
        // the next day give false even though they are two minutes apart.
        return compactDateFormat.format(a).equals(compactDateFormat.format(b));
    }

    /**
     * 将时长拆分为天、时、分、秒
     * @param duration 传入的是一个毫秒的值
     * @return 返回 [ "天", "时", "分", "秒" ]
     */
    public static long[] splitDuration(long duration) {
        // 毫秒 -> 秒-> 分钟-> 小时-> 天
        duration /= 1000;
        long second = duration;
        long minute = duration / 60;
        long hour = duration / (60 * 60);
        long day = duration / (60 * 60 * 24);

        // Each unit is taken from the total, and the next larger unit is then removed. 90061000 ms
        // gives 90061 s, 1501 min, 25 h, 1 day, so the result is [1, 1, 1, 1].
        return new long[] { day, hour - day * 24, minute - hour * 60, second - minute * 60 };
    }

    /**
     * 将日期格式的时区重置为当前默认时区
     */
    public static void resetTimeZone() {
        // Every shared formatter is reset here.
        compactDateFormat.setTimeZone(TimeZone.getDefault());
        dashDateFormat.setTimeZone(TimeZone.getDefault());
        dateTimeFormat.setTimeZone(TimeZone.getDefault());
        monthDayFormat.setTimeZone(TimeZone.getDefault());
        shortDateFormat.setTimeZone(TimeZone.getDefault());
        shortDateTimeFormat.setTimeZone(TimeZone.getDefault());
        hourMinuteFormat.setTimeZone(TimeZone.getDefault());
    }

    /**
     * 紧凑型日期转换成短日期格式
     * @param compactDateString 紧凑日期格式// 例："20200101"
     * @return 短日期格式的字符串，无法解析时返回空字符串
     */
    public static String compactToShortDate(String compactDateString) {
        // 将 紧凑型 -> 短格式
        try {
            // A yyyyMMdd string is tried first. If that parse throws, the input is parsed as
            // yyMMdd, so already-short input is returned reformatted.
            return shortDateFormat.format(compactDateFormat.parse(compactDateString));
            // 短格式 -> 短格式
        } catch (ParseException e) {
            // Any failure here, not only ParseException, yields the empty string.
            try {
                return shortDateFormat.format(shortDateFormat.parse(compactDateString));
            } catch (Exception e1) {
                return "";
            }
        }
    }

    /**
     * 两个时间戳相差的天数
     * @param a 时间戳
     * @param b 时间戳
     * @return int型的天数大小 (两个时间戳的天数相差)
     */
    public static int daysBetween(long a, long b) {
        // 依靠相差的时间戳与一天的时间戳计算相差的天数
        return (int) (Math.abs(b - a) / DateUtils.DAY_IN_MILLIS);
    }

    /**
     * 返回两个时间之间包含的天数，包括开始和结束的那天
     * 方法：将较早的时间逐天加1，直到超过较晚的时间
     * @param a 毫秒数
     * @param b 毫秒数
     */
    public static int inclusiveDayCount(long a, long b) {
        // The earlier time is moved to its local midnight and each step adds one calendar day, so
        // a == b gives 1 and 10:00 on day 1 to 09:00 on day 3
        // gives 3.
        int result = 0;
        long max = Math.max(a, b);
        long min = Math.min(a, b);
        Calendar calBegin = Calendar.getInstance();
        calBegin.setTimeInMillis(min);
        calBegin.set(Calendar.HOUR_OF_DAY, 0);
        calBegin.set(Calendar.MINUTE, 0);
        calBegin.set(Calendar.SECOND, 0);
        calBegin.set(Calendar.MILLISECOND, 0);
        Calendar calEnd = Calendar.getInstance();
        calEnd.setTimeInMillis(max);
        // Equal instants are not "after", so the start day is always counted at least once.
        while (!calBegin.after(calEnd)) {
            result += 1;
            // 获取在这一年的(Calendar.DAY_OF_YEAR)这一天，然后进行加1
            calBegin.add(Calendar.DAY_OF_YEAR, 1);
        }
        return result;
    }

    /**
     * 格式化秒级时间戳
     * @param second 秒级时间戳
     * @return yyyy-MM-dd 格式的日期
     */
    public static String formatDateSeconds(long second) {
        // Seconds are scaled to milliseconds before formatting.
        return dashDateFormat.format(second * 1000);
    }

    /**
     * 获取当前的天数
     * @return 当前天数大小
     */
    public static int getEpochDay() {
        // 将当前时间 + 时区
        return (int) ((((new Date()).getTime()) + TimeZone.getDefault().getRawOffset()) / (1000 * 60 * 60 * 24));
    }

    public static String getFormattedDateWithWeekday(){
        String formattedDateWithWeekday;
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        String weekday;
        Date date1 = new Date();
        Calendar cal = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), which the chain below maps to 日
        // through 六. The result reads "MM月dd日  星期X" with two spaces.
        weekday = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
        if ("1".equals(weekday)) {
            weekday = "日";
        } else if ("2".equals(weekday)) {
            weekday = "一";
        } else if ("3".equals(weekday)) {
            weekday = "二";
        } else if ("4".equals(weekday)) {
            weekday = "三";
        } else if ("5".equals(weekday)) {
            weekday = "四";
        } else if ("6".equals(weekday)) {
            weekday = "五";
        } else if ("7".equals(weekday)) {
            weekday = "六";
        }

        formattedDateWithWeekday = sdf.format(date1) + "  星期" + weekday;
        return formattedDateWithWeekday;
    }


    /**
     * 返回今天的整形值日期
     */
    public static int getTodayDateInt() {
        Date today = new Date();
        // An eight-digit yyyyMMdd fits in an int, so the parse cannot overflow.
        return Integer.parseInt(compactDateFormat.format(today));
    }

    public static String formatDateMillis(long milliSeconds) {
        return dashDateFormat.format(milliSeconds);
    }

    public static int getCurrentShortDateInt() {
        // As an int, the leading zero of a year such as 09 is dropped. Ordering still holds within
        // one century.
        return Integer.parseInt(shortDateFormat.format(System.currentTimeMillis()));
    }

    public static int toShortDateInt(long timeMillis) {
        return Integer.parseInt(shortDateFormat.format(timeMillis));
    }

    /**
     * 获取东八区当前日期的 yyMMdd 整数
     */
    public static int getBeijingShortDateInt(){
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyMMdd");
        // Fixed at GMT+8 whatever the device zone, so this can differ from
        // getCurrentShortDateInt() near midnight.
        df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return Integer.parseInt(df.format(date));
    }

    /**
     * 将秒级时间戳转为友好的日期描述
     */
    public static String friendlyDate(long seconds) {
        // Eight hours are taken off the seconds before they become milliseconds, and the result is
        // formatted in the device zone as a yyyyMMdd number.
        long time = Long.parseLong(compactDateFormat.format(Long.parseLong("" + ((seconds - 60 * 60 * 8) * 1000))));
        long date = time;
        if (seconds == 0) {
            return "远古时间";
        }
        if (date == getTodayDateInt()) {
            return "今天";
        }
        if (date == getYesterdayCompactInt()) {
            return "昨天";
        }
        try {
            // If reformatting fails, the raw yyyyMMdd number is returned as text.
            Date parsedDate = compactDateFormat.parse(date + "");
            return dashDateFormat.format(parsedDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date + "";
    }

    /**
     * 获取当前时间与输入时间字符串相差多少天
     * @param targetTime String 格式为"yyyyMMdd"的字符串
     * @return 相差天数
     */
    public static int daysSince(String targetTime) {
        // "0" is widened to eight digits so it parses with the yyyyMMdd pattern.
        if (targetTime.equals("0")) {
            targetTime = "00000000";
        }
        Date d1;
        long days = 0;
        try {
            d1 = compactDateFormat.parse(targetTime);
            // Today is formatted and parsed back so both sides are local midnights. The division
            // then rounds to the nearest whole day, and a parse failure leaves 0.
            Date d2 = compactDateFormat.parse(compactDateFormat.format(new Date()));
            days = d2.getTime() - d1.getTime();
            days = Math.round(days / 1000.0 / 60 / 60 / 24);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return (int) days;
    }

    /**
     * 将当前时间戳 经过时区转换 返回当前的分钟数
     */
    public static int getCurrentMinuteOfEpoch() {
        // getRawOffset excludes daylight saving, so during DST this lags wall-clock minutes by the
        // DST amount.
        return (int) ((((new Date()).getTime()) + TimeZone.getDefault().getRawOffset()) / (1000 * 60));
    }

    /**
     * @return 返回2016年4月1日0点的毫秒级时间戳
     */
    public static long getEpochBaselineMillis() {
        Calendar c = Calendar.getInstance();
        // Month constants are zero-based; APRIL is used rather than a literal. The instant depends
        // on the device zone.
        c.set(2016, Calendar.APRIL, 1, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * 获取当前时间戳（毫秒级），经过时区处理，获得当前时间的秒
     */
    public static int getCurrentEpochSeconds() {
        return (int) ((((new Date()).getTime()) + TimeZone.getDefault().getRawOffset()) / (1000));
    }

    /**
     * 获取指定时间当天3点的日历
     * @param timeMillis 指定的时间戳
     */
    public static Calendar getCalendarAt3AM(long timeMillis) {
        // Only hour and minute are set. Seconds and milliseconds keep the input's values, which
        // matters when comparing against the input.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillis);
        cal.set(Calendar.HOUR_OF_DAY, 3);
        cal.set(Calendar.MINUTE, 0);
        return cal;
    }

    /**
     * 字符串格式化，将 timestamp 时间戳转化为 yyyy/MM/dd HH:mm 格式的字符串
     */
    public static String formatYearMinute(long timestamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return simpleDateFormat.format(new Date(timestamp));
    }

    /**
     * 时间戳转成时间yyyy-MM-dd HH:mm:ss的格式
     */
    public static String formatDateTime(long timestamp) {
        final Date date = new Date(timestamp);
        return dateTimeFormat.format(date);
    }

    /**
     * 获取当前时间
     */
    public static String getCurrentHourMinute(){
        return hourMinuteFormat.format(new Date());
    }

    /**
     * Android内置的 Pair 类，可以用于存储连续范围
     * 这里用的是Calendar类的add和set来获取当前时间的毫秒级时间戳
     */
    public static Pair<Long, Long> getTodayRange() { // get today's start time, and tomorrow's start time
        // The range is [today 00:00, tomorrow 00:00). A calendar-day add keeps the end at midnight
        // even on a 23- or 25-hour DST day.
        Calendar cal = getTodayStartCalendar();
        long startTime = cal.getTimeInMillis();
        // set time next day
        cal.add(Calendar.DAY_OF_MONTH, 1);
        long endTime = cal.getTimeInMillis();
        return new Pair<>(startTime, endTime);
    }

    /**
     * 今天8点到明天8点的时间范围
     * 用日历Calendar的方法，获得时间戳，然后用一个Pair类封装了这个时间戳
     */
    public static Pair<Long, Long> getEightAmDayRange() { // get today's 8:00, and tomorrow's 8:00
        Calendar cal = getTodayStartCalendar();
        // This is eight clock hours after local midnight, not a fixed millisecond offset.
        cal.add(Calendar.HOUR_OF_DAY, 8);
        long startTime = cal.getTimeInMillis();
        // set time next day
        cal.add(Calendar.DAY_OF_MONTH, 1);
        long endTime = cal.getTimeInMillis();
        return new Pair<>(startTime, endTime);
    }

    public static int getYesterdayCompactInt() {
        Calendar cal = Calendar.getInstance();
        // Subtracting a DATE rolls back across month and year boundaries.
        cal.add(Calendar.DATE, -1);
        return Integer.parseInt(compactDateFormat.format(cal.getTime()));
    }

    public static int getYesterdayShortInt(long todayTimeMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(todayTimeMillis);
        cal.add(Calendar.DATE, -1);
        return Integer.parseInt(shortDateFormat.format(cal.getTime()));
    }

    /**
     * Every sub-day field is zeroed, as in getDayStartCalendar.
     */
    public static Calendar getTodayStartCalendar(){
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * 获取指定日子的开始日历
     * @param todayTimeMillis 指定的时间戳
     */
    public static Calendar getDayStartCalendar(long todayTimeMillis){
        // Every sub-day field is reset.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(todayTimeMillis);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Months from January of the current year to the given calendar's month (see
     * bean.date.YearMonth): 0 is this January, 13 next February.
     */
    public static int getMonthIndex(Calendar calendar) {
        return (calendar.get(Calendar.YEAR) - getCurrentYear()) * 12 + calendar.get(Calendar.MONTH);
    }

    /**
     * The month index of the day a punch now counts for, which before 3 AM is yesterday when
     * yesterday has no punch (PunchUtil.getPunchDateForTime).
     */
    public static int getCurrentMonthIndex() {
        int date = PunchUtil.getPunchDateForTime(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.set(2000 + date / 10000, date / 100 % 100 - 1, 1);
        return getMonthIndex(calendar);
    }

    /** 1 to 12 as the month's Chinese name, e.g. 3 gives "3月". */
    public static String getMonthName(int month) {
        return month + "月";
    }
}
