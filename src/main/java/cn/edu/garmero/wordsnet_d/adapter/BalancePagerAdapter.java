/*
 * Feeds a two-page pager with the logged-in user's income and expense lists from the remote api.
 * Each instantiated page appends a BalancePageHolder to pages. The load methods read index 0 as
 * income and index 1 as expense. A page's pull-to-refresh and load-more callbacks route by
 * position to loadIncome or loadExpense. Both subscribe on io, deliver on main, are bound to the
 * host's lifecycle, and hand results to addItems, which fills the list the page's
 * BalanceListAdapter renders. Income is paged 30 rows at a time through the shared pageNumber;
 * expense is fetched in one call and replaced.
 */
package cn.edu.garmero.wordsnet_d.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.account.UserAccount;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.json.BalanceBean;
import cn.edu.garmero.wordsnet_d.bean.json.BaseApi;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.ui.view.XListView.XListView;
import cn.edu.garmero.wordsnet_d.ui.view.AdBannerListener;
import cn.edu.garmero.wordsnet_d.util.ContextUtils;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;
import cn.edu.garmero.wordsnet_d.util.rx.RxUtils;
import cn.edu.garmero.wordsnet_d.util.rx.CrashReportingObserver;

import java.util.ArrayList;
import java.util.List;

public class BalancePagerAdapter extends PagerAdapter {
    /**
     * Holders in the order instantiateItem ran; loadIncome reads index 0 and loadExpense reads
     * index 1.
     */
    private final List<BalancePageHolder> pages = new ArrayList<>();
    private final AdBannerListener host;
    private final Context context;
    /**
     * Next income page to request, starting at 1. It is advanced when a request subscribes and
     * reset to 1 by an income refresh that finds no request in flight.
     */
    private int pageNumber = 1;

    public BalancePagerAdapter(AdBannerListener host) {
        this.host = host;
        this.context = ContextUtils.toContext(host);
    }

    /**
     * Per-page state: its list view, empty placeholder, adapter, in-flight flag, and the backing
     * list shared with that adapter.
     */
    class BalancePageHolder {
        XListView listView;
        View emptyView;
        BalanceListAdapter adapter;
        /**
         * Set when a request subscribes and cleared on complete or, for income, on error;
         * loadIncome starts nothing while it is set.
         */
        boolean loading;
        List<BalanceBean> items = new ArrayList<>();

        /**
         * Appends, then notifies, so the adapter sees the new rows. The placeholder shows only if
         * the combined list is still empty, e.g. a first page that returns 0 rows.
         */
        public void addItems(List<BalanceBean> items) {
            this.items.addAll(items);
            adapter.notifyDataSetChanged();
            if(this.items.size() == 0) {
                showEmpty();
            } else {
                showList();
            }
        }

        public void showEmpty() {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        public void showList() {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getCount() {
        // Fixed at two pages: position 0 is income, position 1 is expense.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page is identified by its root view, which is what instantiateItem returns.
        return view == object;
    }

    @SuppressLint("InflateParams")
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated with a null root; the container supplies layout params when the view is added
        // below.
        View view = LayoutInflater.from(context).inflate(R.layout.view_xlist_view, null);
        BalancePageHolder holder = new BalancePageHolder();
        pages.add(holder); // 缓存
        holder.listView = view.findViewById(R.id.balance_lv);
        holder.emptyView = view.findViewById(R.id.balance_empty_box_relativelayout);
        // The adapter wraps holder.items directly, so addItems and clear on that list change what
        // is shown.
        holder.adapter = new BalanceListAdapter(holder.items, context);
        holder.listView.setAdapter(holder.adapter);
        // Both callbacks capture the page position, so each one knows which endpoint to call.
        holder.listView.setPullLoadEnable(() -> onLoadMore(position));
        holder.listView.setPullRefreshEnable(() -> onRefresh(position));
        // Starts the first load immediately, through the refresh callback registered above.
        holder.listView.startRefresh();
        container.addView(view);
        return view;
    }

    /**
     * An income refresh empties the list and restarts paging at 1, unless a request is in flight;
     * in that case the reset is skipped and loadIncome returns early. An expense refresh just
     * reloads, because loadExpense replaces its items.
     */
    private void onRefresh(int position) {
        if(position == 0) {
            BalancePageHolder holder = pages.get(0);
            if (!holder.loading) {
                // 刷新从第一页重新加载
                pageNumber = 1;
                holder.items.clear();
                holder.adapter.notifyDataSetChanged();
            }
            loadIncome();
        } else {
            loadExpense();
        }
    }

    private void onLoadMore(int position) {
        // Only the income page loads more; on the expense page this callback does nothing.
        if (position != 1) {
            loadIncome();
        }
    }

    private void loadIncome() {
        BalancePageHolder holder = pages.get(0);
        // Stops overlapping income requests, each of which would advance pageNumber and append
        // another page.
        if (holder.loading)
            return;
        // 未登录
        if (!UserAccount.INSTANCE.isLoggedIn()) {
            // When logged out, only the placeholder is shown and no request is made.
            holder.showEmpty();
        } else {
            // Asks for a page of 30 rows at pageNumber.
            AppContainer.getInstance().api.getIncomeList(UserPreferences.getToken(), 1, pageNumber, 30)
                    .doOnSubscribe(request -> {
                        // pageNumber is advanced as soon as the request subscribes. A request for
                        // page 1 leaves it at 2 for the next load-more, even if that request then
                        // fails.
                        pageNumber++;
                        holder.loading = true;
                    })
                    .doOnComplete(() -> holder.loading = false)
                    .compose(RxUtils.bindLifecycle(host))
                    .compose(RxUtils.ioToMainTransformer())
                    .subscribe(new CrashReportingObserver<BaseApi<List<BalanceBean>>>() {
                        @Override
                        public void onResponse(BaseApi<List<BalanceBean>> balances) {
                            // Ends whichever indicator started this load, refresh or load-more.
                            holder.listView.stopRefresh();
                            holder.listView.stopLoadMore();
                            holder.listView.finishLoad();
                            if (balances.success) {
                                if (balances.getData() == null) {
                                    holder.listView.setNoMoreData();
                                } else {
                                    // A page shorter than 30 rows is treated as the last; e.g. 12
                                    // rows marks no more data but still appends all 12.
                                    if (balances.getData().size() < 30) {
                                        holder.listView.setNoMoreData();
                                    }
                                    holder. addItems(balances.getData());
                                }
                            } else {
                                // On a response with success false the list is left unchanged; the
                                // placeholder appears only if nothing has loaded yet.
                                holder.listView.stopRefresh();
                                holder.listView.stopLoadMore();
                                if (holder.items.size() == 0) {
                                    holder.showEmpty();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // doOnComplete does not run on error, so loading is cleared here;
                            // otherwise the guard in loadIncome would block every later income
                            // request.
                            holder.loading = false;
                            ToastUtils.showToastAsync("请确认网络是否连接");
                            holder.listView.stopRefresh();
                            holder.listView.stopLoadMore();
                            if (holder.items.size() == 0) {
                                holder.showEmpty();
                            }
                        }
                    });
        }
    }

    private void loadExpense() {
        BalancePageHolder holder = pages.get(1);
        // 未登录
        if (!UserAccount.INSTANCE.isLoggedIn()) {
            holder.showEmpty();
        } else {
            // Expense rows come in one unpaged call, so each successful response turns off
            // load-more and replaces the list.
            AppContainer.getInstance().api.getExpenseList(UserPreferences.getToken(), 0)
                    .doOnSubscribe(request -> holder.loading = true)
                    .doOnComplete(() -> holder.loading = false)
                    .compose(RxUtils.bindLifecycle(host))
                    .compose(RxUtils.ioToMainTransformer())
                    .subscribe(new CrashReportingObserver<BaseApi<List<BalanceBean>>>() {
                        @Override
                        public void onResponse(BaseApi<List<BalanceBean>> balances) {
                            holder.listView.stopRefresh();
                            holder.listView.stopLoadMore();
                            holder.listView.finishLoad();
                            if (balances.success) {
                                holder.listView.setNoMoreData();
                                if (balances.getData() != null) {
                                    // Clearing before addItems makes a refresh replace the expense
                                    // rows instead of appending a second copy.
                                    holder.items.clear();
                                    holder. addItems(balances.getData());
                                }
                            } else {
                                holder.listView.stopRefresh();
                                holder.listView.stopLoadMore();
                                if (holder.items.size() == 0) {
                                    holder.showEmpty();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            ToastUtils.showToastAsync("请确认网络是否连接");
                            holder.listView.stopRefresh();
                            holder.listView.stopLoadMore();
                            if (holder.items.size() == 0) {
                                holder.showEmpty();
                            }
                        }

                    });
        }
    }


    @Override
    public int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE, so notifyDataSetChanged on the pager destroys and
        // recreates every page.
        return -2;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // Titles exist only for the two pages; any other position falls back to the base
        // implementation.
        String title = null;
        if (position == 0) {
            title = "收入";
        } else if (position == 1) {
            title = "支出";
        }
        return title != null ? title : super.getPageTitle(position);
    }

}
