/*
 * Makes affix quiz items through WordFactory: getQuestion picks an affix of the given word and
 * returns the word's affix content with that affix's sense hidden, getRightChoice returns the
 * hidden sense, and each getWrongChoice returns the sense of another affix. getQuestion must run
 * first, because it sets the affix that the other two read.
 */
package cn.edu.garmero.wordsnet_d.data.test.selection;

import android.content.Context;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.data.Affix;
import cn.edu.garmero.wordsnet_d.data.OneWord;
import cn.edu.garmero.wordsnet_d.db.WordFactory;

import java.util.LinkedList;
import java.util.List;

public class AffixTest {
    WordFactory wf;
    Context mContext;
    OneWord theWord;
    protected List<Integer> used = new LinkedList<Integer>();

    public AffixTest(Context context) {
        mContext = context;
        wf = WordFactory.getInstance(mContext);
    }

    String promopt = null;
    Affix affix;

    public String getQuestion(OneWord theword) {
        theWord = theword;
        affix = wf.getAffixForTest(theWord.getIndex_word_id());
        // Reset per question and seeded with the correct affix id, so no distractor can repeat it.
        used.clear();
        used.add(affix.getAffix_id());
        int index = wf.getAffixNodeIndex(theWord.getIndex_word_id(),
                affix.getAffix_id());
        return WordFactory.hideAffixSense(theWord.getAff_content(), index);
    }

    public String getRightChoice(OneWord theword) {
        return affix.getAff_sense();
    }

    public void promopt(TextView tv) {
        tv.setText(promopt);
    }

    public String getWrongChoice(OneWord theword) {
        String where = " aff_id!=" + affix.getAffix_id();
        int total = wf.getInt("select count(1) from affix_info where " + where);
        Affix responser = null;
        int i = 0;
        // Up to 100 random draws, stopping at the first affix whose id is not yet in used.
        while (i < 100
                && (responser == null || used.contains(responser.getAffix_id()))) {
            responser = wf.getOneAffixOfWhere(where + " order by aff_id limit "
                    + WordFactory.rand(total) + ",1");
            i++;
        }
        used.add(responser.getAffix_id());
        return responser.getAff_sense();
    }

}
