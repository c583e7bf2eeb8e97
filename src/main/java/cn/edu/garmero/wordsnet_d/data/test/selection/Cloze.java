/*
 * Makes fill-in-the-blank items from a collocation: getQuestion masks the target word in the
 * English collocation, keeps the full English and Chinese text as the prompt, and calls init() to
 * choose the distractor filter. getWrongChoice then draws other lemmas from the words table using
 * the where and total fields that init() set, so getQuestion must come first.
 */
package cn.edu.garmero.wordsnet_d.data.test.selection;

import android.content.Context;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.data.OneWord;
import cn.edu.garmero.wordsnet_d.data.RelationShip;
import cn.edu.garmero.wordsnet_d.db.WordFactory;

import java.util.LinkedList;
import java.util.List;

public class Cloze {
    WordFactory wf;
    Context mContext;
    OneWord theWord;
    protected List<Integer> used = new LinkedList<Integer>();

    public Cloze(Context context) {
        mContext = context;
        wf = WordFactory.getInstance(mContext);
    }

    String promopt = null;

    public String getQuestion(RelationShip relationShip) {
        used.clear();
        used.add(relationShip.getIndex_word_id());
        String collocEng = relationShip.getColloc_eng();
        String collocCn = relationShip.getColloc_cn();
        promopt = collocEng + collocCn;
        theWord = wf.getOneWord(relationShip.getIndex_word_id());
        init();

        // The position from RelationShip.getWordPosiont is passed with the lemma so hideWord masks
        // the word at that spot.
        int pos = RelationShip.getWordPosiont(relationShip);
        collocEng = WordFactory.hideWord(collocEng, pos, theWord.getLemma());

        return collocEng;
    }

    public String getRightChoice(RelationShip relationShip) {
        return theWord.getLemma();
    }

    public void promopt(TextView tv) {
        tv.setText(promopt);
    }

    String where;
    String where0, where1, where2;
    int total = -1;

    /**
     * Tries three filters from strictest to loosest and keeps the first with at least 5 matching
     * rows; e.g. counts of 3 for where0 and 12 for where1 leave where = where1 and total = 12,
     * while where2 is kept even below 5.
     */
    void init() {
        where2 = "Index_word_id!=" + theWord.getIndex_word_id();
        where1 = "degree_fm=" + 10 + " and " + where2;
        where0 = "sense_degree_fm>0 and " + where1;
        where = where0;

        total = wf.getInt("select count(1) from words where " + where);

        if (total < 5) {
            where = where1;
            total = wf.getInt("select count(1) from words where " + where);
            if (total < 5) {
                where = where2;
                total = wf.getInt("select count(1) from words where " + where);
            }
        }
    }

    public String getWrongChoice(RelationShip relationShip, int theFmDegree) {
        OneWord responser = null;
        int i = 0;
        // At most 100 random row offsets into the filter from the last init(), stopping at the
        // first word not already in used.
        while (i < 100
                && (responser == null || used.contains(responser
                        .getIndex_word_id()))) {
            responser = wf.getOneWordOfWhere(where + " limit "
                    + WordFactory.rand(total) + ",1");
            i++;
        }
        used.add(responser.getIndex_word_id());
        return responser.getLemma();
    }

}
