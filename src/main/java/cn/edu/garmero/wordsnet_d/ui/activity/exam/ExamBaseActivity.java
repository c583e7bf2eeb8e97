package cn.edu.garmero.wordsnet_d.ui.activity.exam;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import cn.edu.garmero.wordsnet_d.callback.ExamCallback;
import cn.edu.garmero.wordsnet_d.manager.ExamTestManager;
import cn.edu.garmero.wordsnet_d.ui.activity.base.BaseActivity2;
import cn.edu.garmero.wordsnet_d.util.Logger;

/**
 * Base of the older exam screens: the title bar with its own back button and an optional right
 * button, the question being asked, and the ExamCallback that the question fragments report to.
 * While the blurred page is up (under the write window) the title bar is hidden.
 */
public class ExamBaseActivity extends BaseActivity2 implements ExamCallback {
    protected ExamTestManager.Question curQuestion;
    private ImageView backButton;

    /** For screens that draw their own title: the base title bar is hidden. */
    protected void initActivity() {
        setActionBarVisible(false);
    }

    public ExamTestManager.Question getCurQuestion() {
        return curQuestion;
    }

    public View getTitleBar() {
        return getToolbar();
    }

    public View getTitleLayout() {
        return getToolbar();
    }

    /** A back button at the start of the title bar, in place of the toolbar's own. */
    public ImageView getBackButton() {
        if (backButton == null) {
            hideBackIcon();
            backButton = addTitleButton(Gravity.START, v -> onBackPressed());
        }
        return backButton;
    }

    public void setRightButton(int iconRes, View.OnClickListener listener) {
        addTitleButton(Gravity.END, listener).setImageResource(iconRes);
    }

    private ImageView addTitleButton(int gravity, View.OnClickListener listener) {
        ImageView button = new ImageView(this);
        button.setOnClickListener(listener);
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        getToolbar().addView(button, new Toolbar.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT, gravity));
        return button;
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        // The toolbar's set-up shows its own back arrow again; the own back button replaces it.
        if (backButton != null) {
            hideBackIcon();
        }
        return result;
    }

    protected void onBlurBackgroundShown() {
        getToolbar().setVisibility(View.GONE);
    }

    protected void onWriteWindowDismissed() {
        getToolbar().setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnswered(AnswerResult result) {
        onResult(result == AnswerResult.RIGHT ? 1 : -1);
    }

    /** A screen without a blurred page only hides its title bar. */
    @Override
    public void showBlurBackground() {
        onBlurBackgroundShown();
    }

    /** A screen without a write window goes straight back to its question. */
    @Override
    public void showWriteWindow() {
        onWriteWindowDismissed();
    }

    @Override
    public void onResult(int result) {
        Logger.log(getClass().getSimpleName() + " answer result " + result);
    }
}
