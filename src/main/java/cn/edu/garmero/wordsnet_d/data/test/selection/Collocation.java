/*
 * Makes a collocation cloze: getQuestion picks one of the word's collocations from colloc_cet4, or
 * asks Client for one when none exist locally, masks the lemma in the English part and appends the
 * Chinese. Distractors come from the inherited QuestionMaker.getWrongChoice, which returns lemmas
 * for this class.
 */
package cn.edu.garmero.wordsnet_d.data.test.selection;

import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.data.OneWord;
import cn.edu.garmero.wordsnet_d.db.WordFactory;
import cn.edu.garmero.wordsnet_d.net.Client;

import java.util.List;
import java.util.Vector;

public class Collocation extends QuestionMaker {

    private String promopt = "";
    private List<Integer> used = new Vector<Integer>(4);
    private String rightChoice;

    Collocation(WordFactory wf) {
        super(wf);
    }

    @Override
    public String getQuestion(OneWord theWord) {
        // Writes to QuestionMaker's list, not this class's own field named used, because the
        // inherited getWrongChoice reads the superclass list to skip the target.
        super.used.clear();
        super.used.add(theWord.getIndex_word_id());
        rightChoice = theWord.getLemma();

        String strEng = "";
        String strCn = "";
        String sql = " from colloc_cet4 where Index_word_id="
                + theWord.getIndex_word_id();
        int total = wf.getInt("select count(Colloc_cn) " + sql);
        // Math.random() lies in [0,1), so only total decides: the network branch runs just when
        // the word has no local rows.
        if (total > 0 && Math.random() > -1.0) {
            // 从本地取出例句
            int rand = WordFactory.rand(total);
            String responser = wf
                    .getStringBySQL("select Colloc_eng " + sql
                            + " limit " + rand + ",1");
            strEng = responser;
            responser = wf.getStringBySQL("select Colloc_cn " + sql
                    + " limit " + rand + ",1");
            strCn = responser;
        } else {
            strEng = "network fail";
            strCn = "网络连接失败";
            // 从网络下载例句
            String col[] = Client.getCollocation(theWord
                    .getIndex_word_id());
            if (col[0] != null) {
                strEng = col[0];
            }
            if (col[1] != null) {
                strCn = col[1] + "(from network)";
            }
        }

        String ret = WordFactory.hideWord(strEng, theWord.getLemma()) + strCn;
        promopt = strEng + strCn;
        return ret;
    }

    @Override
    public String getRightChoice(OneWord word) {
        return rightChoice;
    }

    @Override
    public void promopt(TextView tv) {
        tv.setText(promopt);
    }
}
