/*
 * Shows a word detail page: a header with lemma, phonetic text, an audio icon and the level label,
 * plus a body hosted as a child WordInnerFragment under the tag "wordDetail". bindWord runs from
 * onCreateView when a word was given, or from setWord later, and rebuilds the inner fragment each
 * time. A checkbox mirrors the "SearchToStudy" setting. setupActionButton shows the study action
 * and marks StudyState changed. Click and check handling is delegated to listener classes built
 * with this fragment.
 */
package cn.edu.garmero.wordsnet_d.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.data.data_word.OneWord;
import cn.edu.garmero.wordsnet_d.util.TextStyler;
import cn.edu.garmero.wordsnet_d.util.ThemeUtil;
import cn.edu.garmero.wordsnet_d.wordmark.AudioFileHelper;
import cn.edu.garmero.wordsnet_d.wordmark.SettingsHelper;

public class WordDetailFragment extends Fragment {
	private ScrollView scrollView;
	private ViewFlipper viewFlipper;
	private LinearLayout contentLayout;
	TextView wordText;
	private TextView phoneticText;
	private TextView detailText;
	private ImageView addIcon;
	LinearLayout actionLayout;
	CheckBox searchToStudyCheck;
	Button actionButton;
	private PopupWindow popupWindow;
	private View rootView;
	private RelativeLayout headerLayout;
	int[] iconResIds;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	private Fragment innerFragment;
	Activity activity;
	/**
	 * One-shot flag read in onCreateView and then reset to false. setActionVisible must be called
	 * before the view is created to have any effect.
	 */
	private boolean actionVisible = false;
	/**
	 * Cleared at every bind; the flag is read and set outside this class.
	 */
	boolean needsRefresh = false;

	OneWord oneWord;
	
	public WordDetailFragment(OneWord oneWord) {
		this.oneWord = oneWord;
	}
	
	public WordDetailFragment() {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.word_detail_fragment, null);
		viewFlipper = (ViewFlipper) rootView.findViewById(R.id.word_inner_viewflipper);
		scrollView = (ScrollView) rootView.findViewById(R.id.word_scrollview);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.word_inner_content);
		wordText = (TextView) rootView.findViewById(R.id.word_text);
		phoneticText = (TextView) rootView.findViewById(R.id.phonetic_text);
		TextStyler.getInstance(activity).applyFont(phoneticText);
		addIcon = (ImageView) rootView.findViewById(R.id.hidden_image);
		actionLayout = (LinearLayout) rootView.findViewById(R.id.actionLayout);
		searchToStudyCheck = (CheckBox) rootView.findViewById(R.id.searchToStudy);
		actionButton = (Button) rootView.findViewById(R.id.word_to_study);
		detailText = (TextView) rootView.findViewById(R.id.wordDetail);
		headerLayout = (RelativeLayout) rootView.findViewById(R.id.header_layout);
		
		// When the flag is set the level label is made visible; otherwise the action button is
		// collapsed until setupActionButton shows it.
		if (actionVisible)
			detailText.setVisibility(View.VISIBLE);
		else
			actionButton.setVisibility(View.GONE);
		
		actionVisible = false;
		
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
	 * Built with the fragment; setupActionButton attaches it to the action button.
	 */
	View.OnClickListener actionListener = new StudyButtonClickListener(this);
	
	/**
	 * bindWord touches the views, so this needs onCreateView to have run.
	 */
	public void setWord(OneWord oneWord) {
		this.oneWord = oneWord;
		bindWord();
	}

	/**
	 * The checkbox state is loaded before its listener is attached, so loading the stored value
	 * does not fire the listener.
	 */
	private void bindWord() {
		searchToStudyCheck.setChecked(SettingsHelper.getBoolean(
				"SearchToStudy", activity));
		searchToStudyCheck.setOnCheckedChangeListener(new SearchToStudyCheckedListener(this));
		needsRefresh = false;
		String word = oneWord.getLemma();
		wordText.setText(word);
		phoneticText.setText(oneWord.getPhonetic());

		// Both branches create a fresh WordInnerFragment for the current word. The first bind adds
		// it under the "wordDetail" tag, and later binds replace it, so at most one inner fragment
		// holds that tag.
		fragmentManager = getChildFragmentManager();
		transaction = fragmentManager.beginTransaction();
		// 第一次创建
		innerFragment = fragmentManager.findFragmentByTag("wordDetail");
		if (innerFragment == null) {
			innerFragment = new WordInnerFragment();
			innerFragment.setArguments(WordInnerFragment.createArguments(oneWord,
					false, false));
			transaction.add(2131296704, innerFragment, "wordDetail").commit();
		} else {
			innerFragment = new WordInnerFragment();
			innerFragment.setArguments(WordInnerFragment.createArguments(oneWord,
					false, false));
			transaction.replace(2131296704, innerFragment, "wordDetail").commit();
		}
		// The icon is shown only for words with audio; the check is repeated below to attach the
		// icon and header listeners.
		if (AudioFileHelper.hasAudio(activity, oneWord)) 
			showAddIcon();
		else
			hideAddIcon();

		popupWindow = null;
		// The popup is reset for each word. With audio, the icon and the header get fresh
		// listeners; without audio, none are attached here.
		if (AudioFileHelper.hasAudio(activity, oneWord)) {
			addIcon.setOnClickListener(new AddIconClickListener(this));
			headerLayout.setOnClickListener(new HeaderClickListener(this));
		} else {
			hideAddIcon();
		}
		detailText.setText(oneWord.getLevelLabel());
	}
	
	private void showAddIcon() {
		addIcon.setVisibility(View.VISIBLE);
	}

	void hideAddIcon() {
		addIcon.setVisibility(View.GONE);
	}

	/**
	 * A word already learned for this activity hides the whole action layout, but the button
	 * itself is still made visible and wired. StudyState is flagged as changed on every call.
	 */
	public void setupActionButton() {
		if (oneWord.isLearned(activity))
			actionLayout.setVisibility(View.GONE);
		else {
			actionLayout.setVisibility(View.VISIBLE);
		}
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setOnClickListener(actionListener);
		cn.edu.garmero.wordsnet_d.activity.StudyState.getInstance().setChanged(true);
		
	}
	
	/**
	 * A null argument throws NullPointerException when it is unboxed into the field.
	 */
	public void setActionVisible(Boolean actionVisible) {
		this.actionVisible = actionVisible;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	/**
	 * Built with the fragment, so each listener can read its word and views; none of them is
	 * attached in this class.
	 */
	View.OnClickListener collectListener = new CollectClickListener(this);
	View.OnClickListener playListener = new PlayClickListener(this);
	View.OnClickListener popupListener = new PopupClickListener(this);
	View.OnClickListener dismissListener = new DismissClickListener(this);
}
