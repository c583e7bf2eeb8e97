package cn.edu.garmero.wordsnet_d.util;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Day numbers and date ids: today() counts local days since the epoch, a date id is the
 * yyyyMMdd integer of a day, and formatDate gives the "M月d日" text shown for it.
 */
public class DateFormatter {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static int today() {
        return DateUtil.getEpochDay();
    }

    /** The yyyyMMdd date id of the local day numbered as today() numbers it. */
    public static int formatDay(int day) {
        return toDateId(day * DAY_MILLIS - TimeZone.getDefault().getRawOffset());
    }

    public static int toDateId(long millis) {
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(millis));
    }

    public static int getTodayDateId() {
        return toDateId(System.currentTimeMillis());
    }

    public static String formatDate(long millis) {
        return new SimpleDateFormat("M月d日", Locale.CHINA).format(millis);
    }

    /** Course day of now, counting the start day as day 1. */
    public static int getDayCount(long start, long now) {
        return DateUtil.inclusiveDayCount(start, now);
    }

    /** Whether the device clock is within five minutes of the server clock. */
    public static boolean isTimeMatched(long serverMillis, long localMillis) {
        return Math.abs(serverMillis - localMillis) <= 5 * 60 * 1000L;
    }
}
