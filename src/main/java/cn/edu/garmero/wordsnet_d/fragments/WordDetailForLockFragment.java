/*
 * Builds a compact word card: lemma, phonetic text in the styled font, senses and up to two
 * related words with their definitions from WordDataManager. When AudioFileHelper reports audio
 * for the word, the sound icon and the header both play it through ReviewRecordManager.
 * LockTouchListener receives touches on the whole root view. onPause makes the bottom layout
 * invisible.
 */
package cn.edu.garmero.wordsnet_d.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.data.data_word.ExamQuestion;
import cn.edu.garmero.wordsnet_d.data.data_word.OneWord;
import cn.edu.garmero.wordsnet_d.data.data_word.WordDataManager;
import cn.edu.garmero.wordsnet_d.media.ReviewRecordManager;
import cn.edu.garmero.wordsnet_d.util.TextStyler;
import cn.edu.garmero.wordsnet_d.wordmark.AudioFileHelper;

import java.util.List;

public class WordDetailForLockFragment extends Fragment implements View.OnClickListener {
	public View rootView;
	private TextView wordText;
	private TextView phoneticText;
	private TextView translationText;
	private ImageView soundIcon;
	private RelativeLayout soundLayout;
	private Activity activity;
	private TextView relation1Word;
	private TextView relation2Word;
	private TextView relation1Text;
	private TextView relation2Text;
	
	private List<ExamQuestion> relationItems;
	LinearLayout bottomLayout;
	private OneWord oneWord;
	
	/**
	 * The word can only come in through this constructor. With the no-arg constructor the card
	 * stays unbound, because no setter exists.
	 */
	public WordDetailForLockFragment(OneWord oneWord) {
		this.oneWord = oneWord;
	}
	
	public WordDetailForLockFragment() {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.word_detail_fragment3, null);
		wordText = (TextView) rootView.findViewById(R.id.word_text);
		phoneticText = (TextView) rootView.findViewById(R.id.phonetic_text);
		translationText = (TextView) rootView.findViewById(R.id.translation_text11);
		soundIcon = (ImageView) rootView.findViewById(R.id.hidden_image);
		soundLayout = (RelativeLayout) rootView.findViewById(R.id.header_layout);
		relation1Word = (TextView) rootView.findViewById(R.id.relation_item_word1);
		relation2Word = (TextView) rootView.findViewById(R.id.relation_item_word2);
		relation1Text = (TextView) rootView.findViewById(R.id.relation_item_def1);
		relation2Text = (TextView) rootView.findViewById(R.id.relation_item_def2);
		bottomLayout = (LinearLayout) rootView.findViewById(R.id.fragment3_bottom);
		// Binding needs the views just found, so it happens only here, after inflation.
		if (oneWord != null)
			bindWord();
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hiding the bottom layout on pause makes the card resume with it invisible.
		bottomLayout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Fills the texts, loads and binds the relations, enables sound only when audio exists and
	 * routes root-view touches to touchListener.
	 */
	private void bindWord() {
		wordText.setText(oneWord.getLemma());
		TextStyler.getInstance(activity).applyFont(phoneticText);
		phoneticText.setText(oneWord.getPhonetic());
		translationText.setText(oneWord.getSenses());
		// Relations are fetched by word id, and bindRelations uses only the first two.
		relationItems = WordDataManager.getInstance().getRelations(activity, oneWord.getWordId());
		bindRelations();
		// Without audio the icon is hidden and no click listeners are set, so neither the icon nor
		// the header triggers playback.
		if (AudioFileHelper.hasAudio(activity, oneWord)) {
			soundIcon.setVisibility(View.VISIBLE);
			soundIcon.setOnClickListener(this);
			soundLayout.setOnClickListener(this);
		} else 
			soundIcon.setVisibility(View.GONE);
		rootView.setOnTouchListener(touchListener);
	}

	/**
	 * Created with the fragment, so it is ready before bindWord attaches it.
	 */
	View.OnTouchListener touchListener = new LockTouchListener(this);
	
	@Override
	public void onClick(View v) {
		// The icon and the header layout share this listener; both play the same word.
		if (v == soundIcon || v == soundLayout) {
			ReviewRecordManager.getInstance(activity).play(oneWord);
		}
	}
	
	/**
	 * Writes item 0 into the first slot and item 1 into the second. With fewer items the remaining
	 * slots keep their layout text. Any exception, including one from a null list, is logged and
	 * swallowed.
	 */
	public void bindRelations() {
		try {
			if (relationItems.size() >= 1) {
				ExamQuestion curItem = relationItems.get(0);
				relation1Word.setText(curItem.getWord());
				relation1Text.setText(curItem.getDefinition());
			}
			if (relationItems.size() >= 2) {
				ExamQuestion curItem = relationItems.get(1);
				relation2Word.setText(curItem.getWord());
				relation2Text.setText(curItem.getDefinition());
			}
		} catch (Exception e) {
			Log.e("reLoadRelationShip抛出异常", "异常异常");
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
}
