/*
 * Shows one collocation card in an exam run and reports the learner's answer back to the host
 * activity. initView fills the prompt side according to testMode, shows a drawable image for the
 * card when one exists, and builds the word list. Tapping the display frame reveals the other
 * language and the list, and the forget and remember buttons call ExamRunActivity.next with false
 * or true. relationShip and testMode are shared by initView, onClick and reLoadWordListView.
 * Another card can be loaded into the same fragment through initViewForNewRelationShip.
 */
package cn.edu.garmero.wordsnet_d.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.ExamRunActivity;
import cn.edu.garmero.wordsnet_d.data.OneWord;
import cn.edu.garmero.wordsnet_d.data.RelationShip;
import cn.edu.garmero.wordsnet_d.datapersistent.FileManager;
import cn.edu.garmero.wordsnet_d.db.WordFactory;
import cn.edu.garmero.wordsnet_d.media.VoicePlayer;

import java.util.HashMap;
import java.util.Map;

public class ExamRunMode56Fragment extends Fragment implements OnClickListener{
	private RelationShip relationShip;
	private int testMode;

	private LayoutInflater mInflater;
	private WordFactory wf;
	
	private TextView mRelationShipText1, mRelationShipText2;
	private LinearLayout mWordsListContainer;
	private TextView displayButton;
	private TextView displayButtonBottom;
	private TextView displayImage;
	private Button rememberButton;
	private Button forgetButton;
	private FrameLayout displayFlipper;
	private ViewFlipper buttonFlipper;
    private ScrollView wordDisplayView;
	private int id;
    private ExamRunActivity mExamRunActivity;

	/**
	 * Stores the card, the mode and the host activity; when the no-argument constructor is used
	 * instead, relationShip stays null and onCreateView skips initView until
	 * initViewForNewRelationShip supplies a card.
	 */
	public ExamRunMode56Fragment(RelationShip relationShip,int testMode,ExamRunActivity examRunActivity){
		this.relationShip = relationShip;
		this.testMode =testMode;
        mExamRunActivity= examRunActivity;
	}
    public ExamRunMode56Fragment(){

    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills in the host activity only when the constructor did not set it and the host really
		// is an ExamRunActivity, so the answer buttons have a target.
		if (mExamRunActivity == null && getActivity() instanceof ExamRunActivity)
			mExamRunActivity = (ExamRunActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_exam_run_mode56, null);
		mRelationShipText1 = (TextView) v.findViewById(R.id.relationship_text1);
		mRelationShipText2 = (TextView) v.findViewById(R.id.relationship_text2);
		mWordsListContainer = (LinearLayout) v.findViewById(R.id.word_list_item_container);
		displayButton = (TextView) v.findViewById(R.id.test_display_button);
		displayButtonBottom = (TextView) v.findViewById(R.id.test_display_button2);
		displayImage = (TextView) v.findViewById(R.id.test_display_image);
		rememberButton = (Button) v.findViewById(R.id.test_remember_button);
		forgetButton = (Button) v.findViewById(R.id.test_forget_button);
		displayFlipper = (FrameLayout) v.findViewById(R.id.diplay_flipper);
		buttonFlipper = (ViewFlipper) v.findViewById(R.id.button_flipper);
		wordDisplayView = (ScrollView) v.findViewById(R.id.word_detail_scroll_view);
		buttonFlipper.setDisplayedChild(1);
		wf=WordFactory.getInstance(getActivity());
		mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (relationShip!=null){
	        initView();
        }
		return v;
	}
	/**
	 * Must be called after onCreateView, because initView works on the view fields bound there.
	 */
	public void initViewForNewRelationShip(RelationShip newRS,int newTestMode) {
		this.relationShip = newRS;
		this.testMode = newTestMode;
		initView();
	}
	private void initView(){

			// Mode 5 prompts with the English collocation and mode 6 with the Chinese; any other
			// mode leaves the prompt text as it was, and the reveal in onClick likewise sets no
			// answer.
			if (testMode == 5) {
				mRelationShipText1.setText(relationShip.getColloc_eng());
			} else if (testMode == 6) {
			    mRelationShipText1.setText(relationShip.getColloc_cn());
			}
		displayButton.setVisibility(View.VISIBLE);
		try {
			String name = "image" + relationShip.getNode_id();
			// getIdentifier returns 0 when no drawable is named, for example, "image42" for node
			// 42. In that case the top text button stays visible and the image and bottom button
			// are hidden; otherwise the image and bottom button replace the top button.
			id = getResources().getIdentifier(name, "drawable", "cn.edu.garmero.wordsnet_d");
			if(id!=0){
				displayImage.setBackgroundResource(id);
				displayButton.setVisibility(View.GONE);
			}
		} catch (Exception e){

		}
		if(displayButton.getVisibility()==View.GONE){
			displayButtonBottom.setVisibility(View.VISIBLE);
			displayImage.setVisibility(View.VISIBLE);
		}else{
			displayButtonBottom.setVisibility(View.GONE);
			displayImage.setVisibility(View.GONE);
		}
		// Clears the answer left by a previous card, since the fragment can be reused.
		mRelationShipText2.setText(" ");
		reLoadWordListView();
        // The word list stays hidden until the card is revealed.
        wordDisplayView.setVisibility(View.GONE);
		displayFlipper.setOnClickListener(this);
		rememberButton.setOnClickListener(this);
		forgetButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		// The reveal hides both display buttons, drops the image background and writes the answer
		// in the language opposite to the prompt.
		if(view==displayFlipper){
			displayButton.setVisibility(View.GONE);
			displayButtonBottom.setVisibility(View.GONE);
			displayImage.setBackgroundDrawable(null);
			if (testMode == 5){
				mRelationShipText2.setText(relationShip.getColloc_cn());
			}else if(testMode==6){
				mRelationShipText2.setText(relationShip.getColloc_eng());
			}
            wordDisplayView.setVisibility(View.VISIBLE);
		}else if(view==forgetButton) {
			// mExamRunActivity comes from the three-argument constructor or from the host in onCreate.
			mExamRunActivity.next(false);
        }else if(view==rememberButton){
            mExamRunActivity.next(true);
        }
	}
	public void reLoadWordListView() {
		mWordsListContainer.removeAllViews();
		// The index word is always the first row. word_str holds ";"-separated "wordId,position"
		// pairs mapped from position to word id; for example "12,0;37,2" gives 0→12 and 2→37. Each
		// position that matches a token index of the English collocation adds that word unless it
		// is the index word. Pairs without exactly two parts are skipped, a repeated position
		// keeps the later id, and positions past the last token are ignored.
		OneWord curWord = wf.getOneWord(relationShip.getIndex_word_id());
        String[] rsEng = relationShip.getColloc_eng().split(" ");
        String[] relation = relationShip.getWord_str().split(";");
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
			for (int i = 0; i < relation.length; i++) {
				String[] s = relation[i].split(",");
				if (s.length == 2) {
					// A part that is not a number makes Integer.valueOf throw
					// NumberFormatException, which this method does not catch.
					map.put(Integer.valueOf(s[1]),Integer.valueOf(s[0]));
				}
			}
            View v = createWordView(mInflater,curWord);
			mWordsListContainer.addView(v);
			if (rsEng.length > 0) {
				for (int i = 0; i < rsEng.length; i++) {
					if(map.containsKey(i)&&map.get(i)!=curWord.getIndex_word_id()){
						OneWord word = wf.getOneWord(map.get(i));
						if (word != null) {
							 v = createWordView(mInflater,word);
							mWordsListContainer.addView(v);
						}
					}
				}
			}
	}

	/**
	 * Fills one row with the lemma, phonetic and senior senses. The read button plays the lemma
	 * only when FileManager reports a voice file for it; otherwise its background is removed and
	 * it gets no listener.
	 */
	private View createWordView(LayoutInflater mInflater,final OneWord word){
		View view = mInflater.inflate(R.layout.view_word_note_item1,null);
		TextView lemma = (TextView) view.findViewById(R.id.word_note_item_word);
		TextView phe = (TextView) view.findViewById(R.id.word_note_item_phe);
		TextView traslation = (TextView)view.findViewById(R.id.word_note_item_translation);
		LinearLayout readButton = (LinearLayout)view.findViewById(R.id.read_button);
		lemma.setText(word.getLemma());
		phe.setText(word.getPhonetic());
		traslation.setText(word.getSensesSenior());
		if(FileManager.isVoiceFileExist(word.getLemma())) {
			readButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					VoicePlayer.getInstance().play(word.getLemma());
				}
			});
		} else{
			readButton.setBackgroundDrawable(null);
		}
        return view;
	}
	
}
