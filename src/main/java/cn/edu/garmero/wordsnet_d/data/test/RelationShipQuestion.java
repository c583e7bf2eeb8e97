/*
 * Wraps a RelationShip as a test question with testType 1, sorted by the collocation's familiarity
 * score. The answer handlers change that score, stamp the test time and save through
 * WordFactory.markCurrentTestedRelationShip. creatView builds a card for the head word and one for
 * each word the collocation's word string places at a token position.
 */
package cn.edu.garmero.wordsnet_d.data.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.data.OneWord;
import cn.edu.garmero.wordsnet_d.data.RelationShip;
import cn.edu.garmero.wordsnet_d.datapersistent.FileManager;
import cn.edu.garmero.wordsnet_d.db.WordFactory;
import cn.edu.garmero.wordsnet_d.media.VoicePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelationShipQuestion extends Question implements Comparable<RelationShipQuestion>{
  public RelationShip question;

  public RelationShipQuestion(RelationShip question,
      int degree,
      int questionType,
      int round,
      int degreeChange,
      Context mContext) {
    super(degree, questionType,round,degreeChange,mContext);
    this.question = question;
    this.testType = 1;
  }

  @Override
  public Object getQuestion() {
    return question;
  }

  public void setQuestion(RelationShip r){
    question = r;
  }

  @Override
  public int compareTo(RelationShipQuestion another) {
    // Uses RelationShip's order, so higher degree_fm comes first.
    return question.compareTo(another.question);
  }

  @Override
  public String getCn() {
    return question.getColloc_cn();
  }

  @Override
  public String getEng() {
    return question.getColloc_eng();
  }

  @Override
  public String getPhonetic(){
    return "";
  }

  @Override
  public void setDegree_fmWhenRightAnswer() {
    // If the head word's degree is 10, the score always goes up. Otherwise, a question marked as
    // forgotten loses a point, with a floor of 1. Example: score 3, forgot flag set, word degree 5
    // gives 2. With score 0 the score goes up to 1 even when the flag is set.
    OneWord ow = WordFactory.getInstance(mContext).getOneWord(question.getIndex_word_id());
    if(ow.getDegree()==10){
      question.setDegree_fmWhenRightAnswer();
    }
    else{
      if(isEverForget() && question.getDegree_fm() != 0){
        if(isEverForget())
          question.setDegree_fmWhenWrongAnswer();
      }
      else
        question.setDegree_fmWhenRightAnswer();
    }
    // The time stamp and the save run on every right answer, whatever the branch.
    setLast_test_time(WordFactory.getTime());
    updateDatebaseAfterTest(WordFactory.getInstance(mContext));
  }

  @Override
  public void setDegree_fmWhenWrongAnswer() {
    // A wrong answer changes nothing unless the score is 0. Then it is raised to 1 and saved, so a
    // tested collocation leaves 0. Other scores are not saved.
    if(question.getDegree_fm() == 0){
      question.setDegree_fmWhenRightAnswer();
      setLast_test_time(WordFactory.getTime());
      updateDatebaseAfterTest(WordFactory.getInstance(mContext));
    }
  }

  @Override
  public void setLast_test_time(int date) {
    question.setLast_test_time(date);
  }

  @Override
  public void updateDatebaseAfterTest(WordFactory wf) {
    wf.markCurrentTestedRelationShip(question);
  }

  @Override
  public List<View> creatView(LayoutInflater mInflater, WordFactory wf) {
    List<View> l = new ArrayList<View>();
    OneWord curWord = wf.getOneWord(question.getIndex_word_id());
    // The tokens are only used as indexes that match the positions in the word string.
    String[] rsEng = question.getColloc_eng().split(" ");
//    取出该relationShip中各个位置所对应的word的id
    String[] relation = question.getWord_str().split(";");
    // Maps position to word id, the reverse of getWordPosiont. "12,0;34,2" gives {0=12, 2=34}.
    Map<Integer,Integer> map = new HashMap<Integer,Integer>();
    for(int i=0;i<relation.length;i++){
      String[] s = relation[i].split(",");
      if(s.length == 2)
      map.put(Integer.valueOf(s[1]), Integer.valueOf(s[0]));
    }
    // The head word's card always comes first.
    l.add(createWordView(mInflater, curWord));
    if(rsEng.length > 0){
      // Example: "make a decision" with {0=12, 2=34} adds cards for words 12 and 34 in token
      // order. Ids that WordFactory can't resolve are skipped.
      for(int i=0;i<rsEng.length;i++){
        if(map.containsKey(i)){
          OneWord word = wf.getOneWord((map.get(i)));
          if(word!=null){
          View v = createWordView(mInflater,word);
          l.add(v);
        }
      }
    }
      return l;
    }
    return l;
  }

  /**
   * Builds one card showing the lemma, phonetic spelling and senior-level senses, with the
   * familiarity flipper hidden and a 5-pixel bottom margin.
   */
  private View createWordView(LayoutInflater mInflater,final OneWord word){
    View v = mInflater.inflate(R.layout.view_word_note_item, null);
    LinearLayout wordNoteItemLayout = (LinearLayout) v.findViewById(R.id.word_note_item_layout);
    LinearLayout wordNoteItemPlaySoundLayout = (LinearLayout) v
    .findViewById(R.id.word_note_item_playSound_layout);
    TextView lemma = (TextView) v.findViewById(R.id.word_note_item_word);
    TextView phe = (TextView) v.findViewById(R.id.word_note_item_phe);
    TextView traslation = (TextView) v.findViewById(R.id.word_note_item_translation);
    TextView soundIcon = (TextView) v.findViewById(R.id.word_note_item_soundIcon);
    ViewFlipper wordNoteItemCircleCenter = (ViewFlipper) v
    .findViewById(R.id.familiar_flipper);
    wordNoteItemCircleCenter.setVisibility(View.GONE);

    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    lp.setMargins(0, 0, 0, 5);
    wordNoteItemLayout.setLayoutParams(lp);
    lemma.setText(word.getLemma());
    phe.setText(word.getPhonetic());
    traslation.setText(word.getSensesSenior());
    // The sound icon and the tap-to-play action are only added when a voice file for the lemma
    // exists, so a card without audio shows no icon and does nothing on tap.
    if(FileManager.isVoiceFileExist(word.getLemma())){
      soundIcon.setVisibility(View.VISIBLE);
      wordNoteItemPlaySoundLayout.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          VoicePlayer.getInstance().play(word.getLemma());
        }
      });
    }

    return v;
  }

  @Override
  public int getFamiliarDegree() {
    return question.getDegree_fm();
  }

  /**
   * Returns the head word's id, not an id for the relation.
   */
  @Override
  public int getID() {
    return question.getIndex_word_id();
  }



}
