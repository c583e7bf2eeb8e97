/*
 * Shows the user's word book as pages in a ViewPager bound to a TabLayout. bookMode picks the
 * active list, and languageMode cycles how words are shown. An options item toggles editing, which
 * swaps the listen button for a bottom bar. That bar's action button applies a bulk change to the
 * words gathered in the static selectedWords list. Mode changes, the edit toggle, the language
 * toggle and the select-all box all route through applyListMode so the adapter redraws. onCreate
 * must run initViews before initPager and init, because both read the views it finds.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.WordBookTabsAdapter;
import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.logic.StudyPushManager;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;
import cn.edu.garmero.wordsnet_d.review.ReviewRange;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.review.ExamHuanboActivity;
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.expand.ReviewType;
import cn.edu.garmero.wordsnet_d.util.ClickUtils;
import cn.edu.garmero.wordsnet_d.util.DensityUtil;
import cn.edu.garmero.wordsnet_d.util.AnalyticsEvents;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * 我的单词书activity
 */
public class UserWordsBookActivity extends BaseToolbarActivity {

    /**
     * 当前选中的单词
     */
    public static ArrayList<WordBean> selectedWords = new ArrayList<>();
    /**
     * Static, so the selection outlives this activity instance. It is emptied on entering edit
     * mode and drained by the confirm action.
     */
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private MenuItem editMenuItem, languageMenuItem;
    private LinearLayout editBar;
    private ImageView listenButton;
    private TextView actionButton;
    private TextView countText;
    private CheckBox selectAllBox;
    public WordBookTabsAdapter pagerAdapter;
    /**
     * Public and toggled by the edit menu item. setMode forces it back to false whenever the list
     * changes.
     */
    public boolean editing = false;
    /**
     * Cycles 0→1→2→0. The menu title reads both languages for 0, English for 1, and Chinese for
     * any other value.
     */
    public int languageMode = 0;
    private Context context;
    /**
     * Index of the active list, starting at 0. The listen handler maps 0 to 5 onto UNFAMILIAR,
     * FAMILIAR, TOO_EASY, DIFFICULTY, SEARCH and GAME.
     */
    public int bookMode;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, UserWordsBookActivity.class));
    }

    @NotNull
    @Override
    public BarStyle getBarStyle() {
        return BarStyle.PRIMARY;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.sliding_tabs);
        listenButton = findViewById(R.id.listen_iv);

        actionButton = findViewById(R.id.action);
        editBar = findViewById(R.id.editBar);
        selectAllBox = findViewById(R.id.all);
        countText = findViewById(R.id.count);
    }

    public void initPager() {
        // A stored sort type of 0 under key 1000 is rewritten to -1 before the adapter is built,
        // so the adapter never starts from 0 for that key.
        if (UserPreferences.getSortType(1000) == 0) {
            UserPreferences.setSortType(1000, -1);
        }
        // 创建适配器
        pagerAdapter = new WordBookTabsAdapter(this, viewPager);

        // 给ViewPager设置适配器
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so swiping among the tabs
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        // 将ViewPager绑定到TabLayout上
        tabLayout.setupWithViewPager(viewPager);

        ClickUtils.applyTouchFeedback(listenButton);
    }

    private void applyListMode(int mode) {
        // Modes 0 to 2 notify the tab adapter with the mode. Modes 3 and above refresh that page
        // directly; for example, bookMode 4 calls refreshPage(4).
        if (mode < 3) {
            pagerAdapter.tabAdapter.notifyTabChanged(mode);
        } else if (mode >= 3) {
            pagerAdapter.refreshPage(mode);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_words_book_new);
        context = this;
        initViews();
        initPager();
        init();
        //行为统计
        AnalyticsEvents.logWordBookClick(this, "单词书");
    }

    /**
     * 初始化各个控件的点击事件
     */
    private void init() {

        // Checking fills the selection through prepareSelection for the current mode, and
        // unchecking empties it. Either way the list is redrawn. updateBottomButton calls
        // setChecked(false) when the selection is empty, which re-enters here only if the box was
        // checked.
        selectAllBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                pagerAdapter.prepareSelection(bookMode);
            } else {
                selectedWords.clear();
            }
            applyListMode(bookMode);
        });

        // 单词听听点击事件
        listenButton.setOnClickListener(v -> {
            // An empty current list only shows a toast; no exercise is opened.
            if (pagerAdapter.hasItems(bookMode)){
                // Defaults to UNFAMILIAR, so a mode outside 0 to 5 still opens the exercise with
                // that type.
                ReviewType type = ReviewType.UNFAMILIAR;
                switch (bookMode) {
                    case 0:
                        type = ReviewType.UNFAMILIAR;
                        break;
                    case 1:
                        type = ReviewType.FAMILIAR;
                        break;
                    case 2:
                        type = ReviewType.TOO_EASY;
                        break;
                    case 3:
                        type = ReviewType.DIFFICULTY;
                        break;
                    case 4:
                        type = ReviewType.SEARCH;
                        break;
                    case 5:
                        type = ReviewType.GAME;
                        break;
                }

                Intent intent = new Intent(this, ExamHuanboActivity.class);
                // The range is TODAY_ALL regardless of mode; only the type varies.
                intent.putExtra("reviewRange", ReviewRange.TODAY_ALL);
                intent.putExtra("type", type);
                startActivity(intent);
            }else {
                ToastUtils.showToastAsync("没有单词可以听音训练哦~");
            }
        });

        actionButton.setOnClickListener(v -> {
            // Only modes 1 to 4 set a message and have a branch in the confirm handler. For other
            // modes, confirming just updates the button and dismisses.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // 消息提示框
            if (bookMode == 1) {
            builder.setMessage("确定将选定的" + selectedWords.size() + "个单词设为无需再学？");
            } else if (bookMode == 2) {
            builder.setMessage("确定将选定的" + selectedWords.size() + "个单词设为生词？");
            } else if (bookMode == 3) {
            builder.setMessage("确定将选定的" + selectedWords.size() + "个单词移除标记吗？移除后它们将不再在重难词汇列表中出现。");
            } else if (bookMode == 4) {
            builder.setMessage("确定将选定的" + selectedWords.size() + "个单词移除标记吗？移除后它们将不再在搜索添加列表中出现。");
            }


            // 确定
            builder.setPositiveButton("确认", (dialogInterface, j) -> {
                // The count is captured before the loops drain selectedWords, so the toast
                // reports, for example, 3 even though the list is empty afterwards.
                int t = selectedWords.size();
                if (bookMode == 1) { // 无需再学

                    // Removing from the front until the list is empty applies the change and
                    // clears the selection in one pass. updateBottomButton then disables the
                    // button.
                    while (selectedWords.size() > 0) {
                        WordBean oneWord = selectedWords.remove(0);
                        StudyPushManager.INSTANCE.markWordAsMastered(oneWord);
                    }

                    // 刷新适配器
                    pagerAdapter.tabAdapter.reloadAll();
                    Toast.makeText(context, "已经将选定的" + t + "个单词设为无需再学", Toast.LENGTH_SHORT).show();

                } else if (bookMode == 2) { // 生词
                    while (selectedWords.size() > 0) {
                        WordBean oneWord = selectedWords.remove(0);
                        StudyPushManager.INSTANCE.markWordAsUnfamiliar(oneWord);
                    }

                    // 刷新适配器
                    pagerAdapter.tabAdapter.reloadAll();
                    Toast.makeText(context, "已经将选定的" + t + "个单词设为生词", Toast.LENGTH_SHORT).show();

                } else if (bookMode == 3) { // 难词
                    while (selectedWords.size() > 0) {
                        WordBean oneWord = selectedWords.remove(0);
                        // Mode 3 clears the starred flag on each bean and then refreshes learning
                        // words, instead of reloading every tab.
                        oneWord.setWordStarred(false);

                    }

                    // 刷新适配器
                    pagerAdapter.refreshLearningWords();
                    Toast.makeText(context, "已经将选定的" + t + "个单词取消标记难词", Toast.LENGTH_SHORT).show();

                } else if (bookMode == 4) { // 搜索添加
                    while (selectedWords.size() > 0) {
                        WordBean oneWord = selectedWords.remove(0);
                        // Mode 4 clears the hidden flag on each bean and then refreshes unlearned
                        // words.
                        oneWord.setWordHidden(false);

                    }

                    // 刷新适配器
                    pagerAdapter.refreshUnlearnedWords();
                    Toast.makeText(context, "已经将选定的" + t + "个单词取消搜索添加标记", Toast.LENGTH_SHORT).show();
                }

                // 更新底部按钮
                updateBottomButton();

                dialogInterface.dismiss();

            });


            // 取消
            builder.setNegativeButton("取消", (dialogInterface, j) -> dialogInterface.dismiss());

            // 生成对话框
            AlertDialog dialog = builder.create();

            // 使对话框生效
            dialog.show();
        });
    }

    /**
     * 刷新menu
     */
    private void updateEditMenu() {
        // Does nothing until onCreateOptionsMenu stores the item. Calls made before that leave the
        // edit bar and listen button as they are.
        if (editMenuItem == null) return;
        if (editing) {
            editMenuItem.setTitle("完成");
            listenButton.setVisibility(View.GONE);
            editBar.setVisibility(View.VISIBLE);
            // Edit mode always starts with an empty selection, so the action button begins
            // disabled.
            selectedWords.clear();
            updateBottomButton();
        } else {
            editMenuItem.setTitle("编辑");
            listenButton.setVisibility(View.VISIBLE);
            editBar.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新语言模式
     */
    private void updateLanguageMenu() {
        if (languageMenuItem == null) return;
        switch (languageMode) {
            case 0:
                languageMenuItem.setTitle("英+中");
                break;
            case 1:
                languageMenuItem.setTitle("英");
                break;
            default:
                languageMenuItem.setTitle("中");
                break;
        }
    }

    public void setMode(int bookMode) {
        // Picking the active mode again is a no-op and keeps the current edit state.
        if (this.bookMode == bookMode) return;
        // Switching lists always leaves edit mode; updateEditMenu below then hides the edit bar.
        if (editing) editing = false;
        this.bookMode = bookMode;
        applyListMode(bookMode);
        updateEditMenu();
        if (editMenuItem != null) {
            // Editing is offered for every list except 0.
            editMenuItem.setVisible(bookMode != 0);
        }

        if (bookMode == 3 || bookMode == 4) {
            // Narrower padding makes room for the select-all box and count shown beside the button
            // in modes 3 and 4. updateBottomButton later sets its own padding of 40dp for mode 3
            // and 20dp for mode 4.
            actionButton.setPadding(DensityUtil.dpToPx(30f), 0, DensityUtil.dpToPx(30f), 0);
            selectAllBox.setVisibility(View.VISIBLE);
            countText.setVisibility(View.VISIBLE);
        } else {
            actionButton.setPadding(DensityUtil.dpToPx(50f), 0, DensityUtil.dpToPx(50f), 0);
            selectAllBox.setVisibility(View.GONE);
            countText.setVisibility(View.GONE);
        }
        updateLanguageMenu();
    }

    // 改变底部按钮
    public void updateBottomButton() {
        // Mode 0, or any mode without a branch, leaves the label empty.
        String text = "";
        if (bookMode == 1) {
            text = "设为无需再学";
        } else if (bookMode == 2) {
            text = "设为生词";
        } else if (bookMode == 3) {
            text = "移除重难标记";
        } else if (bookMode == 4) {
            text = "移除搜索添加标记";
        } else if (bookMode == 5) {
            text = "移除收藏标记";
        }

        // Vertical padding is always 10dp. Horizontal padding is 20dp for mode 4, 40dp for mode 3,
        // and 50dp otherwise.
        int verticalPadding = DensityUtil.dpToPx(10f);
        if (bookMode == 4) {
            int horizontalPadding = DensityUtil.dpToPx(20f);
            actionButton.setPadding(horizontalPadding, verticalPadding,
                    horizontalPadding, verticalPadding);
        } else if (bookMode == 3) {
            int horizontalPadding = DensityUtil.dpToPx(40f);
            actionButton.setPadding(horizontalPadding, verticalPadding,
                    horizontalPadding, verticalPadding);
        } else {
            int horizontalPadding = DensityUtil.dpToPx(50f);
            actionButton.setPadding(horizontalPadding, verticalPadding,
                    horizontalPadding, verticalPadding);
        }

        // With nothing selected, the button is disabled. In modes 3 and above, the count reads 0
        // and select-all is unchecked.
        if (selectedWords.size() == 0) { // 没有选中单词时禁用按钮


            actionButton.setEnabled(false);
            actionButton.setText(text);

            if (bookMode >= 3) {
                countText.setText("共" + selectedWords.size() + "个单词");
                selectAllBox.setChecked(false);

            }
        } else if (selectedWords.size() > 0) {
            actionButton.setEnabled(true);
            if (bookMode >= 3) {

                countText.setText("共" + selectedWords.size() + "个单词");
                actionButton.setText(text);
            } else {
                // Below mode 3 the count goes into the label, for example "设为生词(2)". Modes 3 and
                // above show it in countText instead.
                actionButton.setText(text + "(" + selectedWords.size() + ")");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reloads anything. Request 256 refreshes learning words, and 257 refreshes
        // both unlearned and learning words.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 256:
                        pagerAdapter.refreshLearningWords();
                        break;
                    case 257:
                        pagerAdapter.refreshUnlearnedWords();
                        pagerAdapter.refreshLearningWords();
                        break;
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_word_book_new, menu);
        editMenuItem = menu.findItem(R.id.action_edit);
        // Starts hidden; setMode reveals it for non-zero modes. If setMode ran before the menu
        // existed, the item stays hidden until the next mode change.
        editMenuItem.setVisible(false);
        languageMenuItem = menu.findItem(R.id.action_english);
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放适配器
        if (pagerAdapter != null) {
            // pagerAdapter is only assigned in initPager, hence the null check before
            // unregistering.
            pagerAdapter.unregisterObserver();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == editMenuItem) {
            // Redraws the current list after the flag flips so the adapter reflects the new
            // editing state.
            editing = !editing;
            updateEditMenu();
            applyListMode(bookMode);
        } else if (item == languageMenuItem) {
            int mode = languageMode;
            // Wraps 2 back to 0; other values step up by one, for example 1 becomes 2.
            if (mode == 2) {
                mode = 0;
            } else {
                mode += 1;
                languageMode = mode;
            }
            languageMode = mode;
            updateLanguageMenu();
            applyListMode(bookMode);
        }

        // Both handled items still fall through to super.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
