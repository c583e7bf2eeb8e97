/*
 * Steps through the school-adding flow with one AddSchoolFragment per stage, shown inside the
 * ViewFlipper page that the stage names. showCurrentFragment builds a fragment from the public
 * stage, schoolId and currentStep fields, so those fields must be set before each call. It then
 * pushes the fragment on a stack and flips to its page. goBack is reached from the Back key and
 * the title back listener; it pops the top fragment and restores the stage, page and title from
 * the new top.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;
import cn.edu.garmero.wordsnet_d.fragments.AddSchoolFragment;

import java.util.Stack;

/**
 * 添加学校界面
 */
public class AddSchoolActivity extends WordBaseActivity {
    /**
     * Mirrors the fragments added to the activity, oldest at the bottom; the top is the visible
     * step.
     */
    private Stack<AddSchoolFragment> fragmentStack;
    private AddSchoolFragment currentFragment;
    private FragmentTransaction transaction;

    public SchoolStage stage = SchoolStage.EDU;
    public int schoolId;
    public int currentStep;
    public boolean isLoading = false;

    private ViewFlipper viewFlipper; //当前stage的layout集合
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleStyle(1);
        setTitleText("添加学校");
        setContentView(R.layout.activity_add_school);
        bindViews();
        initFragments();
    }

    private void initFragments() {
        fragmentStack = new Stack<AddSchoolFragment>();
        setBackClickListener(new BackListener(this));
        showCurrentFragment();
    }

    private void bindViews() {
        viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
        titleView = (TextView) findViewById(R.id.title_text);
    }

    public void showCurrentFragment() {
        titleView.setText(stage.title);
        currentFragment = new AddSchoolFragment(this, stage, schoolId, currentStep);
        fragmentStack.push(currentFragment);
        transaction = getSupportFragmentManager().beginTransaction();
        // Adds without replacing, so earlier fragments stay in their containers until goBack
        // removes them.
        transaction.add(stage.containerId, currentFragment);
        transaction.commit();
        viewFlipper.setDisplayedChild(stage.pageIndex);
    }

    final void goBack() {
        // With one fragment left, Back closes the activity, and with an empty stack nothing
        // happens. Only stage is restored from the new top; schoolId and currentStep keep their
        // last values.
        if (fragmentStack.size() > 1) {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragmentStack.pop());
            transaction.commit();
            stage = fragmentStack.peek().stage;
            viewFlipper.setDisplayedChild(stage.pageIndex);
            titleView.setText(stage.title);
        } else if (fragmentStack.size() == 1) {
            finish();
        }
    }

    /**
     * Consumes the Back key, which goes through goBack. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
