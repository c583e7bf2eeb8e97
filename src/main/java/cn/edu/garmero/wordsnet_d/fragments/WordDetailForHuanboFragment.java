/*
 * Shows one word in a flipper layout: lemma, phonetic text in the styled font, senses, related
 * words drawn by DefinitionView, an optional memory note and the level label. The word is either
 * passed to the constructor and bound in onCreateView, or passed later through setWord. The hidden
 * image and the hidden sentence are collapsed on creation. A pair of icon resources is chosen by
 * night mode.
 */
package cn.edu.garmero.wordsnet_d.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.data.DebugUtil;
import cn.edu.garmero.wordsnet_d.data.data_word.OneWord;
import cn.edu.garmero.wordsnet_d.util.TextStyler;
import cn.edu.garmero.wordsnet_d.util.ThemeUtil;

public class WordDetailForHuanboFragment extends Fragment {
	private ViewFlipper viewFlipper;
	private LinearLayout contentLayout;
	private TextView wordText;
	private TextView phoneticText;
	private TextView translationText;
	private TextView noteText;
	private TextView detailText;
	private LinearLayout relationLayout;
	private ImageView hiddenImage;
	private TextView hiddenSentenceText;
	private Activity activity;
	private OneWord oneWord;
	private View rootView;
	/**
	 * Two drawables picked in onCreateView: the night-mode pair or the normal pair.
	 */
	private int[] iconResIds;
	
	/**
	 * A word given here is bound as soon as the views are inflated.
	 */
	public WordDetailForHuanboFragment(OneWord oneWord) {
		this.oneWord = oneWord;
	}
	
	/**
	 * Leaves oneWord null; onCreateView then skips binding until setWord is called.
	 */
	public WordDetailForHuanboFragment() {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.word_detail_fragment2, null);
		viewFlipper = (ViewFlipper) rootView.findViewById(R.id.word_inner_viewflipper);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.word_inner_content);
		wordText = (TextView) rootView.findViewById(R.id.word_text);
		phoneticText = (TextView) rootView.findViewById(R.id.phonetic_text);
		// activity is already set here because onAttach runs before onCreateView.
		TextStyler.getInstance(activity).applyFont(phoneticText);
		translationText = (TextView) rootView.findViewById(R.id.translation_text11);
		relationLayout = (LinearLayout) rootView.findViewById(R.id.word_inner_relationship);
		hiddenImage = (ImageView) rootView.findViewById(R.id.hidden_image);
		hiddenSentenceText = (TextView) rootView.findViewById(R.id.hidden_sentence_text);
		detailText = (TextView) rootView.findViewById(R.id.wordDetail);
		noteText = (TextView) rootView.findViewById(R.id.word_inner_content_note);
		hiddenSentenceText.setBackgroundDrawable(null);
		hiddenSentenceText.setVisibility(View.GONE);
		hideImage();
		if (oneWord != null)
			bindWord();
		iconResIds = new int[2];
		if (ThemeUtil.isNightMode()) {
			iconResIds[0] = R.drawable.volume_bottomrecord_playing_night;
			iconResIds[1] = R.drawable.volume_bottomrecord_playing;
		} else {
			iconResIds[0] = R.drawable.richscan_recording_selector;
			iconResIds[1] = R.drawable.richscan_recording;
		}
		
		return rootView;
	}
	
	/**
	 * bindWord writes straight into the views, so this must be called after onCreateView has
	 * inflated them.
	 */
	public void setWord(OneWord oneWord) {
		this.oneWord = oneWord;
		bindWord();
	}
	
	/**
	 * A null word is logged and the views keep whatever they showed before.
	 */
	private void bindWord() {
		if (oneWord == null) {
			DebugUtil
					.logError(activity,
							"in WordDetailForHuanboFragment initView(): mOneWord is null");
			return;
		}
		wordText.setText(oneWord.getLemma());
		phoneticText.setText(oneWord.getPhonetic());
		translationText.setText(oneWord.getSenses());
		loadRelations();
		// The note row appears only for non-empty affix content and is prefixed with "[记]". Null
		// or "" collapses it.
		if (oneWord.getAffContent() == null
				|| oneWord.getAffContent().length() <= 0)
			noteText.setVisibility(View.GONE);
		else {
			noteText.setText("[记]" + oneWord.getAffContent());
			noteText.setVisibility(View.VISIBLE);
		}
		detailText.setText(oneWord.getLevelLabel());
	}

	
	/**
	 * Delegates to DefinitionView.bind, which fills relationLayout from the current word.
	 */
	public void loadRelations() {
		DefinitionView.bind(relationLayout, oneWord, activity);
	}

	void hideImage() {
		hiddenImage.setVisibility(View.GONE);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
}
