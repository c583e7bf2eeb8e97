/*
 * Shows one leaderboard chosen by the "type" argument: 0 and 1 rank users by check-in days and by
 * experience, and any other value ranks schools. The first pull-refresh fetches the whole board
 * and parses it into allItems. It puts the top three on the list's podium and, for user boards,
 * shows a ten-row window of allItems near the user in displayItems. Later pulls and load-more
 * calls sleep on a worker thread, then on the main thread widen that window upward or downward by
 * up to ten rows, staging the new rows in pageItems. fetchDetailsAndShow looks up ids and avatars
 * for pageItems and then messages uiHandler, which stops the spinner and hands displayItems to the
 * adapter.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.RanksAdapter;
import cn.edu.garmero.wordsnet_d.app.AppApiProvider;
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.NicksBean;
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.RanksData;
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.RanksSchoolData;
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.social.BoardItem;
import cn.edu.garmero.wordsnet_d.h.AppSettings;
import cn.edu.garmero.wordsnet_d.o.ToastUtil;
import cn.edu.garmero.wordsnet_d.o.p3.ApiObserver;
import cn.edu.garmero.wordsnet_d.o.p3.LifecycleBinder;
import cn.edu.garmero.wordsnet_d.ui.activity.PersonalInfoActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.RanksActivity;
import cn.edu.garmero.wordsnet_d.ui.fragment.base.BaseFragment;
import cn.edu.garmero.wordsnet_d.ui.view.XListView.RankXListView;
import cn.edu.garmero.wordsnet_d.ui.view.XListView.OnPullRefreshListener;
import cn.edu.garmero.wordsnet_d.ui.view.XListView.OnLoadMoreListener;
import cn.edu.garmero.wordsnet_d.ui.view.XListView.RankItemBinder;

import g.a.m_2;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RanksFragment extends BaseFragment implements OnPullRefreshListener, OnLoadMoreListener {

    private RankXListView listView;

    /**
     * Raw user-board response; parseBoard reads its board entries.
     */
    private RanksData ranksData;
    private RanksSchoolData schoolData;
    /**
     * Latest nickname lookup response, read by fillItemDetails right after it is stored.
     */
    private RanksData nickData;
    private TextView headerTitle;
    /**
     * Fixed column header in the fragment layout, shown only while the list is scrolled past its
     * first row.
     */
    private LinearLayout floatHeader;
    /**
     * Separately inflated header that is added to the list itself, so it scrolls away with the
     * rows.
     */
    private LinearLayout headerView;
    private TextView inflatedHeaderTitle;
    private LinearLayout errorLayout;

    private RanksAdapter adapter;
    /**
     * Index of the user's own entry in allItems, or -1 when the user is not on the board.
     */
    private int selfIndex;
    // 当前显示区域在allItems中对应的基准位置
    private int offset;

    private int rankType;
    /**
     * 首次刷新时请求排行数据，之后的下拉刷新只加载已获取数据中较早的项
     */
    public boolean firstLoad;
    /**
     * Rows given to the adapter: a contiguous slice of allItems that starts at allItems[offset -
     * 3] and never includes the three podium entries.
     */
    private List<BoardItem> displayItems = new ArrayList<>();
    private List<BoardItem> allItems = new ArrayList<>();
    /**
     * Rows added by the latest parse or paging step whose ids and avatars still have to be
     * fetched.
     */
    private List<BoardItem> pageItems = new ArrayList<>();


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be bound first, because initList configures them.
        findViews();
        initList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.include_pull_refresh_listview, null);
    }

    private void findViews() {
        listView = getView().findViewById(R.id.listview);
        headerTitle = getView().findViewById(R.id.tv_header_left);
        floatHeader = getView().findViewById(R.id.ll_header);
        headerView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.include_pull_refresh_head, null);
        inflatedHeaderTitle = headerView.findViewById(R.id.tv_header_left);
        errorLayout = getView().findViewById(R.id.ll_error);
    }

    private void initList() {
        // The fragment must be created with arguments holding "type", otherwise getArguments()
        // returns null here.
        rankType = getArguments().getInt("type");
        firstLoad = true;
        listView.init(new RankItemBinder(activity), activity);
        adapter = new RanksAdapter(activity, rankType);
        listView.setAdapter(adapter);
        if (rankType == 0) {
            headerTitle.setText("打卡天数");
            inflatedHeaderTitle.setText("打卡天数");
            listView.addHeaderView(headerView, null, false);
        } else if (rankType == 1) {
            headerTitle.setText("经验值");
            inflatedHeaderTitle.setText("经验值");
            listView.addHeaderView(headerView, null, false);
        } else {
            headerTitle.setText("人数");
            inflatedHeaderTitle.setText("人数");
            listView.addHeaderView(headerView, null, false);
        }
        listView.setHeadViewBGC(rankType);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0) {
                    floatHeader.setVisibility(View.GONE);
                } else
                    floatHeader.setVisibility(View.VISIBLE);
            }
        });
        listView.setPullRefreshEnable(this);
        listView.setPullLoadEnable(this);
        // Only the check-in board loads on creation; the other boards wait for refresh().
        if (rankType == 0){
            listView.autoRefresh();
        }
        // Only user boards open a profile on click; the position is shifted by 2 to skip the rows
        // the list places ahead of displayItems.
        if (rankType < 2) listView.setOnItemClickListener((adapterView, view, i, l) -> PersonalInfoActivity.start(activity, displayItems.get(i - 2).getId()));
        // Tapping the error view hides it and retries, and firstLoad is true again at that point,
        // so the retry refetches the board.
        errorLayout.setOnClickListener(view -> {
            errorLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.autoRefresh();
        });
    }

    /**
     * Does nothing until initList has run, since listView is still null before then.
     */
    public void refresh() {
        if (listView != null)
            listView.autoRefresh();
    }


    @Override
    public void onPullRefresh() {
        errorLayout.setVisibility(View.GONE);
        if (firstLoad) {// 首次加载
            requestRanks();
            firstLoad = false;
        } else { // 下拉刷新
            // Later pulls never hit the network; they only reveal earlier rows of the board
            // already fetched.
            new Thread(this::loadPreviousItems).start();
        }
    }

    @Override
    public void onLoadMore() {
        new Thread(this::loadNextItems).start();
    }

    private void requestRanks() {
        Map<String, String> params = new HashMap<>();
        params.put("t", AppSettings.getToken());
        params.put("withAllPic", "false");

        if (rankType < 2) {
            // Check-in and experience boards share the RanksData shape, so one observer serves
            // both.
            buildRanksRequest(rankType, params)
                    .a(LifecycleBinder.bind(this))
                    .a(new ApiObserver<RanksData>() {
                        @Override
                        public void onSuccess(@NonNull RanksData data) {
                            ranksData = data;
                            parseBoard();
                            fetchDetailsAndShow(0);
                            // Rows are shown at once without details; uiHandler sets them again
                            // after the detail lookup ends.
                            adapter.setData(displayItems);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            listView.stopRefresh();
                            errorLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            floatHeader.setVisibility(View.GONE);
                            ToastUtil.show(activity, "获取失败，请检查网络");
                            // Resetting the flag makes the next pull issue a full request again
                            // instead of paging.
                            firstLoad = true;
                        }
                    });
        } else {
            AppApiProvider.getInstance().api
                    .getSchoolRanks(params)
                    .a(LifecycleBinder.bind(this))
                    .a(new ApiObserver<RanksSchoolData>() {
                        @Override
                        public void onSuccess(@NonNull RanksSchoolData data) {
                            schoolData = data;
                            parseSchoolBoard();
                            adapter.setData(displayItems);
                            adapter.notifyDataSetChanged();
                            // A school board arrives complete, so load-more is switched off and
                            // its footer hidden.
                            listView.stopRefresh();
                            listView.disableLoadMore();
                            listView.hideFooter();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            listView.stopRefresh();
                            errorLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            floatHeader.setVisibility(View.GONE);
                            ToastUtil.show(activity, "获取失败，请检查网络");
                            firstLoad = true;
                        }
                    });
        }
    }

    private m_2<RanksData> buildRanksRequest(int rankType, Map<String, String> params) {
        if (rankType == 0) {
            return AppApiProvider.getInstance().api.getCheckInRanks(params);
        } else {
            return AppApiProvider.getInstance().api.getExpRanks(params);
        }
    }



    /**
     * 调用此方法解析后，初始化displayItems
     */
    private void parseBoard() {
        allItems.clear();
        String st;
        // Each entry is "name:score", split at the last colon so that names containing colons stay
        // whole; a non-numeric score makes parseInt throw.
        for (String each : ranksData.board) {
            int index = each.lastIndexOf(':');
            st = each.substring(0, index);
            int nowRank = Integer.parseInt(each.substring(index + 1));
            BoardItem item = new BoardItem(st, nowRank);// 此实例没有排名信息
            item.setSelf(false);
            allItems.add(item);
        }
        // Ranks come purely from BoardItem's sort order; the number after the colon is the value
        // passed to its constructor.
        Collections.sort(allItems);
        selfIndex = -1;// 未上榜
        for (int i = 0; i < allItems.size(); i++) {
            allItems.get(i).setRank(i + 1);
            // The user is matched by nickname; if several entries match, the last one becomes
            // selfIndex.
            if (allItems.get(i).getElement().equals(AppSettings.getNickname())) {
                allItems.get(i).setSelf(true);
                selfIndex = i;
            }
        }
        // 向RanksActivity传递加载状态和自己的排名
        ((RanksActivity) activity).loadedFlags[rankType] = true;
        ((RanksActivity) activity).selfRanks[rankType] = selfIndex + 1;
        if (selfIndex == -1) {
            ((RanksActivity) activity).selfRanks[rankType] = 0;
            ToastUtil.show(activity, "七天未打卡，你的排行被吃掉了！");
        }

        // The offset keeps the window start at index 3 or later, after the podium: selfIndex 20
        // gives offset 20 and shows indexes 17 to 26, while a missing or top-five user gives
        // offset 6 and shows 3 to 12.
        if (selfIndex < 6) offset = 6;
        else offset = selfIndex;
        displayItems.clear();
        pageItems.clear();
        for (int i = (offset - 3); i < (offset + 7) && i < allItems.size(); i++) {
            displayItems.add(allItems.get(i));
            pageItems.add(allItems.get(i));
        }
        // The top three go to the podium slots, each after its own id and avatar lookup.
        if (allItems.size() > 0)
            fetchNickAndAdd(allItems.get(0), 0);
        if (allItems.size() > 1)
            fetchNickAndAdd(allItems.get(1), 1);
        if (allItems.size() > 2)
            fetchNickAndAdd(allItems.get(2), 2);
    }

    private void parseSchoolBoard() {
        allItems.clear();
        // No near10 list means the school is unranked: the podium and rows come straight from
        // top10, ranked by position, and paging is skipped.
        if (schoolData.near10 == null) {
            ((RanksActivity) activity).loadedFlags[rankType] = true;
            ((RanksActivity) activity).selfRanks[rankType] = 0;
            displayItems.clear();
            if (schoolData.top10.size() > 0) {
                listView.setFirst(schoolData.top10.get(0), rankType);
            }
            if (schoolData.top10.size() > 1) {
                listView.setSecond(schoolData.top10.get(1), rankType);
            }
            if (schoolData.top10.size() > 2) {
                listView.setThird(schoolData.top10.get(2), rankType);
                for (int i = 3; i < schoolData.top10.size(); i++) {
                    BoardItem item = schoolData.top10.get(i);
                    item.setRank(i + 1);
                    displayItems.add(schoolData.top10.get(i));
                }
            }
            ToastUtil.show(activity, "你的学校暂时还没有上榜，继续加油哦！");
            return;
        }

        allItems.addAll(schoolData.near10);
        // myschoolrank decides how many top10 entries go in front of near10: above 7 adds three, 7
        // adds two, 6 adds one, and 5 or below adds none.
        if (schoolData.myschoolrank > 7) {
            allItems.addAll(0, schoolData.top10.subList(0, 3));
        } else if (schoolData.myschoolrank > 6) {
            allItems.addAll(0, schoolData.top10.subList(0, 2));
        } else if (schoolData.myschoolrank > 5) {
            allItems.addAll(0, schoolData.top10.subList(0, 1));
        }
        if (allItems.size() > 0) {
            listView.setFirst(allItems.get(0), rankType);
        }
        if (allItems.size() > 1) {
            listView.setSecond(allItems.get(1), rankType);
        }
        if (allItems.size() > 2) {
            listView.setThird(allItems.get(2), rankType);
        }

        // A local variable, so the field used by the user boards keeps its value.
        int selfIndex = -1;
        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i).getElement().equals(schoolData.myschool)) {
                allItems.get(i).setSelf(true);
                selfIndex = i;
                break;
            }
        }
        ((RanksActivity) activity).loadedFlags[rankType] = true;
        ((RanksActivity) activity).selfRanks[rankType] = schoolData.myschoolrank + 1;
        for (int i = 0; i < allItems.size(); i++) {
            // Ranks are counted from the school's own position: with myschoolrank 4 and selfIndex
            // 4, item 0 gets 4 - 4 + 0 + 1 = 1. If no row matches, selfIndex stays -1 and item 0
            // gets myschoolrank + 2.
            allItems.get(i).setRank(schoolData.myschoolrank - selfIndex + i + 1);
        }

        if (allItems.size() > 3) {
            // subList returns a view backed by allItems, so displayItems then shares its storage
            // with allItems.
            displayItems = allItems.subList(3, allItems.size());
        } else displayItems.clear();
    }

    /**
     * 加载更多内容，追加之后的子项
     */
    private void loadNextItems() {
        // 加一点延迟
        try {
            Thread.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
        }
        uiHandler.post(() -> {
            // offset + size - 3 is the allItems index just after the last shown row: offset 20
            // with 10 rows shown appends indexes 27 to 36, stopping early at the end of the board.
            int originalItemSize = offset + displayItems.size();
            pageItems.clear();
            for (int i = originalItemSize - 3; i < (originalItemSize + 7) && i < allItems.size(); i++) {
                displayItems.add(allItems.get(i));
                pageItems.add(allItems.get(i));
            }
            fetchDetailsAndShow(1);
        });
    }

    /**
     * 加载较早的内容，插入到列表前面
     */
    private void loadPreviousItems() {
        // 加一点延迟
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An offset of 6 means the window already starts at index 3, the first row after the
        // podium.
        if (offset <= 6) {
            activity.runOnUiThread(() -> {
                ToastUtil.show(activity, "没有更多信息了");
                listView.stopRefresh();
            });
            return;
        }
        uiHandler.post(() -> {
            pageItems.clear();
            // Rows are inserted at the front from the highest index down, so the list stays in
            // rank order: offset 20 adds indexes 16 down to 7, and the lower bound 3 keeps podium
            // entries out.
            for (int i = offset - 4; i >= 3 && i >= (offset - 13); i--) {
                displayItems.add(0, allItems.get(i));
                pageItems.add(allItems.get(i));
            }
            // This keeps displayItems[0] at allItems[offset - 3]: offset 20 becomes 10, so the
            // window starts at index 7, and offset 12 becomes 6, so it starts at index 3.
            offset = (offset > 16) ? offset - 10 : 6;
            fetchDetailsAndShow(0);
        });
    }


    /**
     * Looks up one podium entry's id and avatar and places it in slot type (0, 1, or anything else
     * for third); this observer adds no error handling of its own.
     */
    private void fetchNickAndAdd(final BoardItem item, final int type) {
        NicksBean nickBean = new NicksBean();
        nickBean.nicknames = new ArrayList<>();
        nickBean.nicknames.add(item.getElement());
        if (nickBean.nicknames.size() > 0) {
            AppApiProvider.getInstance().api
                    .getNickInfo(AppApiProvider.getInstance().gson.toJson(nickBean))
                    .a(LifecycleBinder.bind(this))
                    .a(new ApiObserver<RanksData>() {
                        @Override
                        public void onSuccess(@NonNull RanksData data) {
                            nickData = data;
                            // The lookup response is keyed by nickname, and the id arrives as a
                            // string.
                            item.setId(Integer.parseInt(nickData.idMap.get(item.getElement())));
                            item.setAvatar(nickData.picMap.get(item.getElement()));
                            if (type == 0) {
                                listView.setFirst(item, rankType);
                            } else if (type == 1) {
                                listView.setSecond(item, rankType);
                            } else {
                                listView.setThird(item, rankType);
                            }
                        }
                    });
        }
    }

    /**
     * 请求当前页各项的详细信息后通知列表刷新
     *
     * @param where message what, 0下拉获取 1上拉获取
     */
    private void fetchDetailsAndShow(final int where) {
        // `where` becomes the message code for uiHandler, so the matching spinner stops whether
        // the lookup succeeds, fails, or is skipped for an empty page.
        NicksBean nickBean = new NicksBean();
        nickBean.nicknames = new ArrayList<>();
        for (int i = 0; i < pageItems.size(); i++) {
            nickBean.nicknames.add(pageItems.get(i).getElement());
        }
        if (nickBean.nicknames.size() > 0) {
            AppApiProvider.getInstance().api
                    .getNickInfo(AppApiProvider.getInstance().gson.toJson(nickBean))
                    .a(LifecycleBinder.bind(this))
                    .a(new ApiObserver<RanksData>() {
                        @Override
                        public void onSuccess(@NonNull RanksData data) {
                            nickData = data;
                            fillItemDetails();
                            uiHandler.sendEmptyMessage(where);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            e.printStackTrace();
                            uiHandler.sendEmptyMessage(where);
                        }
                    });
        } else uiHandler.sendEmptyMessage(where);
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment; worker threads post into it to touch views and lists.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                listView.stopRefresh();
                adapter.setData(displayItems);
                adapter.notifyDataSetChanged();
            } else if (msg.what == 1) {
                listView.stopLoadMore();
                adapter.setData(displayItems);
                adapter.notifyDataSetChanged();
                // Load-more is turned off once the window's end index reaches the board size.
                if (offset - 3 + displayItems.size() >= allItems.size())
                    listView.disableLoadMore();
            }
        }
    };

    private void fillItemDetails() {
        for (int i = 0; i < pageItems.size(); i++) {
            BoardItem item = pageItems.get(i);
            // If a nickname is missing from idMap, parseInt receives null and throws
            // NumberFormatException.
            item.setId(Integer.parseInt(nickData.idMap.get(item.getElement())));
            item.setAvatar(nickData.picMap.get(item.getElement()));
            // A row counts as in-class when the lookup holds any non-empty value for its nickname.
            item.setInClass(!TextUtils.isEmpty(nickData.inClassMap.get(item.getElement())));
        }

    }
}
