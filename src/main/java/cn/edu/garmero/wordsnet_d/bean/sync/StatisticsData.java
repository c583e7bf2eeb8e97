/*
 * Carries one row of daily learning statistics, with a getter and setter pair for each value. It
 * can be built from a database Cursor positioned on a row or from explicit values. The Cursor
 * constructor reads each column by name and passes the values on to the value constructor, so both
 * paths fill the same fields in the same order.
 */
package cn.edu.garmero.wordsnet_d.bean.sync;

import android.database.Cursor;

/**
 * 用于同步的统计数据
 */

public class StatisticsData {
    int dateId;
    long timeTotal;
    String timeDetail;
    int wordNumLearn;
    int wordNumRevision;
    int wordNumTooeasy;
    int quizCorrect;
    long timeTest;

    /**
     * The cursor must already point at a row, and getColumnIndex returns -1 for a column it does
     * not have. Field and column names differ in places: word_num_review fills wordNumRevision,
     * word_num_too_easy fills wordNumTooeasy and test_correct_rate fills quizCorrect. A rename on
     * either side must be matched here.
     */
    public StatisticsData(Cursor cursor) {
        this(cursor.getInt(cursor.getColumnIndex("date_id")),
                cursor.getLong(cursor.getColumnIndex("time_total")),
                cursor.getString(cursor.getColumnIndex("time_detail")),
                cursor.getInt(cursor.getColumnIndex("word_num_learn")),
                cursor.getInt(cursor.getColumnIndex("word_num_review")),
                cursor.getInt(cursor.getColumnIndex("word_num_too_easy")),
                cursor.getInt(cursor.getColumnIndex("test_correct_rate")),
                cursor.getLong(cursor.getColumnIndex("time_test")));
    }

    public StatisticsData(int dateId, long timeTotal, String timeDetail, int wordNumLearn, int wordNumRevision, int wordNumTooeasy, int quizCorrect, long timeTest) {
        this.dateId = dateId;
        this.timeTotal = timeTotal;
        this.timeDetail = timeDetail;
        this.wordNumLearn = wordNumLearn;
        this.wordNumRevision = wordNumRevision;
        this.wordNumTooeasy = wordNumTooeasy;
        this.quizCorrect = quizCorrect;
        this.timeTest = timeTest;
    }

    public int getDateId() {
        return dateId;
    }

    public void setDateId(int dateId) {
        this.dateId = dateId;
    }

    public long getTimeTotal() {
        return timeTotal;
    }

    public void setTimeTotal(long timeTotal) {
        this.timeTotal = timeTotal;
    }

    public String getTimeDetail() {
        return timeDetail;
    }

    public void setTimeDetail(String timeDetail) {
        this.timeDetail = timeDetail;
    }

    public int getWordNumLearn() {
        return wordNumLearn;
    }

    public void setWordNumLearn(int wordNumLearn) {
        this.wordNumLearn = wordNumLearn;
    }

    public int getWordNumRevision() {
        return wordNumRevision;
    }

    public void setWordNumRevision(int wordNumRevision) {
        this.wordNumRevision = wordNumRevision;
    }

    public int getWordNumTooeasy() {
        return wordNumTooeasy;
    }

    public void setWordNumTooeasy(int wordNumTooeasy) {
        this.wordNumTooeasy = wordNumTooeasy;
    }

    public int getQuizCorrect() {
        return quizCorrect;
    }

    public void setQuizCorrect(int quizCorrect) {
        this.quizCorrect = quizCorrect;
    }

    public long getTimeTest() {
        return timeTest;
    }

    public void setTimeTest(long timeTest) {
        this.timeTest = timeTest;
    }

    /**
     * Only the first five fields appear in the text. The quiz, too-easy and test-time values are
     * left out. Example: dateId 3, timeTotal 60, a null timeDetail, 10 learned and 5 reviewed
     * gives "dateId=3,timeTotal=60,timeDetail=null,wordNumLearn=10,wordNumRevision=5".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("dateId=").append(dateId).append(",");
        builder.append("timeTotal=").append(timeTotal).append(",");
        builder.append("timeDetail=").append(timeDetail).append(",");
        builder.append("wordNumLearn=").append(wordNumLearn).append(",");
        builder.append("wordNumRevision=").append(wordNumRevision);
        return builder.toString();
    }
}
