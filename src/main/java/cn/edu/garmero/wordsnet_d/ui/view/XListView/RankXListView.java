/*
 * Extends a list with a stretchable ranking header and a load-more footer, both driven by vertical
 * drags. While the finger moves, the header height or the footer bottom margin grows by the drag
 * divided by 1.8. On release, the list fires refresh or load-more once past a threshold, then
 * animates back through a shared Scroller that computeScroll applies to the view scrollMode names.
 * Both features start disabled; callers enable them with listeners, call setHeaderView before the
 * touch code reads the header, and end work with stopRefresh or stopLoadMore.
 */
package cn.edu.garmero.wordsnet_d.ui.view.XListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.json.social.BoardItem;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;

public class RankXListView extends ListView implements
        AbsListView.OnScrollListener {

    /**
     * the interface to trigger refresh and load more.
     */
    protected OnRefreshListener refreshListener;
    /**
     * the interface to trigger refresh and load more.
     */
    protected OnLoadMoreListener2 loadMoreListener;
    /**
     * last y coordinate
     */
    protected float lastTouchY = -1;
    /**
     * Holds 0 or 1, which decides whether a mid-height release in resetHeaderHeight collapses the
     * header or expands it.
     */
    private int headerState;
    protected boolean pullRefreshEnabled = true;
    protected boolean pullLoadEnabled;
    /**
     * Caller's listener: it receives forwarded scroll events and, if it also implements
     * OnScrollChangedListener, header and footer movement.
     */
    protected AbsListView.OnScrollListener scrollListener;
    // -- header view
    protected RankItemView headerView;
    protected RelativeLayout headerContainer;
    // header view height
    protected int headerHeight;
    // -- footer view
    protected LoadMoreFooterView footerView;

    /**
     * total list items, used to detect is at the bottom of listview.
     */
    protected int totalItemCount;
    /**
     * mScroller is used for page scrolling.
     */
    protected Scroller scroller;
    /**
     * scroll mode: if it is header we use  header layout height
     * to release at bottom, if it is footer we use footer height
     * to load more.
     */

    // for mScroller, scroll & slide.
    protected int scrollMode;



    // whether refreshing.
    protected boolean refreshing = false;
    // whether loading more.
    protected boolean loadingMore;
    /**
     * Set once the footer is added, so onLayout never adds it twice.
     */
    protected boolean footerAdded = false;


    public RankXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Collapses the footer and removes its tap handler, so neither a drag nor a tap can start
     * loading.
     */
    public void disablePullLoad() {
        pullLoadEnabled = false;
        footerView.collapse();
        footerView.setOnClickListener(null);
    }

    public void disablePullRefresh() {
        pullRefreshEnabled = false;
    }

    @Override
    public void computeScroll() {
        // On each frame while the animation runs, the current value becomes the header height
        // (scrollMode 0) or the footer margin (1), and postInvalidate asks for the next frame.
        if (scroller.computeScrollOffset()) {
            if (scrollMode == 0) { // for header
                headerView.setVisibleHeight(scroller.getCurrY());
            } else { // for footer
                footerView.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
            notifyScrollCallback();
        }
        super.computeScroll();
    }

    protected void initView(Context context) {
        // init scroll
        scroller = new Scroller(context, new DecelerateInterpolator());
        // Calls the base setter directly because this class's override only stores the caller's
        // listener; the list must get scroll events itself to track totalItemCount.
        super.setOnScrollListener(this);
        // init footer view
        footerView = new LoadMoreFooterView(context);
        // Both features start off; the footer exists from here on but stays collapsed until
        // setPullLoadEnable.
        disablePullLoad();
        disablePullRefresh();
    }

    protected void notifyScrollCallback(){
        if(scrollListener instanceof OnScrollChangedListener){
            ((OnScrollChangedListener)scrollListener).onScrollChanged(this);
        }
    }

    protected void resetFooter() {
        int bottomMargin = footerView.getBottomMargin();
        // Animates the margin back to zero over 400 ms, e.g. from 80 by -80; a zero margin needs
        // no animation.
        if (bottomMargin > 0) {
            scrollMode = 1;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin,
                    400);
            invalidate();
        }
    }

    /**
     * Picks a target height and animates to it. With headerHeight 200, a height at or below 30 or
     * at least 170 snaps to 200. A height of 100 with state 0 collapses to 0 and sets state 1,
     * while the same height with state 1 expands to 200, so releases in the middle band alternate.
     */
    protected void resetHeaderHeight() {
        int height = headerView.getVisibleHeight();
        if (height == 0) {
            return; // not visible
        }
        // refreshing and header isn't shown fully. do nothing.
        if (refreshing && height <= headerHeight) {
            return;
        }
        int targetHeight = headerHeight;
        if (height <= 30 || height >= targetHeight - 30) {
        } else if (headerState == 0 && height < targetHeight - 30) {
            headerState = 1;
            targetHeight = 0;
        } else if (headerState == 1 && height > 30) {
            targetHeight = headerHeight;
            headerState = 0;
        }

        if (targetHeight == headerHeight) {
            headerState = 0;
        }
        int deltaHeight = targetHeight - height;
        String msg = "resetHeaderHeight-->" + deltaHeight;
        scrollMode = 0;
        scroller.startScroll(0, height, 0, deltaHeight,
                400);
        if(height == targetHeight){
            headerView.setState(0);
        }
        // trigger computeScroll
        invalidate();
    }

    /**
     * set headerView item info
     */
    public void setHeaderItem(BoardItem item, int type) {
        headerView.bindFirst(item, type);
    }

    /**
     * Adds the header as a non-selectable row and sizes it once, after its first layout.
     */
    public void setHeaderView(RankItemView view, Context context) {
        headerView = view;
        headerContainer = (RelativeLayout) headerView.findViewById(R.id
                .rank_item_container);
        addHeaderView(headerView, null, false);
        // 为了拿到View的headerHeight
        headerView
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // The full header is a quarter of the screen height; starting at
                                // half with state 1 makes resetHeaderHeight open it to full, e.g.
                                // from 400 to 800 on a 3200 px screen.
                                headerHeight = ScreenUtil.getScreenHeight() / 4;
                                headerView.setVisibleHeight(headerHeight / 2);
                                headerState = 1;
                                resetHeaderHeight();
                                // Removed after the first call, so later layouts do not reset the
                                // header.
                                getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                            }
                        });
    }

    public void setHeaderRankItem(BoardItem item, int type) {
        headerView.bindSecond(item, type);
    }

    public void setHeaderUserItem(BoardItem item, int type) {
        headerView.bindThird(item, type);
    }

    /**
     * Enable load more.
     */
    public void setPullLoadEnable(OnLoadMoreListener2 loadMoreListener) {
        pullLoadEnabled = true;
        this.loadMoreListener = loadMoreListener;
        // Clears any unfinished load so the footer starts idle.
        loadingMore = false;
        footerView.expand();
        footerView.setState(0);
        // The tap skips the 50 px margin check in triggerLoadMore.
        footerView.setOnClickListener(v -> {
            if (pullLoadEnabled && !loadingMore) {
                loadingMore = true;
                footerView.setState(2);
                if (this.loadMoreListener != null) {
                    this.loadMoreListener.onLoadMore();
                }
            }
        });
    }

    /**
     * Enable pull refresh.
     */
    public void setPullRefreshEnable(OnRefreshListener refreshListener) {
        pullRefreshEnabled = true;
        // The container is known only after setHeaderView; before that, only the flag and listener
        // change.
        if (headerContainer != null) {
            headerContainer.setVisibility(VISIBLE);
        }
        this.refreshListener = refreshListener;
    }

    protected void triggerLoadMore() {
        // A release starts a load only when the footer was pulled past a 50 px margin and no load
        // is running.
        if (!pullLoadEnabled || footerView.getBottomMargin() <= 50) {
            return;
        }
        if (!loadingMore) {
            loadingMore = true;
            footerView.setState(2);
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }
    }

    protected void triggerRefresh() {
        String mes = headerView.getVisibleHeight() + "";
        // Needs the header pulled to more than 1.3 times its full height, e.g. above 260 px when
        // that height is 200.
        if (pullRefreshEnabled && headerView.getVisibleHeight() > headerHeight * 1.3 && !refreshing) {
            refreshing = true;
            headerView.setState(2);
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        }
    }

    /**
     * Starts a refresh from code, without the enabled, threshold or already-refreshing checks.
     */
    public void startRefreshing() {
        refreshing = true;
        headerView.setState(2);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The footer is added only while the last adapter row is off screen, so a list that fits
        // the screen shows none until it grows.
        super.onLayout(changed, l, t, r, b);
        // add the footer view only once.
        if (!footerAdded && getAdapter() != null
                && getLastVisiblePosition() != getAdapter().getCount() - 1) {
            footerAdded = true;
            addFooterView(footerView);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Kept for onTouchEvent, which compares it with the last visible position to tell when the
        // list is at its bottom.
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // -1 marks that no gesture is in progress; if the down event never arrived here, the first
        // event seeds the position so the first delta is zero.
        if (lastTouchY == -1) {
            lastTouchY = ev.getRawY();
        }
        // The action is not masked, so secondary pointer events take the default branch along with
        // up and cancel.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - lastTouchY;
                lastTouchY = ev.getRawY();
                // A header drag applies at the top when the header is already showing or the
                // finger moves down, and never during a refresh.
                if (getFirstVisiblePosition() == 0
                        && (headerView.getVisibleHeight() > 0 || deltaY > 0)
                        && !refreshing) {
                    if (pullRefreshEnabled) {
                        // Dividing by 1.8 adds resistance: a 90 px drag grows the header by 50 px.
                        updateHeaderHeight(deltaY / 1.8f);
                        notifyScrollCallback();
                    }
                } else if (getLastVisiblePosition() == totalItemCount - 1
                        && (footerView.getBottomMargin() > 0 || deltaY < 0)
                        && !loadingMore) {
                    if (pullLoadEnabled) {
                        // Upward drags give a negative delta, so it is negated to grow the margin.
                        updateFooterHeight(-deltaY / 1.8f);
                    }
                }
                break;
            default:
                // reset
                lastTouchY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // triggerRefresh runs first so that, once it starts a refresh,
                    // resetHeaderHeight sees refreshing set and settles the pulled header at full
                    // height instead of collapsing it.
                    triggerRefresh();
                    resetHeaderHeight();
                } else if (getLastVisiblePosition() == totalItemCount - 1) {
                    triggerLoadMore();
                    resetFooter();
                }
                break;
        }
        // The base list always gets the event too, so normal scrolling goes on alongside the pull.
        return super.onTouchEvent(ev);
    }

    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            footerView.setState(0);
        }
    }

    public void stopRefresh() {
        if (refreshing ) {
            // Clearing the flag before resetHeaderHeight lets it animate the header; with the flag
            // still set, it would leave a header at or below full height untouched.
            refreshing = false;
            resetHeaderHeight();
            headerView.setState(0);
        }
    }

    protected void updateFooterHeight(float delta) {
        // The delta is cut to an int before adding, so moves under 1 px are dropped.
        int height = footerView.getBottomMargin() + (int) delta;
        if (pullLoadEnabled && !loadingMore) {
            if (height > 50) { // exceed fixed height
                footerView.setState(1);
            } else {
                footerView.setState(0);
            }
        }
        footerView.setBottomMargin(height);
    }

    protected void updateHeaderHeight(float delta) {
        // Same truncation as the footer: with the 1.8 divisor, a finger move under 1.8 px per
        // event adds nothing.
        headerView.setVisibleHeight((int) delta
                + headerView.getVisibleHeight());
        if (pullRefreshEnabled && !refreshing) { // 未处于刷新状态，更新状态
            // The ready state shows beyond 1.3 times full height, the same threshold
            // triggerRefresh checks on release.
            if (headerView.getVisibleHeight() > headerHeight * 1.3) {
                headerView.setState(1);
            } else {
                headerView.setState(0);
            }
        }
    }

    public void setHeadViewBGC(int color){
        headerView.setBGC(color);
    }

    public void setAdapter(ListAdapter adapter)
    {
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Only stores the listener; the list stays registered with the base class and forwards
        // events to it.
        scrollListener = l;
    }


}
