/*
 * Grows a header by pulling down at the top of the list, and a footer's bottom margin by pulling
 * up at the end. The sizes come from raw touch deltas divided by a resistance factor. On release,
 * onTouchEvent starts a refresh or a load when the pull went far enough, then hands the header or
 * footer to a Scroller. computeScroll applies that Scroller frame by frame to whichever view
 * scrollMode names. The refreshing, loadingMore, noMoreData and enable flags gate every step.
 * Scroll events are taken by the list itself and forwarded to any listener set from outside.
 */
package cn.edu.garmero.wordsnet_d.ui.view.XListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * 支持下拉刷新、上拉加载更多的 ListView：头部为 {@link RefreshHeaderView}，底部为 {@link LoadMoreFooterView}。
 * 两种拉动默认关闭，分别通过 setPullRefreshEnable / setPullLoadEnable 打开；
 * 刷新、加载结束后调用 stopRefresh / stopLoadMore，没有更多数据时调用 setNoMoreData。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    // 上拉超过该距离松开即加载更多
    private static final int PULL_LOAD_MORE_DELTA = 50;
    // 拉动阻力
    private static final float OFFSET_RADIO = 1.8f;
    /**
     * Both header and footer settle back over this many milliseconds.
     */
    private static final int SCROLL_DURATION = 400;
    /**
     * scrollMode holds one of these two values, telling computeScroll whether the Scroller drives
     * the header height or the footer margin.
     */
    private static final int SCROLL_BACK_HEADER = 0;
    private static final int SCROLL_BACK_FOOTER = 1;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener2 loadMoreListener;
    private AbsListView.OnScrollListener scrollListener;

    /**
     * -1 means there is no baseline yet. Every gesture end resets it, and the next event sets it
     * again.
     */
    private float lastTouchY = -1;
    private Scroller scroller;
    private int scrollMode;

    private RefreshHeaderView headerView;
    // 头部完全展开时的高度
    private int headerHeight;
    private LoadMoreFooterView footerView;
    private boolean footerAdded = false;

    private boolean pullRefreshEnabled;
    private boolean pullLoadEnabled;
    private boolean refreshing = false;
    private boolean loadingMore = false;
    private boolean noMoreData = false;
    /**
     * This is the count reported by onScroll, which includes header and footer rows. It is
     * compared with the last visible position to detect the end of the list.
     */
    private int totalItemCount;

    public XListView(Context context) {
        super(context);
        initView(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        // 自己接收滚动事件，外部设置的监听器由 setOnScrollListener 保存并转发
        super.setOnScrollListener(this);

        headerView = new RefreshHeaderView(context);
        // Added with no data and not selectable, so taps on the header are not treated as item
        // clicks.
        addHeaderView(headerView, null, false);
        // 首次布局后取得头部高度，然后收起头部
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed after the first call, so later layouts do not collapse the header again.
                headerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // headerHeight stays 0 until this runs. The refresh paths check for a value above
                // 0 before relying on it.
                headerHeight = headerView.getVisibleHeight();
                // If startRefresh ran before this first layout, the header keeps its natural
                // height and stays visible.
                if (!refreshing) {
                    headerView.setVisibleHeight(0);
                }
            }
        });

        footerView = new LoadMoreFooterView(context);
        // The footer is created collapsed here and only added to the list later, in onLayout.
        disablePullLoad();
        pullRefreshEnabled = false;
    }

    private void disablePullLoad() {
        pullLoadEnabled = false;
        footerView.collapse();
        footerView.setOnClickListener(null);
    }

    /**
     * 打开上拉加载更多
     */
    public void setPullLoadEnable(OnLoadMoreListener2 loadMoreListener) {
        // Re-enabling clears any earlier end-of-data or loading state and makes a tap on the
        // footer load more.
        this.loadMoreListener = loadMoreListener;
        pullLoadEnabled = true;
        noMoreData = false;
        loadingMore = false;
        footerView.expand();
        footerView.setState(0);
        footerView.setOnClickListener(v -> startLoadMore());
    }

    /**
     * 打开下拉刷新
     */
    public void setPullRefreshEnable(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        pullRefreshEnabled = true;
    }

    /**
     * 直接进入刷新状态（显示头部并回调 onRefresh），不需要用户下拉
     */
    public void startRefresh() {
        // A refresh already under way is not started again, and onRefresh is not called twice.
        if (refreshing) {
            return;
        }
        refreshing = true;
        // Before the first layout the full height is unknown, so the header keeps its natural
        // height.
        if (headerHeight > 0) {
            headerView.setVisibleHeight(headerHeight);
        }
        headerView.setState(2);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void stopRefresh() {
        // Only an active refresh is ended. With refreshing now false, resetHeaderHeight collapses
        // the header to 0.
        if (refreshing) {
            refreshing = false;
            headerView.setState(0);
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (loadingMore) {
            // This only resets the state and leaves the footer's margin alone. finishLoad animates
            // that back.
            loadingMore = false;
            footerView.setState(0);
        }
    }

    /**
     * 一次加载结束：把拉出的底部收回
     */
    public void finishLoad() {
        resetFooter();
    }

    /**
     * 没有更多数据：关闭上拉加载，底部显示提示
     */
    public void setNoMoreData() {
        // pullLoadEnabled turns false here, so later upward pulls no longer stretch the footer and
        // startLoadMore returns at once.
        noMoreData = true;
        loadingMore = false;
        pullLoadEnabled = false;
        footerView.setOnClickListener(null);
        footerView.setState(0);
        footerView.setText("没有更多了");
        resetFooter();
    }

    private void startLoadMore() {
        // Loading is refused while disabled, after the data ran out, or while a load is still
        // running.
        if (!pullLoadEnabled || noMoreData || loadingMore) {
            return;
        }
        loadingMore = true;
        footerView.setState(2);
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    private void updateHeaderHeight(float delta) {
        // delta is negative when the finger moves back up, which shrinks the header.
        headerView.setVisibleHeight((int) delta + headerView.getVisibleHeight());
        if (!refreshing) {
            // Ready state (1) is shown once the header passes its full height, for example 160
            // against a full height of 150. It is not shown during a refresh.
            headerView.setState(headerView.getVisibleHeight() > headerHeight ? 1 : 0);
        }
        // Keeps the list pinned at its first row, so the growing header pushes the content down
        // instead of scrolling it.
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = headerView.getVisibleHeight();
        if (height == 0) {
            return;
        }
        // 刷新中且头部未完全显示时保持不动
        if (refreshing && height <= headerHeight) {
            return;
        }
        // While refreshing, an overpulled header settles to full height. Otherwise it collapses.
        // Refreshing at height 220 with a full height of 150 scrolls by -70.
        int finalHeight = refreshing ? headerHeight : 0;
        scrollMode = SCROLL_BACK_HEADER;
        scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        // Callers pass a positive delta for an upward finger movement, so the margin grows as the
        // user pulls up.
        int height = footerView.getBottomMargin() + (int) delta;
        if (pullLoadEnabled && !loadingMore) {
            // Past a margin of 50 the footer shows ready (1), unless a load is already running.
            footerView.setState(height > PULL_LOAD_MORE_DELTA ? 1 : 0);
        }
        footerView.setBottomMargin(height);
    }

    private void resetFooter() {
        int bottomMargin = footerView.getBottomMargin();
        if (bottomMargin > 0) {
            scrollMode = SCROLL_BACK_FOOTER;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset is true while the animation runs. postInvalidate then schedules the
        // next frame, which calls computeScroll again.
        if (scroller.computeScrollOffset()) {
            if (scrollMode == SCROLL_BACK_HEADER) {
                headerView.setVisibleHeight(scroller.getCurrY());
            } else {
                footerView.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // 内容超过一屏时才加上底部，只加一次
        if (!footerAdded && getAdapter() != null
                && getLastVisiblePosition() != getAdapter().getCount() - 1) {
            footerAdded = true;
            addFooterView(footerView);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The down event may not have reached this method, so the first event seen sets the
        // baseline.
        if (lastTouchY == -1) {
            lastTouchY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive deltaY means the finger moved down since the previous event.
                final float deltaY = ev.getRawY() - lastTouchY;
                lastTouchY = ev.getRawY();
                // The header grows at the top when it is already open or the pull is downward.
                // Resistance 1.8 turns a 90 px pull into 50 px of header.
                if (pullRefreshEnabled && getFirstVisiblePosition() == 0
                        && (headerView.getVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (pullLoadEnabled && getLastVisiblePosition() == totalItemCount - 1
                        && (footerView.getBottomMargin() > 0 || deltaY < 0)) {
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            // This branch covers up, cancel and any other action.
            default:
                lastTouchY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // 下拉超过头部高度松开即刷新
                    if (pullRefreshEnabled && !refreshing && headerHeight > 0
                            && headerView.getVisibleHeight() > headerHeight) {
                        refreshing = true;
                        headerView.setState(2);
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                } else if (getLastVisiblePosition() == totalItemCount - 1) {
                    // A release with the footer margin past 50 starts a load. The footer is
                    // animated back either way.
                    if (footerView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
                        startLoadMore();
                    }
                    resetFooter();
                }
                break;
        }
        // The event is always passed to ListView as well, so normal scrolling and item clicks keep
        // working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * Stores the listener instead of replacing this list's own listener, which initView installed
     * with super.setOnScrollListener.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }
}
