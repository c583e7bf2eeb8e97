package cn.edu.garmero.wordsnet_d.game;

/**
 * One word as the link game's engine asks for it: the word, its translation and its phonetic.
 */
public class WordBean {
    private String lemma;
    private String trans;
    private String phonetic;

    public String getLemma() {
        return lemma;
    }

    public void setLemma(String lemma) {
        this.lemma = lemma;
    }

    public String getTrans() {
        return trans;
    }

    public void setTrans(String trans) {
        this.trans = trans;
    }

    public String getPhonetic() {
        return phonetic;
    }

    public void setPhonetic(String phonetic) {
        this.phonetic = phonetic;
    }
}
