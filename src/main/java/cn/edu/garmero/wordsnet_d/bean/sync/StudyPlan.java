package cn.edu.garmero.wordsnet_d.bean.sync;

import java.io.Serializable;

import cn.edu.garmero.wordsnet_d.bean.Book;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;

/**
 * A study plan for one book. bookType 1 is the word book and 2 the phrase book. studyMode 1 plans
 * to an end date (endYear, endMonth 0-based for Calendar, endDay) and any other mode learns
 * everyDayNumber words a day. startPlanTime is yyyyMMdd.
 */
public class StudyPlan implements Serializable {

    private int bookIndex = -1;
    private int bookType;
    private int studyMode;
    private int startPlanTime;
    private boolean learning;
    private int endYear;
    private int endMonth;
    private int endDay;
    private int everyDayNumber;
    private Book book;

    public int getBookIndex() {
        return bookIndex;
    }

    public void setBookIndex(int bookIndex) {
        this.bookIndex = bookIndex;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public int getStudyMode() {
        return studyMode;
    }

    public void setStudyMode(int studyMode) {
        this.studyMode = studyMode;
    }

    public int getStartPlanTime() {
        return startPlanTime;
    }

    public void setStartPlanTime(int startPlanTime) {
        this.startPlanTime = startPlanTime;
    }

    public boolean isLearning() {
        return learning;
    }

    public void setLearning(boolean learning) {
        this.learning = learning;
    }

    public int getEndYear() {
        return endYear;
    }

    public void setEndYear(int endYear) {
        this.endYear = endYear;
    }

    public int getEndMonth() {
        return endMonth;
    }

    public void setEndMonth(int endMonth) {
        this.endMonth = endMonth;
    }

    public int getEndDay() {
        return endDay;
    }

    public void setEndDay(int endDay) {
        this.endDay = endDay;
    }

    public int getEveryDayNumber() {
        return everyDayNumber;
    }

    public void setEveryDayNumber(int everyDayNumber) {
        this.everyDayNumber = everyDayNumber;
    }

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    /**
     * Writes the plan to the word keys for bookType 1 and to the phrase keys otherwise, the same
     * keys StudyPlanUtil reads the plans from. The end month is stored as it is (0-based).
     */
    public void savePlan() {
        if (bookType == 1) {
            UserPreferences.setWordBookIndex(bookIndex);
            UserPreferences.setWordStudyMode(studyMode);
            UserPreferences.setWordStartPlanDate(startPlanTime);
            UserPreferences.setLearningWordBook(learning);
            UserPreferences.setWordPlanEndYear(endYear);
            UserPreferences.setWordPlanEndMonth(endMonth);
            UserPreferences.setWordPlanEndDay(endDay);
            UserPreferences.setWordEveryDayNumber(everyDayNumber);
        } else {
            UserPreferences.setPhraseBookIndex(bookIndex);
            UserPreferences.setPhraseStudyMode(studyMode);
            UserPreferences.setPhraseStartPlanDate(startPlanTime);
            UserPreferences.setLearningPhraseBook(learning);
            UserPreferences.setPhrasePlanEndYear(endYear);
            UserPreferences.setPhrasePlanEndMonth(endMonth);
            UserPreferences.setPhrasePlanEndDay(endDay);
            UserPreferences.setPhraseEveryDayNumber(everyDayNumber);
        }
    }
}
