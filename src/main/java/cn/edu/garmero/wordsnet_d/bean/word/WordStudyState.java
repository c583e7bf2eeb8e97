/*
 * Holds one word's study flags under a fixed word id. isMarked and isDifficult ask WordDao on
 * every call, and the setters write straight through to WordDao. The difficulty field only keeps
 * the last value set or read.
 */
package cn.edu.garmero.wordsnet_d.bean.word;

import android.database.Cursor;

import cn.edu.garmero.wordsnet_d.database.WordDao;

import java.io.Serializable;

public class WordStudyState implements Serializable {

    private final int wordId;
    /**
     * Holds 1 or 0 after setDifficult, or the stored column value after the cursor constructor;
     * isDifficult never reads it.
     */
    private int difficulty;
    WordStudyState(int wordId) {
        this.wordId = wordId;
    }

    boolean isMarked() {
        return WordDao.getInstance().isSearched(wordId);
    }

    public boolean isDifficult(){
        return WordDao.getInstance().isDifficult(wordId);
    }


    void setDifficult(boolean difficult) {
        if(difficult){
            this.difficulty = 1;
        }else {
            this.difficulty = 0;
        }
        // Unlike saveSearchSign, this call takes the value first and the word id second.
        WordDao.getInstance().saveDifficulty(difficulty, wordId);
    }


    public void setMarked(boolean marked) {
        WordDao.getInstance().saveSearchSign(wordId, marked);
    }

    WordStudyState(Cursor cursor) {
        this.wordId = cursor.getInt(cursor.getColumnIndex("index_word_id"));

        difficulty = cursor.getInt(cursor.getColumnIndex("difficulty"));
        // the remaining columns are read but not kept
        cursor.getInt(cursor.getColumnIndex("diff_time"));
        cursor.getInt(cursor.getColumnIndex("search_sign"));
        cursor.getInt(cursor.getColumnIndex("search_time"));
        cursor.getInt(cursor.getColumnIndex("game"));
        cursor.getInt(cursor.getColumnIndex("game_time"));
    }
}
