/*
 * Pairs a word id with how many times that word was spelled, as a mutable record whose constructor
 * sets both values and which has a plain getter and setter for each.
 */
package cn.edu.garmero.wordsnet_d.bean.sync;

/**
 * 单词拼写次数记录
 */

public class ReviewSpellLog {
    int indexWordId;
    int spellCount;

    public ReviewSpellLog(int indexWordId, int spellCount) {
        this.indexWordId = indexWordId;
        this.spellCount = spellCount;
    }

    public int getIndexWordId() {
        return indexWordId;
    }

    public void setIndexWordId(int indexWordId) {
        this.indexWordId = indexWordId;
    }

    public int getSpellCount() {
        return spellCount;
    }

    public void setSpellCount(int spellCount) {
        this.spellCount = spellCount;
    }
}
