/*
 * Abstract base for the flashcard-style question screens. It inflates the shared layout and, in
 * onActivityCreated, looks up views, attaches itself as the click listener, then calls the
 * subclass hook bindContent. The right and wrong buttons report to ExamDYActivity.onAnswered.
 * Reveal shows the content flipper's second child, and next calls onNext, which does nothing
 * unless a subclass overrides it. showTags renders one or two text/translation pairs into the tag
 * container.
 */
package cn.edu.garmero.wordsnet_d.exam.dy.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.review.ReviewSession;
import cn.edu.garmero.wordsnet_d.fragment.base.BaseFragment;
import cn.edu.garmero.wordsnet_d.ui.activity.ExamDYActivity;
import cn.edu.garmero.wordsnet_d.util.WordViewBuilder;

public abstract class QuestionFragment extends BaseFragment implements
        View.OnClickListener {
    protected TextView meaningText;
    protected TextView wordText;
    protected ViewFlipper contentFlipper;
    protected ViewFlipper resultFlipper;
    private ImageView soundButton;
    private TextView nextButton;
    private TextView revealButton;
    private TextView rightButton;
    private TextView wrongButton;
    private LinearLayout tagLayout;

    /**
     * Null when the no-argument constructor was used, so subclasses check it before use.
     */
    protected ReviewSession question;

    public QuestionFragment() {
    }

    @SuppressLint("ValidFragment")
    public QuestionFragment(ReviewSession question) {
        this.question = question;
    }

    /**
     * 绑定需要显示的内容
     */
    protected abstract void bindContent();

    /**
     * Bind all views.
     */
    private void bindViews() {
        meaningText = (TextView) getView().findViewById(R.id.tv_dy_word_meaning);
        wordText = (TextView) getView().findViewById(R.id.tv_dy_word_word);
        soundButton = (ImageView) getView().findViewById(R.id.iv_dy_word_sound);
        revealButton = (TextView) getView().findViewById(R.id.btn_dy_word_reveal);
        contentFlipper = (ViewFlipper) getView().findViewById(R.id.vf_dy_word_content);
        resultFlipper = (ViewFlipper) getView().findViewById(R.id.vf_dy_word_result);
        rightButton = (TextView) getView().findViewById(R.id.btn_dy_word_i_know);
        wrongButton = (TextView) getView().findViewById(R.id.btn_dy_word_i_dont_know);
        nextButton = (TextView) getView().findViewById(R.id.btn_dy_word_next);
        tagLayout = (LinearLayout) getView().findViewById(R.id.ll_dy_word_tags_container);
    }

    /**
     * Bind all click listeners.
     */
    private void bindListeners() {
        rightButton.setOnClickListener(this);
        wrongButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        revealButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
        bindListeners();
        // Runs last so the subclass finds every protected view field already assigned.
        bindContent();
    }

    @Override
    public void onClick(View v) {
        if (v == rightButton) {
            ((ExamDYActivity)requireActivity()).onAnswered(true);
        } else if (v == wrongButton) {
            ((ExamDYActivity)requireActivity()).onAnswered(false);
        } else if (v == nextButton) {
            // The base onNext does nothing, so "next" only acts in subclasses that override it.
            onNext();
        } else if (v == revealButton) {
            // Only the content flipper changes; the result flipper is left for subclasses.
            contentFlipper.setDisplayedChild(1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dy_base, container, false);
    }


    protected void onNext() {

    }

    /**
     * tag must be non-null. "A#*#*B*#*#C#*#*D" splits into four parts and gives two views, (A, B)
     * and (C, D). "A#*#*B" gives one view. Trailing empty parts are dropped by split, so
     * "A#*#*B#*#*" still counts as two.
     */
    protected void showTags(String tag) {
        // Text and translation pairs are separated by "#*#*" or "*#*#".
        String[] strs = tag.split("\\#\\*\\#\\*|\\*\\#\\*\\#");

        // Cleared first so repeated calls replace the pairs instead of stacking them. Part counts
        // other than 2 or 4 leave the container empty.
        tagLayout.removeAllViews();
        if (strs.length == 2) {
            tagLayout.addView(WordViewBuilder.createExampleView(
                    requireActivity(), strs[0].trim(), strs[1].trim()));
        } else if (strs.length == 4) {
            tagLayout.addView(WordViewBuilder.createExampleView(
                    requireActivity(), strs[0].trim(), strs[1].trim()));
            tagLayout.addView(WordViewBuilder.createExampleView(
                    requireActivity(), strs[2].trim(), strs[3].trim()));
        }
    }
}
