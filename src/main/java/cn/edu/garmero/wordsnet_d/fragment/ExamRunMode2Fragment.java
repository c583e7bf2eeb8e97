/*
 * Shows one word as a recall card: the lemma is shown and spoken, while the meaning, affix note
 * and relationships stay hidden until the user taps the display area, and the user then reports
 * remembered or forgot. Those answers, and the request to open the write window, go to the host
 * through the TestActivityInterface passed in the constructor. The host can reuse one instance for
 * a series of words by calling initViewForNewWord, but only after onCreateView has bound the view
 * fields. Relationships for the current word come from DataManager and are rebuilt into the
 * container on each new word.
 */
package cn.edu.garmero.wordsnet_d.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.WordDetailActivity;
import cn.edu.garmero.wordsnet_d.activity.WordDetailListActivity;
import cn.edu.garmero.wordsnet_d.data.DataManager;
import cn.edu.garmero.wordsnet_d.data.OneWord;
import cn.edu.garmero.wordsnet_d.data.RelationShip;
import cn.edu.garmero.wordsnet_d.data.test.TestActivityInterface;
import cn.edu.garmero.wordsnet_d.datapersistent.FileManager;
import cn.edu.garmero.wordsnet_d.media.VoicePlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamRunMode2Fragment extends Fragment implements View.OnClickListener{
	private static final String BUNDLE_KEY_WORD_DETAIL = "bundle_key_word_detail";
	private TestActivityInterface mExamRunActivity;
	/**
	 * True only when the hosting activity is a WordDetailListActivity; it is read only by the
	 * linked collocation builder to decide whether tokens become clickable.
	 */
	private boolean mIsFirstLevel;
	private OneWord mOneWord;
	private List<RelationShip> mRelationShipList;
	
	private RelativeLayout playLemma;
	private TextView mWordText;
	private TextView mWordPhonetic;
	private TextView mWordCn;
	private TextView mWordAff;
	private LinearLayout mRelationshipContainer;

	private LinearLayout mReadButton;
	private TextView mWriteButton;

	private TextView displayButton;
	private Button rememberButton;
	private Button forgetButton;
	
	private FrameLayout displayFlipper;
	private ViewFlipper buttonFlipper;
	
	private ScrollView wordDisplayView;
	
	
	/**
	 * Word and callback come only from here; with the no-argument constructor both stay null and
	 * onCreateView leaves the card unfilled until initViewForNewWord supplies a word.
	 */
	public ExamRunMode2Fragment(OneWord onWord,TestActivityInterface examRunActivity) {
		mOneWord = onWord;
		mExamRunActivity = examRunActivity;
	}
	
	public ExamRunMode2Fragment(){
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsFirstLevel = getActivity() instanceof WordDetailListActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_exam_run_mode2, null);
		mWordText = (TextView) v.findViewById(R.id.word_detail_word);
		mWordPhonetic = (TextView) v.findViewById(R.id.word_detail_phonetic);
		mWordCn = (TextView) v.findViewById(R.id.word_detail_cn);
		mWordAff = (TextView) v.findViewById(R.id.word_aff);
		mRelationshipContainer = (LinearLayout) v.findViewById(R.id.word_detail_relation_ship_item_container);
		mReadButton = (LinearLayout) v.findViewById(R.id.read_button);
		mWriteButton = (TextView) v.findViewById(R.id.write_button);
		
		displayButton=(TextView)v.findViewById(R.id.test_display_button);
		rememberButton = (Button) v.findViewById(R.id.test_remember_button);
		forgetButton = (Button) v.findViewById(R.id.test_forget_button);
		displayFlipper=(FrameLayout)v.findViewById(R.id.diplay_flipper);
		buttonFlipper=(ViewFlipper)v.findViewById(R.id.button_flipper);
		wordDisplayView=(ScrollView)v.findViewById(R.id.word_detail_scroll_view);
		playLemma = (RelativeLayout) v.findViewById(R.id.play_sound);
		
		// The button flipper is put on its second child here and this class never changes it
		// afterwards.
		buttonFlipper.setDisplayedChild(1);
		// Filling the card needs both the views bound above and a word, so it only happens here
		// when the constructor already supplied one.
		if(mOneWord!=null){
			initView();
		}
		return v;
	}
	
	/**
	 * Replaces the word and resets the card to its hidden state; it must follow onCreateView,
	 * because initView writes to the view fields bound there.
	 */
	public void initViewForNewWord(OneWord oneWord){
		mOneWord = oneWord;
		initView();
	}
	private void initView() {
		mWordText.setText(mOneWord.getLemma());
		mWordPhonetic.setText(mOneWord.getPhonetic());
		mWordCn.setText(mOneWord.getSensesSenior());
		// The affix line is removed from layout (GONE) when the note is null or empty, so no blank
		// prefixed row is left behind.
		if(mOneWord.getAff_content()!=null && mOneWord.getAff_content().length()>0){
			mWordAff.setText("[记]" + mOneWord.getAff_content());
			mWordAff.setVisibility(View.VISIBLE);
		}else{
			mWordAff.setVisibility(View.GONE);
		}
		// Fetched by the word's index id on every initView, then reLoadRelationShip clears and
		// rebuilds the container from this list.
		mRelationShipList = DataManager.getInstance().getRelationShipList(getActivity(), mOneWord.getIndex_word_id());
		reLoadRelationShip();
		
		// Each new word starts hidden: the display prompt is shown, the details scroll view and
		// the write button are hidden, and the lemma is spoken straight away.
		displayButton.setVisibility(View.VISIBLE);
		wordDisplayView.setVisibility(View.GONE);
		VoicePlayer.getInstance().play(mOneWord.getLemma());
		
		mWriteButton.setVisibility(View.GONE);
		mWriteButton.setOnClickListener(this);
		
		// Only the read button depends on a local voice file; the playLemma area gets a listener
		// below whatever the file check returns.
		if(FileManager.isVoiceFileExist(mOneWord.getLemma())){
			mReadButton.setOnClickListener(this);
		}else{
			removeReadIcon();
		}
		
		displayFlipper.setOnClickListener(this);
		rememberButton.setOnClickListener(this);
		forgetButton.setOnClickListener(this);		
		playLemma.setOnClickListener(this);
	}
	
	/**
	 * Drops the speaker background, applies fixed padding and gives the phonetic text new
	 * wrap-content params with zero margins, which replaces any margins it had from the layout.
	 */
	void removeReadIcon(){
		mReadButton.setBackgroundDrawable(null);
		mReadButton.setPadding(0, 12, 0, 15);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, 0);
		mWordPhonetic.setLayoutParams(lp);
	}
	
	@Override
	public void onClick(View view) {
		if(view == mWriteButton){
			mExamRunActivity.displayWriteView();
			mExamRunActivity.showWriteWindow();
		}else if(view == mReadButton || view==playLemma){//发音
			VoicePlayer.getInstance().play(mOneWord.getLemma());
		}else if(view==displayFlipper){
			displayButton.setVisibility(View.GONE);
			wordDisplayView.setVisibility(View.VISIBLE);
			mWriteButton.setVisibility(View.VISIBLE);
		}
		else if(view==forgetButton){
			mExamRunActivity.next(false);
		}else if(view==rememberButton){
			mExamRunActivity.next(true);
		}
	}
	
	/**
	 * The null check lets this be called before the view exists. Clearing first means repeated
	 * calls replace the items rather than append duplicates, and a null list just leaves the
	 * container empty.
	 */
	public void reLoadRelationShip(){
		if(mRelationshipContainer != null){
			mRelationshipContainer.removeAllViews();
			if(mRelationShipList != null){
				for(int i = 0; i < mRelationShipList.size(); i++){
					RelationShip rs = mRelationShipList.get(i);
					View rsItem = createRelationshipItemView(rs);
					mRelationshipContainer.addView(rsItem);
				}
			}
		}
	}
	
	/**
	 * Both flippers start on child index 1 and the en/cn buttons only set that same child again.
	 * The example checkbox is always hidden, and the English side uses the no-link builder.
	 */
	private View createRelationshipItemView(RelationShip rs){
		View itemView = View.inflate(getActivity(), R.layout.view_relationship_item, null);
		final ViewFlipper enFlipper = (ViewFlipper) itemView.findViewById(R.id.relation_en_flipper);
		final ViewFlipper cnFlipper = (ViewFlipper) itemView.findViewById(R.id.relation_cn_flipper);
		enFlipper.setDisplayedChild(1);
		cnFlipper.setDisplayedChild(1);
		LinearLayout relationEnContainer = (LinearLayout) itemView.findViewById(R.id.relation_en_string_container);
		createRelationEnContainerWithoutLink(relationEnContainer, rs);
		TextView cnText = (TextView) itemView.findViewById(R.id.relation_cn_string);
		cnText.setText(rs.getColloc_cn());
		TextView mEnButton = (TextView) itemView.findViewById(R.id.relation_en_button);
		TextView mCnButton = (TextView) itemView.findViewById(R.id.relation_cn_button);
		CheckBox mExaButton = (CheckBox) itemView.findViewById(R.id.example_button);
		mEnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enFlipper.setDisplayedChild(1);
			}
		});
		mCnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cnFlipper.setDisplayedChild(1);
			}
		});
		mExaButton.setVisibility(View.GONE);
		return itemView;
	}
	/**
	 * 不带链接
	 * @param relationEnContainer
	 * @param rs
	 */
	void createRelationEnContainerWithoutLink(LinearLayout relationEnContainer, RelationShip rs){
		// The whole English collocation goes into one TextView. The 10dp right margin becomes
		// pixels through the display density, for example 10 * 2.0 = 20px on a density-2 screen.
		TextView tv = new TextView(getActivity());
		tv.setGravity(Gravity.LEFT);
		tv.setTextSize(16);
		tv.setTextColor(getResources().getColor(R.color.word_text_color));
		tv.setText(rs.getColloc_eng());
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		para.rightMargin = (int) (10 * getResources().getDisplayMetrics().density);
		tv.setLayoutParams(para);
		relationEnContainer.addView(tv);
	}
	
	/**
	 * Splits the collocation into space-separated tokens and parses word_str as ';'-separated
	 * "wordId,position" pairs into a position-to-id map, skipping any pair that does not have
	 * exactly two parts. For example, "12,0;34,2" yields {0→12, 2→34}, so tokens 0 and 2 are
	 * underlined and, when mIsFirstLevel is true, open their words. Integer.valueOf throws
	 * NumberFormatException on a non-numeric part.
	 */
	void createRelationEnContainerWithLink(LinearLayout relationEnContainer, RelationShip rs){
		String[] rsEng = rs.getColloc_eng().split(" ");
		String[] relation = rs.getWord_str().split(";");
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		String[] s;
		int i = 0;
		for (i = 0; i < relation.length; i++) {
			s = relation[i].split(",");
			if (s.length == 2){
				map.put(Integer.valueOf(s[1]), Integer.valueOf(s[0]));
			}
		}
		if (rsEng.length > 0) {
			for (i = 0; i < rsEng.length; i++) {
				TextView tv = new TextView(getActivity());
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(16);
				tv.setTextColor(getResources().getColor(R.color.word_text_color));
				tv.setText(rsEng[i]);
				if (map.containsKey(i) && mIsFirstLevel) {
					// The id is copied to a final local so the anonymous listener can open
					// WordDetailActivity for that linked word.
					final int linkId = map.get(i);
					tv.setBackgroundResource(R.drawable.write_underline_bg);
					tv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							WordDetailActivity.startActivity(getActivity(), linkId);
						}
					});
				}
				LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				para.rightMargin = (int) (10 * getResources().getDisplayMetrics().density);
				tv.setLayoutParams(para);
				relationEnContainer.addView(tv);
			}
		}
	}
	
}
