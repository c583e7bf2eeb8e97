/*
 * Runs the home-screen article list: it picks an article category, loads a custom ad for the
 * banner, builds the list adapter and a list loader, then fetches articles page by page through
 * EssayStatsReporter, which reports back through the EssayLoadCallback methods. Shared state is
 * filterIndex, page, currentClass and requestStartTime, which the callbacks read to decide what to
 * show. The loader must exist before resetList or reloadList ask for pages, which is why the setup
 * chain assigns it before calling resetList. The two popups share one dimming and dismissal setup,
 * and a category or filter change always ends in a list reset.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.home;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.tbruyelle.rxpermissions2.RxPermissions;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.essay.EssayListAdapter;
import cn.edu.garmero.wordsnet_d.adapter.essay.EssayFilterAdapter;
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.ad.CustomAd;
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.ad.CustomAdItem;
import cn.edu.garmero.wordsnet_d.bean.enums.AdConstants;
import cn.edu.garmero.wordsnet_d.bean.essay.Essay;
import cn.edu.garmero.wordsnet_d.bean.essay.EssayClass;
import cn.edu.garmero.wordsnet_d.data.AppSettings;
import cn.edu.garmero.wordsnet_d.data.db.EssayCache;
import cn.edu.garmero.wordsnet_d.listener.EssayClassListener;
import cn.edu.garmero.wordsnet_d.listener.EssayItemListener;
import cn.edu.garmero.wordsnet_d.listener.EssayLoadCallback;
import cn.edu.garmero.wordsnet_d.logic.essay.EssayStatsReporter;
import cn.edu.garmero.wordsnet_d.util.EventTracker;
import cn.edu.garmero.wordsnet_d.util.Optional;
import cn.edu.garmero.wordsnet_d.util.ToastUtil;
import cn.edu.garmero.wordsnet_d.util.EmptyViewHelper;
import cn.edu.garmero.wordsnet_d.util.EssayClassHelper;
import cn.edu.garmero.wordsnet_d.util.ad.AdUtil;
import cn.edu.garmero.wordsnet_d.util.ad.loader.EssayListLoader;
import cn.edu.garmero.wordsnet_d.util.ad.loader.EssayLocalLoader;
import cn.edu.garmero.wordsnet_d.util.rx.ApiObserver;
import cn.edu.garmero.wordsnet_d.util.rx.LifecycleBinder;
import cn.edu.garmero.wordsnet_d.ui.activity.ArticleDetailsActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.MainActivity;
import cn.edu.garmero.wordsnet_d.ui.fragment.base.BaseFragment;
import cn.edu.garmero.wordsnet_d.ui.view.EssayItemDecoration;
import cn.edu.garmero.wordsnet_d.ui.view.banner.EssayBannerView;
import cn.edu.garmero.wordsnet_d.ui.view.essay.essay_class.EssayClassView;

import g.a.a0.e_2;
import g.a.a0.g_2;
import g.a.m_2;
import g.a.p;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class EssayFragment extends BaseFragment
        implements View.OnClickListener, EssayLoadCallback, EssayItemListener, EssayClassListener {

    /**
     * Index into filterNames, also passed to the reporter and cache as the filter code: 0 loads
     * everything, 1 and 2 select a filtered set.
     */
    private int filterIndex = 0;
    private String[] filterNames = {"全部", "已读", "未读"};

    private EssayListLoader loader;  // 列表数据加载器
    private EssayListAdapter adapter;

    private TextView classTitle;
    private RecyclerView recyclerView;
    private RelativeLayout refreshArea;
    private ViewFlipper viewFlipper;
    private ImageView loadingImage;
    private EssayBannerView banner;
    private TextView emptyText;
    private TextView filterText;
    private ImageView badgeView;

    private GridView filterGrid;
    private EssayFilterAdapter filterAdapter;

    private PopupWindow classPopup;
    private PopupWindow filterPopup;
    private EssayClassView classView;

    private EssayStatsReporter statsReporter;

    private long requestStartTime; // 请求开始时间
    /**
     * Set to 1 by resetList, raised by load-more, and lowered again when a later page fails or
     * comes back empty, so a retry asks for the same page.
     */
    private int page; // 当前加载第几页的内容
    private AnimationDrawable loadingAnimation;

    /**
     * Stays null until a default is chosen in initCurrentClass or the user picks a category.
     */
    private EssayClass currentClass;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_essay, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
        setupContent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 is the one onEssayClick uses to open the article screen; result code 100
        // is the only result that triggers a row refresh.
        if (requestCode == 10 && resultCode == 100) {
            if (data != null) {
                int position = data.getIntExtra("position", -1);
                long articleId = data.getLongExtra("articleId", -1);
                // A missing extra yields -1, so both checks reject incomplete results.
                if (position < 0 || articleId <= 0) {
                    return;
                }
                // 根据位置刷新item
                if (loader != null && loader.getAdapter() != null) {
                    // The article id is passed as the change payload, so only that row is rebound,
                    // not the whole list.
                    loader.getAdapter().notifyItemChanged(position, articleId);
                } else if (adapter != null) {
                    adapter.notifyItemChanged(position, articleId);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == classTitle) {
            // 展示类别弹出菜单
            showClassPopup();
        } else if (view == filterText) {
            // 展示过滤弹出菜单
            showFilterPopup();
        } else if (view == refreshArea) {
            // 刷新
            reloadList();
        }
    }

    @Override
    public void onDestroy() {
        // The loader exists only after the ad chain in initEssayList finishes, so it may still be
        // null here.
        if (loader != null) {
            loader.destroy();
        }
        super.onDestroy();
    }

    private void findViews() {
        // Relies on getView() being non-null, which holds because this runs from onActivityCreated
        // after onCreateView has inflated the layout.
        classTitle = getView().findViewById(R.id.essay_classList_tvTitle);
        recyclerView = getView().findViewById(R.id.essay_rvList);
        refreshArea = getView().findViewById(R.id.essay_refresh_area);
        viewFlipper = getView().findViewById(R.id.essay_viewFlipper);
        loadingImage = getView().findViewById(R.id.essay_ivLoading);
        emptyText = getView().findViewById(R.id.essay_tvEmpty);
        filterText = getView().findViewById(R.id.essay_filter_name);
        badgeView = getView().findViewById(R.id.essay_btnClassList);
        recyclerView.addItemDecoration(new EssayItemDecoration());
    }

    private void setupContent() {
        new RxPermissions(this);
        initEssayList();
    }

    /**
     * 设置文章列表
     */
    private void initEssayList() {
        classTitle.setOnClickListener(this);
        filterText.setOnClickListener(this);
        refreshArea.setOnClickListener(this);
        // The loading image's drawable must be an AnimationDrawable in the layout, or this cast
        // throws.
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        statsReporter = new EssayStatsReporter(this, this);

        initCurrentClass();
        initPopups();

        // 加载广告数据 -> 创建文章列表适配器 -> 刷新文章列表
        loadAdObservable().b((e_2<Optional<CustomAdItem>>) optionalAd -> {
            // 创建文章列表适配器和 banner
            initAdapter(optionalAd);
        }).a((g_2<Optional<CustomAdItem>, p<EssayListLoader>>) optionalAd -> {
            return AdUtil.createListLoader(adapter, recyclerView, activity);
        }).a(new ApiObserver<EssayListLoader>() {
            @Override
            public void a(EssayListLoader loader) {
                // Stored before resetList, because loadPage and startLoader both depend on the
                // loader field.
                EssayFragment.this.loader = loader;
                adapter.setListLoader(loader);
                resetList();
                startLoader();
            }

            @Override
            public void a(Throwable e) {
                // When the chain fails, the adapter may never have been built, so it is created
                // here without an ad and attached with an empty-view helper, letting resetList
                // still show something.
                super.a(e);
                if (adapter == null) {
                    initAdapter(Optional.empty());
                }
                if (recyclerView.getAdapter() == null) {
                    EmptyViewHelper.setAdapter(recyclerView, adapter, activity);
                }
                resetList();
            }
        });
    }



    private void initCurrentClass() {
        // -1 means no category has been saved yet; the default is then saved so later runs skip
        // this branch.
        if (AppSettings.getEssayClassId() == -1) {
            currentClass = EssayClassHelper.getDefaultClass(activity);
            AppSettings.setEssayClassId(currentClass.getId());
            classTitle.setText(currentClass.getName());
        }
    }



    private void initPopups() {
        // 初始化筛选和类别弹出菜单
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_popup_filter, null);
        filterGrid = view.findViewById(R.id.essay_filter_grid);
        filterPopup = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        setupPopup(filterPopup, view);

        // The last argument tells the class view whether a category was chosen on this launch.
        classView = new EssayClassView(this, this, currentClass == null);
        classPopup = new PopupWindow(classView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        setupPopup(classPopup, classView);
    }

    /**
     * 加载文章页
     */
    private void loadPage() {
        // Filter 0 asks the reporter for all essays; any other filter goes through the filtered
        // path, and onEssaysLoaded later swaps in cached results for that filter.
        if (filterIndex == 0) {
            // 全部
            statsReporter.loadAllEssays(page, filterIndex);
        } else {
            // 已读、未读
            statsReporter.loadFilteredEssays(page, filterIndex);
        }
    }

    /**
     * 加载数据
     */
    private void startLoader() {
        if (loader == null) {
            return;
        }
        // A local loader starts at once; any other loader starts 500 ms later on a separate
        // scheduler.
        if (loader instanceof EssayLocalLoader) {
            loader.load();
        } else {
            // 延迟500毫秒再加载
            g.a.g0.b_2.b().a(() -> loader.load(), 500, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 刷新列表，并且重新加载广告
     */
    private void reloadList() {
        // Ad half: rebinds the banner to the new ad and reduces the result to true.
        m_2<Boolean> adm = loadAdObservable().b((e_2<Optional<CustomAdItem>>) optionalAd -> {
            // 重新绑定广告数据
            bindBanner(optionalAd.get());
        }).b((g_2<Optional<CustomAdItem>, Boolean>) optionalAd -> {
            return true;
        }).b(true);
        // Loader half: on first use it creates the loader, wires it into the adapter and reloads
        // it; otherwise it just reloads the existing loader.
        m_2<Boolean> loadm = loader == null ? AdUtil.createListLoader(adapter, recyclerView, activity)
                .b((e_2<EssayListLoader>) (loader) -> {
                    this.loader = loader;
                    adapter.setListLoader(loader);
                })
                .b((e_2<EssayListLoader>) (l) -> l.reload())
                .b((g_2<EssayListLoader, Boolean>) (l) -> true)
                .b(true)
                :
                m_2.c(true).b((e_2<Boolean>) (bool) -> loader.reload());

        // The two halves are combined with AND, and the list is reset on success and on error
        // alike, so a failed ad or loader never leaves the list stale.
        adm.a(loadm, (bool1, bool2) -> bool1 && bool2)
                .a(new ApiObserver<Boolean>() {
                    @Override
                    public void a(Boolean aBoolean) {
                        resetList();
                    }

                    @Override
                    public void a(Throwable e) {
                        super.a(e);
                        resetList();
                    }
                });

    }

    /**
     * 初始化适配器，并绑定监听事件
     *
     * @param optionalAd 可能为空的广告
     */
    private void initAdapter(Optional<CustomAdItem> optionalAd) {
        // Starts with an empty list; rows arrive later through addEssays, and the banner stays as
        // a header above them.
        adapter = new EssayListAdapter(activity, new ArrayList<>(), this);
        banner = new EssayBannerView(activity);
        adapter.addHeaderView(banner);
        adapter.setEnableLoadMore(true);
        // bindBanner also accepts a null item, clearing the banner's click handler, so the no-ad
        // case goes through the same path.
        bindBanner(optionalAd.get());
        setLoadMore();
    }

    private m_2<Optional<CustomAdItem>> loadAdObservable() {
        // An ad is picked only when the response is non-null and has a non-empty main list; any
        // other case becomes an empty Optional rather than an error.
        return AdUtil.loadCustomAd(2)
                .b((g_2<CustomAd, Optional<CustomAdItem>>) (ad) -> {
                    CustomAdItem item = ad != null && ad.getAdMains() != null && !ad.getAdMains().isEmpty() ? AdUtil.pickAdItem(ad) : null;
                    if (item == null) {
                        return Optional.empty();
                    } else {
                        return new Optional<>(item);
                    }
                });
    }

    private void setLoadMore() {
        adapter.setOnLoadMoreListener(() -> {
            // The page is bumped before loading; onLoadFailed and showEssays undo this if the page
            // fails or is empty.
            page++;
            loadPage();
        }, recyclerView);
    }

    private void showLoading() {
        // Recorded so postShowEssays can keep the loading view up for at least 300 ms.
        requestStartTime = System.currentTimeMillis();
        viewFlipper.setDisplayedChild(2);
        loadingImage.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        loadingAnimation.start();
    }

    private void stopLoading() {
        loadingAnimation.stop();
    }

    private void showEmpty() {
        viewFlipper.setDisplayedChild(2);
        loadingImage.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        Drawable drawable;
        // Filter 1 gets its own empty message and icon; filters 0 and 2 share the other text and
        // image.
        if (filterIndex == 1) {
            emptyText.setText("还没有学习完成的文章");
            drawable = activity.getResources().getDrawable(R.drawable.ic_state_no_text);
        } else {
            emptyText.setText("全部文章都被学完了！");
            drawable = activity.getResources().getDrawable(R.drawable.ic_state_no_essay);
        }
        // setCompoundDrawables draws nothing without bounds, so the intrinsic minimum size is set
        // first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        emptyText.setCompoundDrawables(null, drawable, null, null);
    }

    private void showLoadError() {
        // A first-page failure switches to flipper child 1; on later pages the list stays on child
        // 0 so loaded rows remain visible.
        if (page == 1) {
            viewFlipper.setDisplayedChild(1);
        } else {
            viewFlipper.setDisplayedChild(0);
        }
    }

    /**
     * 展示文章类别菜单
     */
    private void showClassPopup() {
        classView.refresh();
        classPopup.showAsDropDown(classTitle, 0, 0);
        setWindowAlpha(0.5f);
        // Opening the list clears the new-category badge and records the time of this visit.
        badgeView.setVisibility(View.GONE);
        AppSettings.setLastClassListTime(System.currentTimeMillis());
    }

    /**
     * 展示文章过滤器菜单
     */

    private void showFilterPopup() {
        // The grid adapter is rebuilt and the item listener replaced on every open, so the
        // highlight always matches the current filterIndex.
        showFilterGrid(filterIndex);
        filterGrid.setOnItemClickListener((AdapterView<?> adapterView, View view, int position, long l) -> {
            filterIndex = position;
            resetList();
            filterText.setText(filterNames[position]);
            filterAdapter.setSelected(position);
            // The 250 ms delay lets the new selection show before the popup closes.
            filterGrid.postDelayed(() -> filterPopup.dismiss(), 250);
        });
    }

    /**
     * 重置文章列表数据
     */
    private void resetList() {
        // The body touches views and the adapter, so it runs through the same scheduler the other
        // view-updating callbacks here use.
        g.a.x.b.a_2.a().a(() -> {
            showLoading();
            // Page is reset before the data is cleared and the first page requested, so load-more
            // starts counting from 1 again.
            page = 1;
            adapter.setNewData(new ArrayList<>());
            scrollToTop();
            loadPage();
        });
    }


    /**
     * 滚动到第一项
     */
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onClick(EssayClass essayClass) {
        // Picking the already saved category only fills in the title if it was never set; the list
        // is not reloaded.
        if (AppSettings.getEssayClassId() == essayClass.getId()) {
            if (currentClass == null) {
                currentClass = essayClass;
                classTitle.setText(currentClass.getName());
            }
        } else {
            // 设置当前选中的文章类别
            AppSettings.setEssayClassId(essayClass.getId());
            String clickCount = essayClass.getId() + "";
            // If MainActivity holds a click count for this category id, keyed by the id as a
            // string, it is saved before switching.
            if (MainActivity.essayClickCounts != null && MainActivity.essayClickCounts.get(clickCount) != null) {
                long mAddEssayCount = MainActivity.essayClickCounts.get(clickCount);
                AppSettings.setAddEssayCount(mAddEssayCount);
            }
            currentClass = essayClass;
            classTitle.setText(currentClass.getName());
            // A new category drops back to the all filter, and reloadList fetches fresh ads and
            // data.
            filterIndex = 0;
            filterText.setText("全部");
            reloadList();
        }
        // The popup closes and the choice is tracked in both branches.
        classPopup.dismiss();
        EventTracker.trackEssayClass(activity, essayClass.getName());
    }

    @Override
    public void onClassUpdate() {
        g.a.x.b.a_2.a().a(() -> {
            badgeView.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void onEssayClick(Essay essay, View view, int position) {
        if (essay == null) {
            return;
        }
        // Type 0 rows are articles opened for a result; type 1 rows open their ad, and only when
        // an ad item is attached.
        if (essay.getType() == 0) {
            statsReporter.reportClick(essay.getId());
            // The local count is raised at once, and onActivityResult later refreshes the row by
            // position.
            essay.addClickCount();
            // 类型为0的是文章
            Intent intent = new Intent(activity, ArticleDetailsActivity.class);
            intent.putExtra("articleId", essay.getId());
            intent.putExtra("position", position);
            startActivityForResult(intent, 10);
            EventTracker.trackPage(getContext(), "文章详情");
        } else if (essay.getType() == 1 && essay.getCustomAdItem() != null) {
            // 广告点击
            AdUtil.openAd(essay.getCustomAdItem(), activity);
            EventTracker.trackAdClick(activity, AdConstants.AdPositionEnum.ESSAY_LIST.position, essay.getCustomAdItem().getCompanId());
        }
    }

    @Override
    public void onEssaysEmpty() {
        // The list is cleared of its load-more state before the empty screen replaces it.
        adapter.loadMoreComplete();
        adapter.onEmpty();
        showEmpty();
    }

    @Override
    public void onLoadFailed() {
        adapter.loadMoreFail();
        showLoadError();
        // Page 1 is never lowered, so a retry after a first-page failure still asks for page 1.
        if (page > 1) {
            page--;
        }
    }

    @Override
    public void onEssaysLoaded(List<Essay> show, boolean isNet) {
        // Each essay is marked as an article, given the saved category id and its image URLs,
        // gathered into one list, tied to this fragment's lifecycle through LifecycleBinder, and
        // delivered to the observer on the view scheduler.
        m_2.a(show)
                .a(LifecycleBinder.bindToLifecycle(this))
                .b(g.a.g0.b_2.b())
                .b((g_2<Essay, Essay>) essay -> {
                    // 标记为文章类型，并设置类别和图片地址
                    essay.setType(0);
                    essay.setLevelNew(AppSettings.getEssayClassId());
                    essay.setBigImgUrl();
                    essay.setSmallImgUrl();
                    return essay;
                })
                .i().b()
                .b((e_2<List<Essay>>) shows -> {
            // 过滤文章，生成最终展示的文章列表
            EssayCache.getInstance().saveEssays(shows);
            if (filterIndex != 0) {
                shows.clear();
                shows.addAll(EssayCache.getInstance().getEssays(filterIndex, page, AppSettings.getEssayClassId()));
            }
        })
                .b((e_2<List<Essay>>) shows -> {
            // Counts are inflated after caching and filtering, on the list that is about to be
            // shown.
            inflateClickCounts(shows);
        })
                .a(g.a.x.b.a_2.a())
                .a(new ApiObserver<List<Essay>>() {
                    @Override
                    public void a(List<Essay> essays) {
                        postShowEssays(essays, false);
                        if (essays == null || essays.isEmpty()) {
                            // An empty page ends load-more; any rows mark this round complete so
                            // another page can be requested.
                            adapter.loadMoreEnd(true);
                        } else {
                            adapter.loadMoreComplete();
                        }
                    }

                    @Override
                    public void a(Throwable e) {
                        super.a(e);
                        adapter.loadMoreFail();
                    }
                });
    }

    @Override
    public void onOnlineEssaysLoaded(List<Essay> online) {
        // An empty online result with nothing already shown is treated as a failure, so the error
        // view appears instead of a blank list.
        if (adapter.getData().isEmpty() && online.isEmpty()) {
            onLoadFailed();
        } else {
            inflateClickCounts(online);
            postShowEssays(online, true);
        }
        if (online.isEmpty()) {
            adapter.loadMoreEnd(true);
        } else {
            adapter.loadMoreComplete();
        }
    }

    private void showEssays(List<Essay> shows, boolean isOnline) {
        stopLoading();
        viewFlipper.setDisplayedChild(0);
        int currentEssays = adapter.getData().size();
        // Rows already shown plus an empty page means the end: a toast appears and page is lowered
        // back.
        if (currentEssays > 0 && shows.size() == 0) {
            ToastUtil.show("没有更多内容了");
            page--;
        } else if (shows.size() + currentEssays > 0) {
            // On the first rows with no ad in the banner, the first essay becomes the banner, its
            // click opens that essay at position 0, and it is removed from the list so it is not
            // shown twice.
            if (currentEssays == 0 && !banner.hasAd()) {
                // 将文章列表第一个文章作为 banner
                Essay essay = shows.get(0);
                banner.setImgAndTitle(essay);
                banner.setEssayTitleVisiable(true);
                banner.setOnClickListener((view) -> onEssayClick(banner.getEssay(), view, 0)
                );
                shows.remove(0);
                adapter.addEssays(shows);
            } else {
                adapter.addEssays(shows);
            }

        } else {
            // Nothing shown and nothing new: online loads show the error view, local loads the
            // empty view.
            if (isOnline) {
                showLoadError();
            } else {
                showEmpty();
            }
        }
    }

    /**
     * 展示文章列表，距离请求开始不足300毫秒时延迟执行
     *
     * @param shows 展示在列表的文章
     */
    private void postShowEssays(List<Essay> shows, boolean isOnline) {
        // Keeps the loading view up for at least 300 ms: data after 120 ms waits another 180 ms;
        // data after 450 ms gives a negative delay and shows at once.
        long delayMillis = 300 - (System.currentTimeMillis() - requestStartTime);
        if (delayMillis > 0) {
            recyclerView.postDelayed(() -> showEssays(shows, isOnline), delayMillis);
        } else {
            showEssays(shows, isOnline);
        }
    }

    private void setupPopup(PopupWindow popup, View contentView) {
        popup.setFocusable(true);
        popup.setTouchable(true);
        // A non-null background together with outside-touchable lets taps outside close the popup.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.update();
        contentView.setFocusableInTouchMode(true);
        // Focus in touch mode lets the content view receive the menu key, which closes an open
        // popup and consumes the event.
        contentView.setOnKeyListener((view, i, keyEvent) -> {
            if (i == KeyEvent.KEYCODE_MENU) {
                if (popup.isShowing()) {
                    popup.dismiss();
                    return true;
                }
            }
            return false;
        });
        // Each dismissal restores full window alpha; only the class popup also tells its view it
        // closed.
        popup.setOnDismissListener(() -> {
            setWindowAlpha(1f);
            if (popup == classPopup) {
                classView.onDismiss();
            }
        });
    }

    private void setWindowAlpha(float alpha) {
        // 设置activity的透明度
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;

        // Alpha 1 clears the dim flag; any other value, such as the 0.5 used when a popup opens,
        // turns it on.
        if (alpha == 1) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(lp);
    }

    private void inflateClickCounts(List<Essay> shows){
        // 膨胀文章浏览次数
        for (Essay essay : shows){
            // Each count is replaced by ceil(9.1 × count + 1), in place: 0 becomes 1 and 3 becomes
            // ceil(28.3) = 29.
            int expand = (int) Math.ceil(9.1 * essay.getClickCount() + 1);
            essay.setClickCount(expand);
        }
    }

    /**
     * 展示gridview
     * @param index 那个筛选按钮被选中了
     */
    private void showFilterGrid(int index){
        filterAdapter = new EssayFilterAdapter(activity, filterNames);
        filterGrid.setAdapter(filterAdapter);
        filterAdapter.setSelected(index);
        filterPopup.showAsDropDown(classTitle, 0, 0);
        setWindowAlpha(0.5f);
    }

    private void bindBanner(CustomAdItem adItem) {
        // Posted to the same scheduler as other view updates, since it can be called from the ad
        // chain.
        g.a.x.b.a_2.a().a(() -> {
            banner.setImgAndTitle(adItem);
            if (adItem == null) {
                // A null ad leaves the banner without a click handler, which lets showEssays later
                // use the banner for the first essay.
                banner.setOnClickListener(null);
            } else {
                banner.setOnClickListener((view) -> {
                    AdUtil.openAd(adItem, activity);
                    EventTracker.trackAdClick(activity, AdConstants.AdPositionEnum.ESSAY_BANNER.position, adItem.getCompanId());
                });

            }
        });
    }

}
