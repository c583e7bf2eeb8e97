/*
 * Abstract base for one test item. It holds the familiarity degree, test type, round, question
 * type, degree change and a forgot flag. Subclasses supply the displayed text, the card views, the
 * score changes for right or wrong answers, and the database update.
 */
package cn.edu.garmero.wordsnet_d.data.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.edu.garmero.wordsnet_d.db.WordFactory;

import java.util.List;

public abstract class Question{

  Context mContext;
  /**熟知度*/
  private int degree;
  /**测试类型*/
  int testType;
  /**第几轮测试*/
  int round=0;
  /**题目的类型*/
  int questionType;

  /**
   * Passed in through the constructor and readable by callers; this class never changes it by
   * itself.
   */
  int degreeChange = 0;

  /**
   * RelationShipQuestion reads this to lower the score instead of raising it on a right answer.
   */
  boolean everForget;

  public int getDegreeChange() {
    return degreeChange;
  }

  public void setDegreeChange(int degreeChange) {
    this.degreeChange = degreeChange;
  }

  public boolean isEverForget() {
    return everForget;
  }

  public void setEverForget(boolean everForget) {
    this.everForget = everForget;
  }

  public int getDegree() {
    return degree;
  }

  public void setDegree(int degree) {
    this.degree = degree;
  }

  public int getTestType() {
    return testType;
  }

  public void setTestType(int testType) {
    this.testType = testType;
  }

  public int getRound() {
    return round;
  }

  public void setRound(int round) {
    this.round = round;
  }

  public int getQuestionType() {
    return questionType;
  }

  public void setQuestionType(int questionType) {
    this.questionType = questionType;
  }

  public abstract Object getQuestion() ;

  public abstract String getCn();

  public abstract String getEng();

  /**
   * Default is an empty string; subclasses may override it.
   */
  public String getPhonetic(){
    return "";
  }

  public String getLemma(){
    return "";
  }

  /**
   * Implementations also stamp the test time and save the result, as RelationShipQuestion does.
   */
  public abstract void setDegree_fmWhenRightAnswer();

  public abstract void setDegree_fmWhenWrongAnswer();

  public abstract void setLast_test_time(int date);

  public abstract void updateDatebaseAfterTest(WordFactory wf);

  public abstract List<View> creatView(LayoutInflater mInflater, WordFactory wf);

  public abstract int getFamiliarDegree();

  public abstract int getID();

  /**
   * testType is not set here; each subclass assigns its own, such as 1 in RelationShipQuestion.
   */
  Question(int degree, int questionType,int round,int degreeChange,Context mContext){
    this.degree=degree;
    this.questionType=questionType;
    this.round=round;
    this.degreeChange=degreeChange;
    this.mContext = mContext;
  }

}
