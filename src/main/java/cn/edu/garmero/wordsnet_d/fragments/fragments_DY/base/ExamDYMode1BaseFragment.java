/*
 * Shows one exam question in the fragment_exam_dy_mode1 layout. Once the host activity exists, it
 * looks up its views and routes their clicks to onClick. It then asks the subclass to fill the
 * question through loadQuestion. Subclasses work with the shared titleView, subtitleView,
 * answerFlipper, contentFlipper and examData, and can put definition rows into the option
 * container with addWordRows. Right and wrong clicks go to the host as ExamDYActivity.onAnswer,
 * and a next click goes to onNextClicked.
 */
package cn.edu.garmero.wordsnet_d.fragments.fragments_DY.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.ExamDYActivity;
import cn.edu.garmero.wordsnet_d.data.exam.dy.ExamDataSource;
import cn.edu.garmero.wordsnet_d.fragments.DefinitionView;

public abstract class ExamDYMode1BaseFragment extends Fragment implements View.OnClickListener {
    protected ViewFlipper contentFlipper;
    private Button rightButton;
    private Button wrongButton;
    private Button nextButton;

    protected ExamDataSource examData;
    private Activity hostActivity;
    private ImageView imageView;
    private TextView showAnswerView;

    private LinearLayout optionContainer;

    protected ViewFlipper answerFlipper;
    protected TextView titleView;
    protected TextView subtitleView;

    /**
     * examData is only set here; a fragment built through the no-argument constructor, as the
     * system does when it recreates one, starts with examData null.
     */
    @SuppressLint("ValidFragment")
    public ExamDYMode1BaseFragment(ExamDataSource examData, Context context) {
        this.examData = examData;
    }

    public ExamDYMode1BaseFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_exam_dy_mode1, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so getView is non-null for bindViews. Listeners are set
        // after binding because they dereference the bound fields, and loadQuestion comes last so
        // the subclass writes into views that are already found.
        bindViews();
        setListeners();
        loadQuestion();
    }



    private void bindViews() {
        titleView = (TextView) getView().findViewById(R.id.exam_dy_title);
        subtitleView = (TextView) getView().findViewById(R.id.exam_dy_subtitle);
        imageView = (ImageView) getView().findViewById(R.id.a_fragment_exam_dy_mode1_bg_iv);
        showAnswerView = (TextView) getView().findViewById(R.id.exam_dy_answer_btn);
        answerFlipper = (ViewFlipper) getView().findViewById(R.id.exam_dy_answer_flipper);
        contentFlipper = (ViewFlipper) getView().findViewById(R.id.exam_dy_main_flipper);
        rightButton = (Button) getView().findViewById(R.id.exam_dy_mode1_right);
        wrongButton = (Button) getView().findViewById(R.id.exam_dy_mode1_wrong);
        nextButton = (Button) getView().findViewById(R.id.exam_dy_next);
        optionContainer = (LinearLayout) getView().findViewById(R.id.fragment_exam_dy_mode1_option_container);

    }

    private void setListeners() {
        rightButton.setOnClickListener(this);
        wrongButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        showAnswerView.setOnClickListener(this);
        imageView.setOnClickListener(this);

    }

    abstract protected void loadQuestion();


    /**
     * Splits the text at the "#*#*" / "*#*#" markers and shows one row per pair of parts.
     */
    protected void addWordRows(String options) {
        // The regex matches either marker, so "a#*#*b*#*#c#*#*d" gives four parts and two rows.
        // split drops trailing empty parts, so "a#*#*b*#*#" still gives two parts and one row. Any
        // other count, such as text with no marker, leaves the container empty after the clear
        // below.
        String[] split = options.split("\\#\\*\\#\\*|\\*\\#\\*\\#");
        optionContainer.removeAllViews();

        if (split.length == 2) {
            View view = DefinitionView.createDefinitionRow(hostActivity, split[0].trim(), split[1].trim());
            optionContainer.addView(view);
        } else if (split.length == 4) {
            View view = DefinitionView.createDefinitionRow(hostActivity, split[0].trim(), split[1].trim());
            optionContainer.addView(view);
            view = DefinitionView.createDefinitionRow(hostActivity, split[2].trim(), split[3].trim());
            optionContainer.addView(view);
        }
    }

    /**
     * Called when the next button is clicked; subclasses may override.
     */
    protected void onNextClicked() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // hostActivity is the context for the definition rows and the target of onAnswer; it is
        // null until onAttach runs.
        hostActivity = activity;
    }

    @Override
    public void onClick(View v) {
        // The host must be an ExamDYActivity, or the casts in the first two branches throw
        // ClassCastException.
        if (v == rightButton) {
            ((ExamDYActivity) hostActivity).onAnswer(true);
        } else if (v == wrongButton) {
            ((ExamDYActivity) hostActivity).onAnswer(false);
         } else if (v == nextButton) {
            onNextClicked();
        } else if (v == showAnswerView) {
            // Shows child 1 of answerFlipper; this class never sets the flipper back to another
            // child.
            answerFlipper.setDisplayedChild(1);
        }
        else if(v == imageView){
        }
    }
}
