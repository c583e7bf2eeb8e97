package cn.edu.garmero.wordsnet_d.callback;

/** Told which month a calendar page picked, as a month index (see bean.date.YearMonth). */
public interface MonthSelectListener {
    void onMonthSelected(int monthIndex);
}
