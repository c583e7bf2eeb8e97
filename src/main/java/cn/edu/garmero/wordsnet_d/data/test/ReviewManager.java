/*
 * Loads the new and last-forgotten words once, at construction, as a queue of sense questions that
 * all start at round 0 with no degree change. The caller peeks the head with nextQuestion and
 * reports the answer. A right answer removes the question and tells the ExamReviewActivity, which
 * the context must be. A wrong answer puts it back TEST_INTERVAL places later, or at the end.
 */
package cn.edu.garmero.wordsnet_d.data.test;

import android.content.Context;

import cn.edu.garmero.wordsnet_d.activity.ExamReviewActivity;
import cn.edu.garmero.wordsnet_d.data.OneWord;
import cn.edu.garmero.wordsnet_d.db.WordFactory;

import java.util.LinkedList;
import java.util.List;

public class ReviewManager {
  public int TEST_INTERVAL = 9;

  List<Question> allQuestionList = new LinkedList<Question>();

  Context mContext;
  WordFactory wf;
  private int size;


  public ReviewManager(Context mContext){
    this.mContext = mContext;
    wf = WordFactory.getInstance(mContext);
    getAllQuestions();
  }

  void getAllQuestions(){
    List<OneWord> list = wf.getNewWordOrLastForgetWords();
    for(int i=0;i<list.size();i++){
      OneWord r = list.get(i);
      Question q =  new WordSenseQuestion(r,
          r.getSense_degree_fm(),
          0,
          0,
          0,
          mContext);
      allQuestionList.add(q);
    }
    size = list.size();
  }

  public Question nextQuestion() {
    return allQuestionList.size()>0? allQuestionList.get(0):null;
  }

  /**
   * The head is removed no matter which question is passed in, so the argument should be the
   * question nextQuestion returned.
   */
  public void rightAnswer(Question rQuestion) {
    allQuestionList.remove(0);
    ((ExamReviewActivity)mContext).updateResult();
  }

  public void wrongAnswer(Question rQuestion) {
    allQuestionList.remove(0);
    addQuestion(TEST_INTERVAL, rQuestion);
  }

  void addQuestion(int location, Question question) {
    if (location < allQuestionList.size()) {
      allQuestionList.add(location, question);
    } else {
      allQuestionList.add(question);
    }
  }

  /**
   * Returns the count loaded at the start, not the number of questions left.
   */
  public int size() {
    return size;
  }

}
