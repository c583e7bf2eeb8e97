package cn.edu.garmero.wordsnet_d.bean.date;

import cn.edu.garmero.wordsnet_d.util.DateUtil;

/**
 * The calendar month of a month index, which counts months from January of the current year
 * (DateUtil.getCurrentYear()): index 0 is January of this year, index 14 March of the next.
 */
public class YearMonth {
    public final int year;
    /** 1 to 12. */
    public final int month;

    public YearMonth(int monthIndex) {
        year = DateUtil.getCurrentYear() + Math.floorDiv(monthIndex, 12);
        month = Math.floorMod(monthIndex, 12) + 1;
    }
}
