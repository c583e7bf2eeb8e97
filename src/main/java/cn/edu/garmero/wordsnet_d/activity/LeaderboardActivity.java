/*
 * Shows school leaderboards in a ViewPager joined to a page indicator. With no school set (school
 * id -1) it shows a blocking dialog over a pager filled with nine fixed rows; otherwise the pager
 * starts empty and onResume loads rank type 1. loadRank and loadUserRank post message 0 to a
 * handler and then ask RankManager to load. onRankLoaded closes the progress dialog and marks the
 * current page as loaded. Per-page state lives in three-slot arrays indexed by pager position.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;
import cn.edu.garmero.wordsnet_d.adapter.SchoolRankPagerAdapter;
import cn.edu.garmero.wordsnet_d.data.BoardItem;
import cn.edu.garmero.wordsnet_d.data.BoardData;
import cn.edu.garmero.wordsnet_d.manager.PrefsManager;
import cn.edu.garmero.wordsnet_d.manager.RankManager;
import cn.edu.garmero.wordsnet_d.settings.SettingsHelper;
import cn.edu.garmero.wordsnet_d.util.ActionCodes;
import cn.edu.garmero.wordsnet_d.view.CustomDialog;
import cn.edu.garmero.wordsnet_d.view.pageindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardActivity extends WordBaseActivity {
    public static void start(Context context) {
        Intent starter = new Intent(context, LeaderboardActivity.class);
        context.startActivity(starter);
    }

    ViewPager pager;
    SchoolRankPagerAdapter pagerAdapter;
    private PageIndicator pageIndicator;
    CustomDialog loadingDialog;
    /**
     * One slot per pager page; onResume loads type 1 whenever slot 0 is false.
     */
    boolean[] tabLoadedFlags = new boolean[]{false,false,false};
    int[] tabScrollOffsets = new int[]{0,0,0};
    View.OnClickListener leftClickListener = new LeftTabClickListener(this);
    View.OnClickListener rightClickListener = new RightTabClickListener(this);
    /**
     * One handler per rank type, so loadRank can route each load to the handler built for that
     * type.
     */
    SchoolRankHandler rankHandlerType1 = new SchoolRankHandler(this, 1);
    SchoolRankHandler rankHandlerType2 = new SchoolRankHandler(this,2);
    ProgressDialog progressDialog = null;
    Handler refreshHandler = new RankRefreshHandler(this);
    android.content.DialogInterface.OnKeyListener loadingKeyListener = new LoadingKeyListener(this);
    /**
     * All pages start as needing a reload; onRankLoaded clears the slot of whichever page is
     * current.
     */
    boolean[] tabNeedsReload = new boolean[]{true, true, true};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard);
        setTitleBarStyle(1);
        setTitleText("校园排行榜");
        setLeftButton("", R.drawable.rank_icon_selector, leftClickListener);
        setRightButton("", R.drawable.refresh_icon_selector, rightClickListener);
        bindViews();
        initPagerAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // School id -1 is treated as no school chosen; the dialog is created only when none is
        // already showing, so repeated resumes don't stack dialogs.
        if (SettingsHelper.getSchoolId(this) == -1) {
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                //显示提示框
                showLoadingDialog();
            }
        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            //加载排行榜
            if (!tabLoadedFlags[0]) {
                loadRank(1);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so its window is not left attached to a
        // destroyed activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    private void initPagerAdapter() {
        // Both branches assign pagerAdapter before setAdapter uses it: fixed rows with the flag
        // set to true when no school is chosen, and an empty BoardData with the flag set to false
        // otherwise.
        if (SettingsHelper.getSchoolId(this) == -1) {
            showLoadingDialog();
            createPagerAdapter();
        } else {
            ArrayList<BoardItem> boardItems = new ArrayList<BoardItem>();
            BoardData boardData = new BoardData(boardItems, false, 0);
            pagerAdapter = new SchoolRankPagerAdapter(this, boardData, false);
        }
        // A limit of 3 keeps all three pages alive, so their per-page state survives swipes.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(pager);
        pageIndicator.setOnPageChangeListener(new RankPageChangeListener(this));
    }

    private void bindViews() {
        pager = (ViewPager) findViewById(R.id.pager);
        pageIndicator = (PageIndicator) findViewById(R.id.indicator);
    }

    private void showLoadingDialog() {
        // The dialog cannot be dismissed by touching outside; back-key handling goes to
        // LoadingDialogKeyListener.
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_invitation_pending,null);
        Button actionBtn = (Button) v.findViewById(R.id.action_btn);
        loadingDialog = new CustomDialog(this, v, R.style.custom_dialog_theme, false);
        loadingDialog.setCanceledOnTouchOutside(false);
        actionBtn.setOnClickListener(new LoadingRetryClickListener(this));
        loadingDialog.setOnKeyListener(new LoadingDialogKeyListener(this));
        loadingDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                // For request 0, the change_school flag is set only if a school is now chosen and
                // the result extra is 1; a missing extra defaults to -1 and is ignored.
                if (SettingsHelper.getSchoolId(this) != -1) {
                    if (data != null) {
                        if (data.getIntExtra("result", -1) == 1) {
                            PrefsManager.getInstance(this).setFlag(this, ActionCodes.change_school.code, true);
                        }
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 填充示例排行数据
    private void createPagerAdapter() {
        List<BoardItem> items = new ArrayList<BoardItem>();
        // The loop runs over fakeScores.length, so all three arrays must stay the same length
        // (nine). Uid 120 appears at index 0 and index 6 with the same name and a score of 320,
        // and 120 is also passed to BoardData.
        int[] fakeUids =
                new int [] {120,1,2,3,
                118,119,120,121,122};
        String[] fakeNames =
                new String[] {"晨风","小树",
                        "青柠","远山",
                        "糖果","星河","晨风",
                        "白云","海浪"};
        int[] fakeScores = new int[] {320,640,602,580,
                459,368,320,287,106};
        for (int i=0;i<fakeScores.length;i++) {
            items.add(new BoardItem(fakeUids[i], fakeNames[i], fakeScores[i]));
        }
        BoardData monthBoard = new BoardData(items, true, 120);
        pagerAdapter = new SchoolRankPagerAdapter(this, monthBoard, true);
    }


    /**
     * Type 1 uses rankHandlerType1 and type 2 uses rankHandlerType2; message 0 reaches the handler
     * before RankManager starts loading.
     */
    public void loadRank(int type) {
        Handler handler = null;
        if (type == 1) {
            handler = rankHandlerType1;
        } else if (type == 2) {
            handler = rankHandlerType2;
        }
        handler.sendMessage(handler.obtainMessage(0));
        RankManager.getInstance(this).loadRank(type, handler);
    }

    /**
     * Type 1 maps to page 0 and type 2 to page 1; any other type does nothing.
     */
    final void notifyTabLoaded(int type) {
        if (type == 1) {
            pagerAdapter.showEmptyState(0);
        } else if (type == 2) {
            pagerAdapter.showEmptyState(1);
        }
    }

    /**
     * Follows the same pattern as loadRank: message 0 is posted to refreshHandler first, then
     * RankManager loads the user rank with that handler.
     */
    public void loadUserRank() {
        refreshHandler.sendMessage(refreshHandler.obtainMessage(0));
        RankManager.getInstance(this).loadUserRank(refreshHandler);
    }

    /**
     * Returns early while finishing so no dialog or adapter is touched during teardown. It uses
     * the current page for both calls, so on page 2 it refreshes page 2 and sets tabNeedsReload[2]
     * to false.
     */
    public void onRankLoaded() {
        if (isFinishing()) return;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        pagerAdapter.showEmptyState(pager.getCurrentItem());
        tabNeedsReload[pager.getCurrentItem()] = false;
    }

}
