/*
 * Shows one exam card in mode 5 or mode 6: mode 5 prompts with the question's front text and
 * reveals the back text on a tap, and mode 6 does the reverse. The question and mode come from the
 * three-argument constructor or from setWord. onAttach stores the host activity, onCreateView
 * binds the views and then calls showWord when a question is already present. showWord fills the
 * card, disables both answer buttons and starts a thread running ExamRunMode56Runnable, which,
 * like the Handler field, receives this fragment. Taps on the known and unknown buttons report the
 * result to the exam activity through onAnswered.
 */
package cn.edu.garmero.wordsnet_d.fragments.fragments_word;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.ExamRunActivity;
import cn.edu.garmero.wordsnet_d.activity.base.BaseActivity;
import cn.edu.garmero.wordsnet_d.data.data_word.ExamQuestion;
import cn.edu.garmero.wordsnet_d.db.WordDatabase;
import cn.edu.garmero.wordsnet_d.fragments.DefinitionView;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;
import cn.edu.garmero.wordsnet_d.util.ThemeUtil;

public class ExamRunMode56Fragment extends Fragment implements View.OnClickListener{

    private LayoutInflater inflater;
    private TextView wordText;
    private TextView answerText;
    private LinearLayout detailLayout;
    private WordDatabase dbHelper;
    private Activity activity;
    private ExamQuestion word;
    private int mode;

    Button knownButton;
    Button unknownButton;
    private TextView hintText;
    private FrameLayout tapArea;
    private ViewFlipper flipper;
    private ScrollView answerScroll;
    private ExamRunActivity examActivity;
    /**
     * Created once per fragment instance and given a reference to this fragment, as is each
     * runnable started from showWord.
     */
    Handler handler = new ExamRunMode56Handler(this);

    /**
     * With the no-argument constructor, word stays null and examActivity is taken from the host
     * activity when it is an ExamRunActivity. The view then shows
     * nothing until setWord is called.
     */
    public ExamRunMode56Fragment(ExamQuestion word, int mode, ExamRunActivity examActivity){
        this.word = word;
        this.mode = mode;
        this.examActivity = examActivity;
    }

    public ExamRunMode56Fragment(){

    }
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        // It is inflated without a parent, so the fragment manager attaches the returned view to
        // the container.
        View layout = inflater.inflate(R.layout.fragment_exam_run_mode5_6, null);
        wordText = ((TextView) layout.findViewById(R.id.frag_wordcard_tv_term3));
        answerText = ((TextView) layout.findViewById(R.id.frag_wordcard_tv_meaning));
        detailLayout = ((LinearLayout) layout.findViewById(R.id.frag_wordcard_layout3details));
        hintText = ((TextView) layout.findViewById(R.id.frag_wordcard_tv_hint));

        knownButton = ((Button) layout.findViewById(R.id.frag_wordcard_bn_known));
        unknownButton = (Button) layout.findViewById(R.id.frag_wordcard_bn_unknown);
        tapArea = (FrameLayout) layout.findViewById(R.id.frag_wordcard_fl_tapArea);
        flipper = (ViewFlipper) layout.findViewById(R.id.frag_wordcard_vf_reverse);
        answerScroll = (ScrollView) layout.findViewById(R.id.frag_wordcard_sv_meaning);

        // The flipper starts on child index 1 for every card.
        flipper.setDisplayedChild(1);

        // This uses the activity stored in onAttach, which the fragment lifecycle runs before
        // onCreateView.
        dbHelper = WordDatabase.getInstance(activity);
        // The inflater is kept in a field because showWord passes it to
        // DefinitionView.fillDetails.
        this.inflater = (LayoutInflater) activity.getSystemService(BaseActivity.LAYOUT_INFLATER_SERVICE);

        if(word != null){
            showWord();
        }
        return layout;
    }

    /**
     * This must run after onCreateView, because showWord writes to the bound views and would throw
     * a NullPointerException before they exist.
     */
    public void setWord(ExamQuestion word, int mode){
        this.word = word;
        this.mode = mode;
        showWord();
    }

    private void showWord(){

        // Any mode other than 5 or 6 leaves the prompt text unchanged, but the rest of showWord
        // still runs.
        if(mode == 5){
            wordText.setText(word.getFrontText());

            ScreenUtil.applyTextStyle((BaseActivity) activity, wordText, word.getFrontText(),
                    getResources().getColor(ThemeUtil.isAlternateTheme()?R.color.word_card_big_view_style2_text_color1:R.color.word_card_big_view_style_text_color1),
                    getResources().getColor(R.color.main_text_green));

        } else if(mode == 6){
            wordText.setText(word.getBackText());
        }

        hintText.setVisibility(View.VISIBLE);
            // The answer is cleared to a single space here, and onClick sets the real text only
            // after the tap area is pressed.
            answerText.setText(" ");
            DefinitionView.fillDetails(detailLayout, inflater, word, dbHelper, activity);
            answerScroll.setVisibility(View.GONE);
            // 回答区域点击后显示答案
            tapArea.setOnClickListener(this);
            knownButton.setOnClickListener(this);
            unknownButton.setOnClickListener(this);
            // Both answer buttons start disabled for each new word.
            unknownButton.setEnabled(false);
            knownButton.setEnabled(false);

        // Every call to showWord starts a new thread.
        new Thread(new ExamRunMode56Runnable(this)).start();
    }


    @Override
    public void onClick(View v) {
        // The revealed side is always the opposite of the prompt, so mode 5 shows the back text
        // and mode 6 shows the front text.
        if(v == tapArea){
            hintText.setVisibility(View.GONE);
            if(mode == 5)
                answerText.setText(word.getBackText());
            else if (mode == 6)
                answerText.setText(word.getFrontText());
            answerScroll.setVisibility(View.VISIBLE);
        } else if(v == unknownButton) {
            examActivity.onAnswered(false);
        } else if(v == knownButton) {
            examActivity.onAnswered(true);
        }
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        this.activity = activity;
        // The host activity is used only when the constructor supplied no exam activity and the
        // host is an ExamRunActivity.
        if(examActivity == null && activity instanceof ExamRunActivity){
            examActivity = (ExamRunActivity) activity;
        }
    }
}
