/*
 * Search screen: it inflates its layout, hosts a WordDetailFragment in its container, and wires a
 * SearchPanel to the input box, the root view and that fragment. onCreate runs initViews before
 * initInputMethod, so the panel and fragment exist before the keyboard is requested. Back presses,
 * from onBackPressed or the back key, go to the panel. The activity is passed to the panel as its
 * NotifyListener, and onNotify finishes it. The panel's listener is registered in initViews and
 * unregistered in onDestroy.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentTransaction;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.listener.NotifyListener;
import cn.edu.garmero.wordsnet_d.fragment.WordDetailFragment;
import cn.edu.garmero.wordsnet_d.ui.activity.picker.SearchBarActivity;
import cn.edu.garmero.wordsnet_d.util.AnalyticsEvents;
import cn.edu.garmero.wordsnet_d.util.ErrorReportHelper;
import cn.edu.garmero.wordsnet_d.util.search.SearchPanel;

/**
 * 说明: 搜索activity
 **/

public class SearchActivity extends SearchBarActivity implements NotifyListener {
    private View rootView;
    private WordDetailFragment searchFragment;
    private SearchPanel searchHelper;
    private InputMethodManager inputMethodManager;

    private void initFragment() {
        // Reuses a fragment already in the container, as after the activity is recreated, and adds
        // a new one only when none is found, so two fragments are never stacked.
        WordDetailFragment restored = (WordDetailFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment_container);
        searchFragment = restored != null ? restored : new WordDetailFragment();
        // Details are made visible on both a reused and a new fragment.
        searchFragment.setDetailsVisible(true);
        if (restored == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.search_fragment_container, searchFragment);
            transaction.commit();
        }
        AnalyticsEvents.logSearch(this, "搜索单词");
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    public static void launch(Context context) {
        start(context);
    }

    @Override
    public void onNotify() {
        finish();
    }

    void initInputMethod() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The manager must be fetched before showKeyboard, whose delayed task calls it.
        showKeyboard();
    }

    public void initViews() {
        initFragment();
        // searchFragment must already be set by initFragment, since the panel receives it along
        // with the input box, action label and root view.
        searchHelper = new SearchPanel(this, inputBox, getActionLabel(), rootView, searchFragment, 0, this);
        searchHelper.registerListener();
        // The error report carries the current query text.
        findViewById(R.id.btn_error_report).setOnClickListener(v -> new ErrorReportHelper().report(SearchActivity.this, inputBox.getText().toString()));
    }

    public void showKeyboard() {
        //延迟弹出键盘
        inputBox.requestFocus();
        inputBox.setFocusable(true);
        inputBox.setFocusableInTouchMode(true);
        // The keyboard is shown 350 ms later through a Handler, after the focus requested above
        // has had time to take effect.
        new Handler().postDelayed(() -> inputMethodManager.showSoftInput(inputBox, 0), 350);
    }


    @Override
    public void onBackPressed() {
        searchHelper.onBackPressed();
    }

    @Override
    public void onCreate(Bundle saveIntent) {
        super.onCreate(saveIntent);
        // The root view is inflated by hand and kept, because initViews passes it to SearchPanel.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_search, null);
        setContentView(rootView);
        initViews();
        initInputMethod();  // 请求键盘
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        searchHelper.unregisterListener();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed and routed to the panel, the same as onBackPressed, instead
            // of the default finish.
            searchHelper.onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
