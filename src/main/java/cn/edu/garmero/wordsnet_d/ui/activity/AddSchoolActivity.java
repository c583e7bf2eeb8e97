/*
 * Walks the user through choosing a school in five steps: education level, province, city,
 * district, then school. Each step adds a SchoolSelectFragment to its own container inside a
 * ViewFlipper and pushes it on a stack. Back removes the top fragment and returns to the step
 * below it. showCurrentStep reads the public fields type, schoolId and schoolLevel, so whoever
 * advances the flow sets them first and then calls it.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentTransaction;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.fragment.SchoolSelectFragment;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;

import java.util.Stack;

public class AddSchoolActivity extends BaseToolbarActivity {

    /**
     * Each step carries its title, its container id and the ViewFlipper child to show; index
     * equals the ordinal.
     */
    public enum SchoolStep {
        EDU("选择学历", R.id.fl_edu, 0),
        PRO("选择省份", R.id.fl_province, 1),
        CITY("选择城市", R.id.fl_city, 2),
        DIS("选择区", R.id.fl_district, 3),
        SCHOOL("选择所在学校", R.id.fl_school, 4);
        public String title;
        public int containerId;
        public int index;           // 在ViewFlipper中的下标
        SchoolStep(String title, int containerId, int index) {
            this.title = title;
            this.containerId = containerId;
            this.index = index;
        }
    }

    private TextView titleView;
    private ViewFlipper flipper;
    /**
     * Holds the fragment of each step shown so far, oldest at the bottom; the top one is the
     * visible step.
     */
    private Stack<SchoolSelectFragment> backStack;

    private FragmentTransaction transaction;

    private SchoolSelectFragment currentFragment;
    public SchoolStep type = SchoolStep.EDU;
    public int schoolId;
    public int schoolLevel;

    private void bindViews() {
        flipper = findViewById(R.id.vf_add_school);
        titleView = findViewById(R.id.tv_add_school_title);
    }

    private void initView() {
        backStack = new Stack<>();
        showCurrentStep();
    }

    private void goBack() {
        // After EDU, PRO and CITY the stack holds three fragments; back removes CITY, type becomes
        // PRO and the flipper shows child 1.
        if (backStack.size() > 1) {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(backStack.pop());
            transaction.commit();
            type = backStack.peek().type;
            flipper.setDisplayedChild(type.index);
            titleView.setText(type.title);
        } else if (backStack.size() == 1) {
            finish();
        }
    }

    public void showCurrentStep() {
        titleView.setText(type.title);
        currentFragment = new SchoolSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", type);
        bundle.putInt("id", schoolId);
        bundle.putInt("schoolLevel", schoolLevel);
        // The extra defaults to true and is passed on under a key with different capitals, which
        // is the key the fragment must read.
        boolean isTOSetSchoolID = getIntent().getBooleanExtra("isTOSetSchoolID", true);
        bundle.putBoolean("isToSetSchoolID", isTOSetSchoolID);
        currentFragment.setArguments(bundle);
        backStack.push(currentFragment);
        transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is added, not replaced, so the fragments of earlier steps stay in their own
        // containers below the stack top.
        transaction.add(type.containerId, currentFragment);
        transaction.commit();
        flipper.setDisplayedChild(type.index);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            // Returning true consumes the back key, so both this path and onBackPressed end in
            // goBack.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_school);
        bindViews();
        initView();
    }
}
