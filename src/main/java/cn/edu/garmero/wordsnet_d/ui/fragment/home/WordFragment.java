/*
 * Home screen fragment that hosts a three-tab pager with a page indicator, a search button, and a
 * popup menu for switching day/night theme, sharing, rating the app and opening notifications. The
 * views are looked up once the activity exists, then the pager is built before the latest camp
 * course is requested, because the network callback writes into the pager adapter. The course
 * reply decides whether the camp page gets a skip URL or a course id, and later calls to
 * showCoursePage reuse that stored id. Outside callers push in the notification version, flag and
 * URL through the public setters.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.home;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.WordPagerAdapter;
import cn.edu.garmero.wordsnet_d.app.AppApiProvider;
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.BaseApi;
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.CampCourse;
import cn.edu.garmero.wordsnet_d.bean.enums.Enums;
import cn.edu.garmero.wordsnet_d.h.AppSettings;
import cn.edu.garmero.wordsnet_d.n.a.ShareDialog;
import cn.edu.garmero.wordsnet_d.o.AppStoreUtil;
import cn.edu.garmero.wordsnet_d.o.IconFont;
import cn.edu.garmero.wordsnet_d.o.EventTracker;
import cn.edu.garmero.wordsnet_d.o.ThemeUtil;
import cn.edu.garmero.wordsnet_d.o.CampManager;
import cn.edu.garmero.wordsnet_d.o.p3.LifecycleBinder;
import cn.edu.garmero.wordsnet_d.o.p3.ApiObserver;
import cn.edu.garmero.wordsnet_d.ui.activity.MainActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.NotifyActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.SearchActivity;
import cn.edu.garmero.wordsnet_d.ui.fragment.base.BaseFragment;
import cn.edu.garmero.wordsnet_d.ui.view.PageControl;
import cn.edu.garmero.wordsnet_d.ui.view.TabPageBinder;

import com.google.android.material.tabs.TabLayout;
import com.mikepenz.iconics.c_2;
import com.mikepenz.iconics.g_2;
import com.mikepenz.iconics.view.IconicsImageView;

import java.util.List;

public class WordFragment extends BaseFragment {

    /**
     * Created in initViewPager; resetToFirstPage and showCoursePage check it for null so they do
     * nothing if called before the views are set up.
     */
    private WordPagerAdapter pagerAdapter;
    private ImageView menuButton;
    private ImageView searchButton;
    private PageControl pageControl;
    private ViewPager2 viewPager;
    private TabLayout tabLayout;

    private View popupView;
    private PopupWindow popupWindow;
    private View shareItem;
    private View nightModeItem;
    private IconicsImageView modeIcon;
    private TextView modeText;
    private View notifyItem;
    private View redDot;
    private View rateItem;

    private Drawable dayIcon;
    private Drawable nightIcon;

    /**
     * Version number handed in from outside through setThemeMode; despite its name it is compared
     * with the stored read-message version to decide whether the notification red dot shows. It
     * stays 0 until a setter call supplies a value other than -1.
     */
    private int themeMode;

    /**
     * Filled from the first course of the latest-course reply; showCoursePage passes 0 if no
     * successful reply has arrived yet.
     */
    private int courseId;

    private String url = "http://m.vocab.example/app/message.html";

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        bindClickListeners();

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the container are not applied to the
        // root.
        return inflater.inflate(R.layout.fragment_word_layout,null);
    }

    /**
     * Builds the pager before starting the course request, since the request's callback uses
     * pagerAdapter and would fail if it were still null.
     */
    private void bindClickListeners() {
        initViewPager();
        loadCampCourse();
        searchButton.setOnClickListener(clickListener);
        menuButton.setOnClickListener(clickListener);
        notifyItem.setOnClickListener(clickListener);
        nightModeItem.setOnClickListener(clickListener);
        shareItem.setOnClickListener(clickListener);
        rateItem.setOnClickListener(clickListener);
    }

    /**
     * One listener serves every button and popup item, picking the action by comparing the clicked
     * view with the stored fields.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == searchButton) {
                SearchActivity.launch(activity);
            } else if (v == menuButton) {
                showModePopup();
            } else if (v == nightModeItem) {
                // Every popup action except the notification item closes the menu first, which
                // also fires the dismiss listener and restores the window alpha to 1.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Toggles between modes 1 and 2; any other current value is treated as "not 1" and
                // becomes 1. The main activity is then asked to redraw with the new theme.
                if (ThemeUtil.getThemeMode() == 1) {
                    ThemeUtil.setThemeMode(2);
                } else {
                    ThemeUtil.setThemeMode(1);
                }
                if (MainActivity.getInstance() != null) {
                    MainActivity.getInstance().refreshTheme();
                }

            } else if (v == shareItem) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                new ShareDialog(WordFragment.this, Enums.ShareFrom.mainActivity);
            } else if (v == rateItem) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                AppStoreUtil.openMarket(activity, "cn.edu.garmero.wordsnet_d");
                EventTracker.logEvent(activity, "在‘首页’里面点击 给个好评(不确定是否真的给了好评论)");

            } else if(v == notifyItem){
                // Records the current version as read and clears the notify flag, so the next
                // showModePopup keeps the dot hidden; the popup stays open here.
                AppSettings.setReadMessageVersion(WordFragment.this.themeMode);
                AppSettings.setNotifyFlag(-1);
                redDot.setVisibility(View.GONE);
                NotifyActivity.launch(activity,WordFragment.this.url);

            }
        }
    };

    /**
     * Shows the mode the user would switch to: in night mode the item offers day, otherwise night.
     * Each icon is built once on first need and reused afterwards.
     */
    private void showModePopup() {
        if (ThemeUtil.isNightMode()) {
            if (dayIcon == null) {
                g_2 icon = new g_2(activity);
                icon.a(IconFont.ZM_SUM);
                icon.c(c_2.a("#CB99F4"));
                dayIcon = icon;
            }
            modeIcon.setImageDrawable(dayIcon);
            modeText.setText("日间");
        } else {
            if (nightIcon == null) {
                g_2 icon = new g_2(activity);
                icon.a(IconFont.ZM_NIGHT);
                icon.c(c_2.a("#CB99F4"));
                nightIcon = icon;
            }
            modeIcon.setImageDrawable(nightIcon);
            modeText.setText("夜间");
        }

        // The dot is only ever made visible here; hiding it happens in the notification click
        // handler.
        if(this.themeMode != AppSettings.getReadMessageVersion()){
            this.redDot.setVisibility(View.VISIBLE);
        }
        // Giving the popup a background together with focusable and outside-touchable lets a touch
        // outside or the back key dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.update();
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(menuButton);
        // Dims the whole activity window to 40% while the menu is open; the dismiss listener puts
        // it back to fully opaque.
        setWindowAlpha(0.4f);
        popupWindow.setOnDismissListener(() -> setWindowAlpha(1));
    }

    private void initViews() {
        menuButton = getView().findViewById(R.id.word_iv_menu);
        searchButton = getView().findViewById(R.id.word_btn_search);
        pageControl = getView().findViewById(R.id.page_control);
        viewPager = getView().findViewById(R.id.word_view_pager);
        tabLayout = getView().findViewById(R.id.tab_layout);

        // The popup content is inflated here without a parent and wrapped in a single PopupWindow
        // that is reused for every menu opening.
        popupView = LayoutInflater.from(activity).inflate(R.layout.popup_word_menu, null);
        nightModeItem = popupView.findViewById(R.id.popup_ll_night_mode);
        modeIcon = popupView.findViewById(R.id.popup_iiv_mode_icon);
        modeText = popupView.findViewById(R.id.popup_tv_mode_text);

        shareItem = popupView.findViewById(R.id.setting_item_share);
        rateItem = popupView.findViewById(R.id.setting_item_rate);
        notifyItem = popupView.findViewById(R.id.popup_ll_notify);
        redDot = popupView.findViewById(R.id.popup_view_content_remind);

        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void loadCampCourse() {
        // The request is tied to this fragment's lifecycle and given the project's scheduler setup
        // before the observer subscribes, so the result is delivered through onResult.
        AppApiProvider.getInstance().apiService
                .getLatestCourse(AppSettings.getUserId())
                .a(LifecycleBinder.bindToLifecycle(this))
                .a(LifecycleBinder.applySchedulers())
                .a(new ApiObserver<BaseApi<List<CampCourse>>>() {
                    @Override
                    public void onResult(BaseApi<List<CampCourse>> campCourseBaseApi) {
                        // 范围外、越界判断
                        if(campCourseBaseApi.success && campCourseBaseApi.getData() != null && !campCourseBaseApi.getData().isEmpty()) {
                            // Only the first course of the list is used; failed, null or empty
                            // replies leave the pager and courseId untouched.
                            CampCourse campCourse = campCourseBaseApi.getData().get(0);
                            int state = campCourse.getStatus();
                            // 重置 courseId
                            WordFragment.this.courseId = campCourse.getCourseId();
                            // Status 0 hands the course's skip URL to an existing camp fragment,
                            // and nothing happens if that fragment is not there yet; any other
                            // status enables the camp page by course id and starts fetching that
                            // course.
                            if (state == 0) {
                                if (pagerAdapter.getCampFragment() != null) {
                                    pagerAdapter.getCampFragment().setCampPage(true, campCourseBaseApi.getData().get(0).getSkipUrl());
                                }
                            } else {
                                pagerAdapter.setCampPage(true, courseId);
                                CampManager.INSTANCE.fetchCourse(courseId, false).h();
                            }
                        }
                    }
                });
    }

    private void initViewPager() {
        pagerAdapter = new WordPagerAdapter(getChildFragmentManager(),getLifecycle());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // The indicator is sized from the adapter now and resized by the observer below whenever
        // pages are inserted or removed, for example when setCampPage adds or drops the camp tab.
        pageControl.setPointCount(pagerAdapter.getItemCount());
        pageControl.bindViewPager(viewPager, null);
        pageControl.setCurrentIndex(0);
        pagerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                pageControl.setPointCount(pagerAdapter.getItemCount());
                pageControl.requestLayout();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                pageControl.setPointCount(pagerAdapter.getItemCount());
                pageControl.requestLayout();
            }
        });
        new TabPageBinder(tabLayout, viewPager, (tab, position) -> {
            String title = "训练";
            // Positions 0 to 2 map to the training, record and camp titles; any other position
            // keeps the training title set as the default.
            switch (position) {
                case 0:
                    title = "训练";
                    break;
                case 1:
                    title = "记录";
                    break;
                case 2:
                    title = "单词训练营";
                    break;
            }
            tab.setText(title);
        }).attach();
    }

    /**
     * 回到第一页
     */
    void resetToFirstPage() {
        if (pagerAdapter != null) {
            viewPager.setCurrentItem(0);
            // Besides returning to the first tab, this turns the camp page off, which shrinks the
            // indicator through the removal observer.
            pagerAdapter.setCampPage(false, 0);
        }
    }

    /**
     * 展示训练营
     */
    void showCoursePage() {
        if (pagerAdapter != null) {
            // The camp page is enabled before the scroll so that position 2 is there to move to.
            pagerAdapter.setCampPage(true, courseId);
            scrollToPage(2);
        }
    }

    /**
     * 展示某一页
     *
     * @param position
     */
    void scrollToPage(int position) {
        // Posting defers the move to a later pass of the message queue, after the work in
        // progress, such as handling a page inserted just before.
        viewPager.post(() -> viewPager.setCurrentItem(position));
    }

    /******* @param f 0-1.0 透明到不透明  */
    private void setWindowAlpha(float f) {
        // Changes the alpha of the host activity's window attributes, which dims everything behind
        // the popup.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = f;
        activity.getWindow().setAttributes(params);
    }


    /**************************************************************设置参数************************************************************/
    public void setThemeMode(int themeMode){
        // -1 means "no value" and keeps the previous version, so the red-dot comparison is
        // unchanged.
        if(themeMode == -1){
            return ;
        }
        this.themeMode = themeMode;
    }

    public void setNotifyFlag(int notifyFlag){
        // Writes straight to the stored settings; clicking the notification item resets the stored
        // flag to -1.
        AppSettings.setNotifyFlag(notifyFlag);
    }

    public void setUrl(String url){
        // Replaces the page address opened by the notification item; a null here would be passed
        // on to NotifyActivity as is.
        this.url = url;
    }
}
