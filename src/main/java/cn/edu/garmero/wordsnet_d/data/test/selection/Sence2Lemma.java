/*
 * Shows a word's senior sense and asks for its lemma; distractors are lemmas from the inherited
 * getWrongChoice. The prompt pairing lemma and sense is set in getQuestion, so promopt holds null
 * before the first question.
 */
package cn.edu.garmero.wordsnet_d.data.test.selection;

import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.data.OneWord;
import cn.edu.garmero.wordsnet_d.db.WordFactory;

public class Sence2Lemma extends QuestionMaker {

    Sence2Lemma(WordFactory wf) {
        super(wf);
    }

    String promopt = null;

    @Override
    public String getQuestion(OneWord theWord) {
        used.clear();
        used.add(theWord.getIndex_word_id());
        promopt = theWord.getLemma() + " " + theWord.getSensesSenior();
        return theWord.getSensesSenior();
    }

    @Override
    public String getRightChoice(OneWord theWord) {
        return theWord.getLemma();
    }

    @Override
    public void promopt(TextView tv) {
        tv.setText(promopt);
    }

}
