/*
 * Shows one word as a review card during an exam run: the lemma, phonetic, senses, an optional
 * mnemonic line and its collocations loaded through DataManager. The pronunciation plays when the
 * word loads. The details stay hidden until the user taps the display frame, which shows the
 * scroll view, switches the button flipper to its second child and shows the write button. The
 * easy button then calls ExamRunActivity.next with false and the next button calls it with true.
 * mIsFirstLevel depends on whether the host is a WordDetailListActivity, and only the
 * link-building variant of the collocation view reads it.
 */
package cn.edu.garmero.wordsnet_d.fragment;

import android.app.Activity;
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
import cn.edu.garmero.wordsnet_d.activity.ExamRunActivity;
import cn.edu.garmero.wordsnet_d.activity.WordDetailActivity;
import cn.edu.garmero.wordsnet_d.activity.WordDetailListActivity;
import cn.edu.garmero.wordsnet_d.data.DataManager;
import cn.edu.garmero.wordsnet_d.data.OneWord;
import cn.edu.garmero.wordsnet_d.data.RelationShip;
import cn.edu.garmero.wordsnet_d.datapersistent.FileManager;
import cn.edu.garmero.wordsnet_d.media.VoicePlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamRunMode1Fragment extends Fragment implements
		View.OnClickListener {

	private TextView mWordText;
	private TextView mWordPhonetic;
	private TextView mWordCn;
	private TextView mWordAff;
	private LinearLayout mReadButton;
	private RelativeLayout playLemma;
	private TextView mWriteButton;
	private TextView displayButton;
	private List<RelationShip> mRelationShipList;
	private LinearLayout mRelationshipContainer;
	private OneWord mOneWord;
	private Button easyButton;
	private Button nextButton;
	private ScrollView wordDisplayView;
	private FrameLayout displayFlipper;
	private ViewFlipper buttonFlipper;
	private ExamRunActivity mExamRunActivity;
	/**
	 * True only when the hosting activity is a WordDetailListActivity. It gates whether
	 * collocation words become clickable links in createRelationEnContainerWithLink.
	 */
	private boolean mIsFirstLevel;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public ExamRunMode1Fragment() {
	}

	/**
	 * When the system recreates this fragment through the empty constructor, the word stays null,
	 * so onCreateView does not call initView.
	 */
	public ExamRunMode1Fragment(OneWord word, ExamRunActivity activity) {
		this.mOneWord = word;
		mExamRunActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is recovered from the host only when none was passed in, and only if the
		// host is an ExamRunActivity.
		Activity a = getActivity();
		if (mExamRunActivity == null && a instanceof ExamRunActivity)
			mExamRunActivity = (ExamRunActivity) a;
		if (a instanceof WordDetailListActivity) {
			mIsFirstLevel = true;
		} else {
			mIsFirstLevel = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_exam_run_mode1, null);
		mWordText = (TextView) v.findViewById(R.id.word_detail_word);
		mWordPhonetic = (TextView) v.findViewById(R.id.word_detail_phonetic);
		mWordCn = (TextView) v.findViewById(R.id.word_detail_cn);
		mWordAff = (TextView) v.findViewById(R.id.word_aff);
		mRelationshipContainer = (LinearLayout) v
				.findViewById(R.id.word_detail_relation_ship_item_container);
		mReadButton = (LinearLayout) v.findViewById(R.id.read_button);
		mWriteButton = (TextView) v.findViewById(R.id.write_button);
		displayButton = (TextView) v.findViewById(R.id.test_display_button);
		easyButton = (Button) v.findViewById(R.id.test_easy_button);
		nextButton = (Button) v.findViewById(R.id.test_next_button);
		displayFlipper = (FrameLayout) v.findViewById(R.id.diplay_flipper);
		buttonFlipper = (ViewFlipper) v.findViewById(R.id.button_flipper);
		wordDisplayView = (ScrollView) v
				.findViewById(R.id.word_detail_scroll_view);
		playLemma = (RelativeLayout) v.findViewById(R.id.play_sound);

		if (mOneWord != null) {
			initView();
		}
		return v;
	}

	/**
	 * Must only be called after onCreateView, because initView writes to the bound views.
	 */
	public void initViewForNewWord(OneWord word) {
		this.mOneWord = word;
		initView();
	}

	private void initView() {
		mWordText.setText(mOneWord.getLemma());
		mWordPhonetic.setText(mOneWord.getPhonetic());
		mWordCn.setText(mOneWord.getSensesSenior());
		// The mnemonic line is hidden when the content is null or empty. Otherwise it is shown
		// with the "[记]" prefix.
		if(mOneWord.getAff_content()!=null&&mOneWord.getAff_content().length()>0) {
		mWordAff.setText("[记]"+mOneWord.getAff_content());
		mWordAff.setVisibility(View.VISIBLE);
		} else mWordAff.setVisibility(View.GONE);
		// Collocations are fetched again on every initView, keyed by the word's index id, and the
		// list replaces the one for the previous word.
		mRelationShipList = DataManager.getInstance().getRelationShipList(
				getActivity(), mOneWord.getIndex_word_id());
		reLoadRelationShip();

		// Returns the card to its hidden state, with the prompt visible, the details gone and the
		// first button set showing.
		displayButton.setVisibility(View.VISIBLE);
		wordDisplayView.setVisibility(View.GONE);
		buttonFlipper.setDisplayedChild(0);

		// The pronunciation plays on every load whatever the file check below finds. That check
		// only decides whether the read button gets a click listener.
		VoicePlayer.getInstance().play(mOneWord.getLemma());
		mWriteButton.setVisibility(View.GONE);
		mWriteButton.setOnClickListener(this);

		if (FileManager.isVoiceFileExist(mOneWord.getLemma())) {
			mReadButton.setOnClickListener(this);
		} else {
			// Without a voice file, the read button gets no listener and loses its icon
			// background.
			removeReadIcon();
		}
		displayFlipper.setOnClickListener(this);
		easyButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		playLemma.setOnClickListener(this);
	}

	/**
	 * Strips the read button's background and resets the phonetic text's layout params to wrap
	 * content with zero margins, so no gap remains where the icon was.
	 */
	void removeReadIcon() {
		mReadButton.setBackgroundDrawable(null);
		mReadButton.setPadding(0, 12, 0, 15);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, 0);
		mWordPhonetic.setLayoutParams(lp);
	}

	@Override
	public void onClick(View view) {
		if (view == mWriteButton) {
			// The write button only becomes visible after the details are revealed, so this branch
			// runs only after the reveal.
			mExamRunActivity.displayWriteView();
			mExamRunActivity.showWriteWindow();
		} else if (view == mReadButton || view == playLemma) {
			VoicePlayer.getInstance().play(mOneWord.getLemma());
		} else if (view == displayFlipper) {
			// Any tap on the display frame reveals the details. Repeated taps just set the same
			// state again.
			displayButton.setVisibility(View.GONE);
			wordDisplayView.setVisibility(View.VISIBLE);
			buttonFlipper.setDisplayedChild(1);
			mWriteButton.setVisibility(View.VISIBLE);
		} else if (view == easyButton) {
			// The easy button reports false and the next button reports true to the activity's
			// next call.
			mExamRunActivity.next(false);
		} else if (view == nextButton) {
			mExamRunActivity.next(true);
		}
	}

	/**
	 * 重新加载词组列表
	 */
	public void reLoadRelationShip() {
		// Before onCreateView the container is null, so nothing happens. A null list leaves the
		// container empty after it is cleared.
		if (mRelationshipContainer == null) {
			return;
		}
		mRelationshipContainer.removeAllViews();
		if (mRelationShipList == null) {
			return;
		}
		for (int i = 0; i < mRelationShipList.size(); i++) {
			RelationShip rs = mRelationShipList.get(i);
			View rsItem = createRelationshipItemView(rs);
			mRelationshipContainer.addView(rsItem);
		}
	}

	/**
	 * Builds one collocation row. Both flippers start on their second child, and the English and
	 * Chinese buttons select that same child again.
	 */
	private View createRelationshipItemView(RelationShip rs) {
		View itemView = View.inflate(getActivity(),
				R.layout.view_relationship_item, null);
		final ViewFlipper enFlipper = (ViewFlipper) itemView
				.findViewById(R.id.relation_en_flipper);
		final ViewFlipper cnFlipper = (ViewFlipper) itemView
				.findViewById(R.id.relation_cn_flipper);
		enFlipper.setDisplayedChild(1);
		cnFlipper.setDisplayedChild(1);
		LinearLayout relationEnContainer = (LinearLayout) itemView
				.findViewById(R.id.relation_en_string_container);
		// This card uses the variant without links, which puts the whole English phrase into one
		// TextView.
		createRelationEnContainerWithoutLink(relationEnContainer, rs);

		TextView cnText = (TextView) itemView.findViewById(R.id.relation_cn_string);
		cnText.setText(rs.getColloc_cn());

		TextView mEnButton = (TextView) itemView
				.findViewById(R.id.relation_en_button);
		TextView mCnButton = (TextView) itemView
				.findViewById(R.id.relation_cn_button);
		final CheckBox mExaButton = (CheckBox) itemView
				.findViewById(R.id.example_button);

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
		// The example toggle is hidden in this card.
		mExaButton.setVisibility(View.GONE);

		return itemView;
	}

	/**
	 * 创建没有链接的英文词组
	 */
	void createRelationEnContainerWithoutLink(
			LinearLayout relationEnContainer, RelationShip rs) {
		// Adds the English collocation as a single left-aligned, 16-size TextView with no click
		// behaviour.
		TextView tv = new TextView(getActivity());
		tv.setGravity(Gravity.LEFT);
		tv.setTextSize(16);
		tv.setTextColor(getResources().getColor(R.color.word_text_color));
		tv.setText(rs.getColloc_eng());
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// 10 dp is converted to pixels: at density 2.0 the right margin is 20 px.
		para.rightMargin = (int) (10 * getResources().getDisplayMetrics().density);
		tv.setLayoutParams(para);
		relationEnContainer.addView(tv);
	}

	/**
	 * 创建带链接的英文词组
	 */
	void createRelationEnContainerWithLink(LinearLayout relationEnContainer,
			RelationShip rs) {
		// Splits the phrase on spaces and reads word_str as semicolon-separated "id,position"
		// pairs, mapped position to id. For example, "12,0;34,2" gives {0→12, 2→34}, so with "take
		// care of" the words "take" and "of" link to word ids 12 and 34. Pairs that do not have
		// exactly two parts are skipped, and a non-numeric part makes Integer.valueOf throw.
		String[] rsEng = rs.getColloc_eng().split(" ");
		String relationStr = rs.getWord_str();
		String[] relation = relationStr.split(";");
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		for (int i = 0; i < relation.length; i++) {
			String[] s = relation[i].split(",");
			if (s.length == 2) {
				map.put(Integer.valueOf(s[1]), Integer.valueOf(s[0]));
			}
		}
		if (rsEng.length > 0) {
			for (int i = 0; i < rsEng.length; i++) {
				TextView tv = new TextView(getActivity());
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(16);
				tv.setTextColor(getResources().getColor(R.color.word_text_color));
				tv.setText(rsEng[i]);
				// A word becomes an underlined link only when its position index is in the map and
				// the host is the first-level list activity.
				if (map.containsKey(i) && mIsFirstLevel) {
					// The id is copied into a final local so the anonymous listener can capture it
					// for opening WordDetailActivity.
					final int linkId = map.get(i);
					tv.setBackgroundResource(R.drawable.write_underline_bg);
					tv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							WordDetailActivity.startActivity(getActivity(),
									linkId);
						}
					});
				}
				LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				para.rightMargin = (int) (10 * getResources()
						.getDisplayMetrics().density);
				tv.setLayoutParams(para);
				relationEnContainer.addView(tv);
			}
		}
	}

}
