/*
 * Search screen for small classes, built on SearchBarActivity, whose tabbed ViewPager pages come
 * from SmallClassPagerAdapter2. setupSearchBox binds the text watcher and the editor-action
 * listener and opens the keyboard shortly after the screen starts. Typing only shows or hides the
 * action label and turns off the adapter's empty hint. Pressing the keyboard's search key turns
 * the hint on and hands the text to the adapter. A click on the action label clears the input.
 */
package cn.edu.garmero.wordsnet_d.ui.activity.small_classes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.smallclass.SmallClassPagerAdapter2;
import cn.edu.garmero.wordsnet_d.ui.activity.picker.SearchBarActivity;
import cn.edu.garmero.wordsnet_d.util.AnalyticsEvents;

import com.google.android.material.tabs.TabLayout;

public class SmallClassSearchActivity extends SearchBarActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView clearButton;
    private SmallClassPagerAdapter2 pagerAdapter;

    private void initViews() {
        tabLayout = findViewById(R.id.sa_tabs);
        viewPager = findViewById(R.id.sa_pager);
        clearButton = findViewById(R.id.sa_clear);
    }

    /**
     * isUserSubmit is true only from the search key in onEditorAction; every keystroke passes
     * false.
     */
    private void updateFilter(boolean isUserSubmit) {
        pagerAdapter.setEmptyHintEnabled(isUserSubmit);
    }

    private void search(String text) {
        pagerAdapter.setCondition(text);
    }

    private void setupSearchBox() {
        bindListeners(watcher, this, this);
        inputBox.setHint("请输入要搜索的班级");
        inputBox.setInputType(InputType.TYPE_CLASS_TEXT);
        // The keyboard request is posted 100 ms later and then run on the UI thread.
        new Handler().postDelayed(() -> runOnUiThread(() -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(inputBox, 0);
        }), 100);
    }

    private void init() {
        pagerAdapter = new SmallClassPagerAdapter2(this, viewPager, clearButton);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
    }

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The action label is visible only while the input is non-empty; onClick uses it to
            // clear the text.
            if (inputBox.getText().toString().length() > 0) {
                getActionLabel().setVisibility(View.VISIBLE);
            } else {
                getActionLabel().setVisibility(View.GONE);
            }
            // Each keystroke turns off the empty hint but leaves the search condition as it was
            // until the search key is pressed.
            updateFilter(false);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public static void start(Context context) {
        context.startActivity(new Intent(context, SmallClassSearchActivity.class));
    }

    @Override
    public void onClick(View v) {
        if (v == actionLabel) {
            inputBox.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_small_class_search);
        initViews();
        init();
        setupSearchBox();
        AnalyticsEvents.logSearch(this, "搜索小班");
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            updateFilter(true);
            search(inputBox.getText().toString());
        }
        // Returning false leaves the event unconsumed, so the editor's default handling still
        // runs.
        return false;
    }
}
