/*
 * Presents a tabbed word book in a ViewPager and lets the user hide or show explanations and enter
 * an edit mode for moving selected words between states. onCreate binds the views, builds the
 * pager, then wires the action button, and each later step assumes the earlier ones ran. Page
 * changes leave edit mode, refresh the adapter for the new page and update the toolbar items.
 * Selected words sit in a public static list, so that list outlives this instance and can be
 * filled from outside this class. Confirming the action drains the list through StudyPlanManager
 * and reloads every page.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.DywordsBookPagerAdapter;
import cn.edu.garmero.wordsnet_d.bean.review.DyWordBean;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.logic.StudyPlanManager;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;
import cn.edu.garmero.wordsnet_d.util.AnalyticsEvents;
import cn.edu.garmero.wordsnet_d.util.DensityUtil;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class DywordsBookActivity extends BaseToolbarActivity {

    /**
     * Created in setupViewPager. refreshPage redraws one page after a toggle, and reloadAll
     * redraws everything after words are moved.
     */
    public DywordsBookPagerAdapter adapter;
    /**
     * Set by the edit menu item, and turned off whenever the selected page changes.
     */
    public boolean editMode = false;
    /**
     * Flipped by the explain menu item, whose title always names the opposite action.
     */
    public boolean showExplain = true;
    /**
     * Starts at 0, and only pages 1 and 2 give the action button a label and an operation.
     */
    public int currentPage;

    /**
     * Cleared when edit mode turns on and emptied by a confirmed action. Its size decides whether
     * the action button is enabled.
     */
    public static ArrayList<DyWordBean> selectedWords = new ArrayList<>();


    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LinearLayout editBar;
    private TextView actionButton;
    private MenuItem explainItem, editItem;

    public static void launch(Context context) {
        Intent i = new Intent(context, DywordsBookActivity.class);
        context.startActivity(i);
    }

    @NotNull
    @Override
    public BarStyle getBarStyle() {
        return BarStyle.PRIMARY;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dywords);
        initViews();
        setupViewPager();
        init();

        AnalyticsEvents.logWordBookClick(this, "短语书");
    }

    private void initViews() {

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        editBar = findViewById(R.id.edit_bar);
        actionButton = findViewById(R.id.btn_action);
    }


    public void setupViewPager() {
        // initialise the sort type if it has not been set yet
        if (UserPreferences.getSortType(1000) == 0) {
            UserPreferences.setSortType(1000, -1);
        }

        adapter = new DywordsBookPagerAdapter(this);
        viewPager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        // setOnPageChangeListener replaces any earlier listener. Only page selection is forwarded.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Reselecting the current page does nothing. Otherwise edit mode is dropped, and
     * updateEditMode hides the edit bar. For example, moving from page 1 in edit mode to page 0
     * leaves editMode false, hides the bar and hides the edit item. This uses editItem, so the
     * options menu must already be created.
     */
    public void onPageChanged(int position) {
        if (currentPage == position)
            return;

        if (editMode)
            editMode = false;

        currentPage = position;
        syncAdapterPage(currentPage);
        updateEditMode();

        editItem.setVisible(position != 0);


        // 10dp of vertical padding and 50dp of horizontal padding, the same values
        // updateActionButton applies.
        int topPadding = DensityUtil.dpToPx( 10f);
        int leftPadding = DensityUtil.dpToPx( 50f);
        actionButton.setPadding(leftPadding, topPadding, leftPadding, topPadding);
        updateExplainItem();
    }

    public void updateActionButton() {
        String title = "";
        // Any page other than 1 or 2 gets an empty label.
        if (currentPage == 1) {
            title = "设为已掌握";
        } else if (currentPage == 2) {
            title = "重新学习";
        }

        int topPadding = DensityUtil.dpToPx( 10f);
        int leftPadding = DensityUtil.dpToPx( 50f);
        actionButton.setPadding(leftPadding, topPadding, leftPadding, topPadding);
        actionButton.setText(title);
        actionButton.setEnabled(selectedWords.size() != 0);
    }

    private void syncAdapterPage(int scrollToPage) {
        adapter.refreshPage(scrollToPage);
    }

    private void init() {

        // The dialog message is only set for pages 1 and 2. The operation runs only after the user
        // confirms.
        actionButton.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(DywordsBookActivity.this);

            if (currentPage == 1) {
                builder.setMessage("确定将选定的" + selectedWords.size() + "个单词设为已掌握？");
            } else if (currentPage == 2) {
                builder.setMessage("确定将选定的" + selectedWords.size() + "个单词设为学习中？");
            }
            builder.setPositiveButton("确认", (dialog, which) -> {
                // The size is read before the loop empties the list. With 3 selected words the
                // toast still reports 3.
                int actionWordCount = selectedWords.size();
                if (currentPage == 1) {
                    // Removing from the front until the list is empty handles each selected word
                    // exactly once.
                    while (selectedWords.size() > 0) {
                        DyWordBean word = selectedWords.remove(0);
                        // mark mastered
                        StudyPlanManager.getInstance().moveToMastered(word);
                    }
                    adapter.reloadAll();
                    Toast.makeText(this, "已经将选定的" + actionWordCount + "个单词设为已掌握", Toast.LENGTH_SHORT).show();
                } else if (currentPage == 2) {
                    while (selectedWords.size() > 0) {
                        DyWordBean word = selectedWords.remove(0);
                        StudyPlanManager.getInstance().moveToLearning(word);
                    }
                    adapter.reloadAll();
                    Toast.makeText(this, "已经将选定的" + actionWordCount + "个单词设为学习中", Toast.LENGTH_SHORT).show();
                }
                // The list is now empty, so this disables the button.
                updateActionButton();
                dialog.dismiss();
            });
            builder.setNegativeButton("取消", ((dialog, which) -> dialog.dismiss()));
            AlertDialog dialog = builder.create();
            dialog.show();
        });
    }

    @Override
    public boolean onCreateOptionsMenu(@NotNull Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.dywords_book_toolbar_menu, menu);
        // The items are kept for the identity checks in onOptionsItemSelected. The edit item
        // starts hidden because the first page is 0.
        explainItem = menu.findItem(R.id.item_explain);
        editItem = menu.findItem(R.id.item_edit);
        editItem.setVisible(false);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        if (item == explainItem) {
            showExplain = !showExplain;
            updateExplainItem();
            syncAdapterPage(currentPage);
        } else if (item == editItem) {
            // Every toggle redraws the current page so it reflects the new mode.
            editMode = !editMode;
            updateEditMode();
            syncAdapterPage(currentPage);
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateExplainItem() {
        if (showExplain) {
            explainItem.setTitle("隐藏释义");
        } else {
            explainItem.setTitle("显示释义");
        }
    }

    /**
     * Entering edit mode starts with an empty selection and a disabled button. Leaving it only
     * hides the bar and does not clear the selection.
     */
    private void updateEditMode() {
        if (editMode) {
            editItem.setTitle("完成");
            editBar.setVisibility(View.VISIBLE);
            selectedWords.clear();
            updateActionButton();
        } else {
            editItem.setTitle("编辑");
            editBar.setVisibility(View.GONE);
        }
    }
}
