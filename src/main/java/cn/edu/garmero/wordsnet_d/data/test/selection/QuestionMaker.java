/*
 * Base for word quizzes: each subclass's getQuestion clears and seeds the shared used list with
 * the target id, and getWrongChoice here then draws distinct distractors from Words_cet4,
 * returning senses for Lemma2Sence and lemmas for every other subclass.
 */
package cn.edu.garmero.wordsnet_d.data.test.selection;

import cn.edu.garmero.wordsnet_d.data.OneWord;
import cn.edu.garmero.wordsnet_d.db.WordFactory;

import java.util.LinkedList;
import java.util.List;

public abstract class QuestionMaker implements IQuestionMaker {

    WordFactory wf;

    protected List<Integer> used = new LinkedList<Integer>();
    
    QuestionMaker(WordFactory wf) {
        this.wf = wf;
    }
    
    @Override
    public String getWrongChoice(OneWord theWord, int theFmDegree) {
        String where1 = " Index_word_id!=" + theWord.getIndex_word_id();
        String where0 = " degree_fm=" + theFmDegree + " and " + where1;
        // The strictest filter also needs senses to contain the type derived from the target's
        // senior sense; when fewer than 5 rows match, the fallbacks drop that, then the degree_fm
        // match.
        String where = where0 + " and senses like '%"
                + WordFactory.getType(theWord.getSensesSenior()) + "%'";

        int total = wf
                .getInt("select count(1) from Words_cet4 where " + where);
        if (total < 5) {
            where = where0;
            total = wf.getInt("select count(1) from Words_cet4 where "
                    + where);
            if (total < 5) {
                where = where1;
                total = wf.getInt("select count(1) from Words_cet4 where "
                        + where);
            }
        }

        OneWord responser = null;
        int i = 0;

        // At most 100 random draws; if every draw hits a used id, the last one drawn is still
        // returned and recorded.
        while (i < 100
                && (responser == null || used.contains(responser.getIndex_word_id()))) {
            responser = wf.getOneWordOfWhere(where + " order by degree_fm"
                    + " limit " + WordFactory.rand(total) + ",1");
            i++;
        }

        used.add(responser.getIndex_word_id());

        if (this instanceof Lemma2Sence) {
            return responser.getSensesSenior();
        } else {
            return responser.getLemma();
        }

    }

}
