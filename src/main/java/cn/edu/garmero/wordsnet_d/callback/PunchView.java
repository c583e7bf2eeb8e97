package cn.edu.garmero.wordsnet_d.callback;

/** The punch-in calendar screen, told which month a calendar page picked (a month index, see bean.date.YearMonth). */
public interface PunchView {
    void onMonthChanged(int monthIndex);
}
