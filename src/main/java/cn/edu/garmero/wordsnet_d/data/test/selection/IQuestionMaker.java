/*
 * Contract for quiz builders: getQuestion picks the target; the right answer, distractors and
 * prompt follow it.
 */
package cn.edu.garmero.wordsnet_d.data.test.selection;

import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.data.OneWord;

public interface IQuestionMaker {
    String getQuestion(OneWord theWord);

    String getRightChoice(OneWord theWord);

    String getWrongChoice(OneWord theWord, int theFmDegree);

    void promopt(TextView tv);
}
