package cn.edu.garmero.wordsnet_d.bean.review;

import android.database.Cursor;

/**
 * Holds a word's example texts. exampleOne is the one WordSelector masks for display.
 */
public class ExampleSentence {
    private final String exampleAll;
    private final String exampleOne;

    /**
     * Reads the current cursor row. dyword_id is read but not kept.
     */
    public ExampleSentence(Cursor cursor) {
        this(cursor.getInt(cursor.getColumnIndex("dyword_id")),
                cursor.getString(cursor.getColumnIndex("example_all")),
                cursor.getString(cursor.getColumnIndex("example_one")));
    }

    public String getExampleAll() {
        return exampleAll;
    }

    public String getExampleOne() {
        return exampleOne;
    }

    /**
     * The full example text, pairs of text and translation separated by "#*#*" or "*#*#". The
     * names getExamples, getTags and getText all give it.
     */
    public String getExamples() {
        return exampleAll;
    }

    public String getTags() {
        return exampleAll;
    }

    public String getText() {
        return exampleAll;
    }

    public ExampleSentence(int id, String exampleAll, String exampleOne) {
        this.exampleAll = exampleAll;
        this.exampleOne = exampleOne;
    }
}
