/*
 * Wraps one word as a test question: text, phonetic and ID come from the OneWord, and the word's
 * relationships are rendered as note views. The answer handlers record a degree change only on
 * round 0. On a wrong answer they also mark the word as forgotten, or move a new word to familiar.
 * updateWordSenseDegree applies the recorded change to the word's sense degree, stamps the test
 * time and writes it through WordFactory. It promotes the word to familiar once that degree equals
 * the length of WordFactory.wordReviewTime.
 */
package cn.edu.garmero.wordsnet_d.data.test;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.data.DataManager;
import cn.edu.garmero.wordsnet_d.data.OneWord;
import cn.edu.garmero.wordsnet_d.data.RelationShip;
import cn.edu.garmero.wordsnet_d.db.WordFactory;

import java.util.ArrayList;
import java.util.List;

public class WordSenseQuestion  extends Question implements Comparable<WordSenseQuestion>{

	public OneWord question;

	public WordSenseQuestion(OneWord question, int degree, int questionType, int round, int degreeChange,Context mContext) {
		super(degree, questionType, round, degreeChange,mContext);
		this.question = question;
		this.testType = 0;
	}

	@Override
	public int compareTo(WordSenseQuestion another) {
		// Ordering follows OneWord's own compareTo.
		return this.question.compareTo(another.question);
	}

	@Override
	public String getCn() {
		return question.getSensesSenior();
	}

	@Override
	public String getEng() {
		return question.getLemma();
	}

	@Override
	public String getPhonetic() {
		return question.getPhonetic();
	}

	@Override
	public String getLemma() {
		return question.getLemma();
	}


	/**
	 * For a new word the change is applied at once. For a known word it is only recorded, for
	 * finishCurWordTest to apply later. Later rounds leave the recorded change untouched.
	 */
	@Override
	public void setDegree_fmWhenRightAnswer() {
		// 只在第一轮记录等级变化。
		if (round == 0) {
			// 已学词测试答对，记录升级。
			if (getDegree() != 0) {
				setDegreeChange(1);
			}
			// 生词测试答对
			else {
				setDegreeChange(1);
				updateWordSenseDegree();
			}
		}
	}

	/**
	 * A known word is marked forgotten on every round, but the -1 change is recorded only on round
	 * 0.
	 */
	@Override
	public void setDegree_fmWhenWrongAnswer() {
		// 熟词
		if (getDegree() != 0) {
			WordFactory.getInstance(mContext).markCurrentForgetWord(question);
			if (round == 0)
				setDegreeChange(-1);
		}
		// 生词答错时，手动升级成熟词
		else {
			DataManager.getInstance().changeUnLearnToFamiliar(question, mContext);
			Toast.makeText(mContext, question.getLemma() + "已升级为熟词",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Does nothing when the recorded change is 0. A +1 that brings the degree to 1 moves the word
	 * from unlearned to unfamiliar. Reaching wordReviewTime.length triggers a lookup, and
	 * promotion is skipped when the lookup returns null.
	 */
	void updateWordSenseDegree() {
		// 生词测试有升级或者降级时，更新等级，更新时间，以及生词测试有升级时的特殊操作。
		if (this.getDegreeChange() != 0) {
			if (this.getDegreeChange() == 1) {
				question.setSenseDegree_fmWhenRightAnswer();
				if (question.getSense_degree_fm() == 1) {
					DataManager.getInstance().changeUnLearnToUnFamiliar(question, mContext);
//加入生词本
					Log.e("加为生词",question.getLemma());
				}
			} else if (this.getDegreeChange() == -1) {
				question.setSenseDegree_fmWhenWrongAnswer();
			}
			question.setLast_test_time(WordFactory.getTime());
			this.updateDatebaseAfterTest(WordFactory.getInstance(mContext));
			// 熟悉度达到复习次数上限时，升级为熟词。

			if (question.getSense_degree_fm() == WordFactory.wordReviewTime.length) {
				OneWord word = DataManager.getInstance().findWord(question, mContext);
				if(word!=null){
					DataManager.getInstance().changeUnFamiliarToFamiliar(word, mContext);
					Toast.makeText(mContext,
							word.getLemma() + "已升级为熟词",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	// 更新最后测试时间
	@Override
	public void setLast_test_time(int date) {
		question.setLast_test_time(date);
	}

	@Override
	public void updateDatebaseAfterTest(WordFactory wf) {
		wf.markCurrentTestedWord(question);
	}

	@Override
	public List<View> creatView(LayoutInflater mInflater,
			WordFactory wf) {
		List<View> list = new ArrayList<View>();
		// Each relationship returned for this word becomes one note view, in the order returned.
		List<RelationShip> relationShipList = wf.getRelationshipOfWord(question.getIndex_word_id(), 2);
		for (int i = 0; i < relationShipList.size(); i++) {
			View v = createRelationShipView(mInflater, relationShipList.get(i));
			list.add(v);
		}
		return list;
	}

	private View createRelationShipView(LayoutInflater mInflater,
			RelationShip relationShip) {
		// Inflated without a parent, so the layout params are set by hand below.
		View view = mInflater.inflate(R.layout.view_word_note_item, null);

		LinearLayout wordNoteItemLayout = (LinearLayout) view
				.findViewById(R.id.word_note_item_layout);
		TextView lemma = (TextView) view
				.findViewById(R.id.word_note_item_word);
		TextView phe = (TextView) view.findViewById(R.id.word_note_item_phe);
		TextView traslation = (TextView) view
				.findViewById(R.id.word_note_item_translation);

		ViewFlipper familiarFlipper = (ViewFlipper) view
				.findViewById(R.id.familiar_flipper);
		// The familiarity flipper is hidden for relationship entries.
		familiarFlipper.setVisibility(View.GONE);

		// 在这里动态调整列表项之间的间隔
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, 5);
		wordNoteItemLayout.setLayoutParams(lp);

		
		lemma.setText(relationShip.getColloc_eng());
		phe.setText("");// 关系下无发音
		traslation.setText(relationShip.getColloc_cn());
		return view;
	}

	@Override
	public int getFamiliarDegree() {
		return this.question.getSense_degree_fm();
	}

	@Override
	public int getID() {
		// This is the word's index_word_id, which TestManager passes to WordFactory to find the
		// word's relationships.
		return question.getIndex_word_id();
	}

	@Override
	public Object getQuestion() {
		return question;
	}

	
}
