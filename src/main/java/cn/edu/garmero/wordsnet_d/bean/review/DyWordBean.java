package cn.edu.garmero.wordsnet_d.bean.review;

import android.database.Cursor;

/**
 * A phrase (dyword) with its study state. Built from a dyword row, usually joined with dyword_log
 * on dyword_id; after a left join without a log row the degree and times read 0.
 * <p>
 * The phrase text and its meaning are read under several names by the screens: getPhrase,
 * getWord, getWordText, getHeadword and getSpelling give the text; getMeaning, getExplanation and
 * getSubheading give the meaning. wordIds are the index_word_id values of the words the phrase
 * is made of.
 */
public class DyWordBean implements Comparable<DyWordBean> {
    private final int id;
    private final String text;
    private final String meaning;
    private final int[] wordIds;
    private int degree;
    private final int timeSet;
    private final int lastTestTime;

    public DyWordBean(Cursor cursor) {
        this.id = getInt(cursor, "dyword_id");
        this.text = getString(cursor, "dyword");
        this.meaning = getString(cursor, "meaning");
        this.wordIds = parseIds(getString(cursor, "index_word_ids"));
        this.degree = getInt(cursor, "degree_fm");
        this.timeSet = getInt(cursor, "time_set");
        this.lastTestTime = getInt(cursor, "last_test_time");
    }

    private static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    /**
     * "12,34" gives {12, 34}; null or empty text gives an empty array. Pieces that are not numbers
     * are skipped.
     */
    private static int[] parseIds(String ids) {
        if (ids == null || ids.trim().isEmpty()) {
            return new int[0];
        }
        String[] parts = ids.split(",");
        int[] result = new int[parts.length];
        int count = 0;
        for (String part : parts) {
            try {
                result[count] = Integer.parseInt(part.trim());
                count++;
            } catch (NumberFormatException ignored) {
            }
        }
        if (count == parts.length) {
            return result;
        }
        int[] trimmed = new int[count];
        System.arraycopy(result, 0, trimmed, 0, count);
        return trimmed;
    }

    public int getId() {
        return id;
    }

    public int getDywordId() {
        return id;
    }

    public int getWordId() {
        return id;
    }

    public String getPhrase() {
        return text;
    }

    public String getWord() {
        return text;
    }

    public String getWordText() {
        return text;
    }

    public String getHeadword() {
        return text;
    }

    public String getSpelling() {
        return text;
    }

    public String getMeaning() {
        return meaning;
    }

    public String getExplanation() {
        return meaning;
    }

    public String getSubheading() {
        return meaning;
    }

    public int[] getWordIds() {
        return wordIds;
    }

    public int getDegree() {
        return degree;
    }

    public int getDegreeFm() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public int getTimeSet() {
        return timeSet;
    }

    public int getLastTestTime() {
        return lastTestTime;
    }

    /** Orders phrases by id. */
    @Override
    public int compareTo(DyWordBean other) {
        return Integer.compare(id, other.id);
    }
}
