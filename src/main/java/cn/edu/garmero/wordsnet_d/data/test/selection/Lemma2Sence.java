/*
 * Asks for the meaning of a shown lemma: the answer is the word's senior sense, and the inherited
 * getWrongChoice, which checks for this class, returns other words' senses.
 */
package cn.edu.garmero.wordsnet_d.data.test.selection;

import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.data.OneWord;
import cn.edu.garmero.wordsnet_d.db.WordFactory;

public class Lemma2Sence extends QuestionMaker {

    public Lemma2Sence(WordFactory wf) {
        super(wf);
    }

    @Override
    public String getQuestion(OneWord theWord) {
        used.clear();
        used.add(theWord.getIndex_word_id());
        return theWord.getLemma();
    }

    @Override
    public String getRightChoice(OneWord theWord) {
        return theWord.getSensesSenior();
    }

    @Override
    public void promopt(TextView tv) {
    }

}
