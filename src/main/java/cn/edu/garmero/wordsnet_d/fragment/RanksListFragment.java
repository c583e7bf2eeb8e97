/*
 * Shows one ranking board as a paged window over a fully loaded list. The "type" argument picks
 * the board. Types 0 and 1 fetch a personal board of "name:value" strings, which is parsed, sorted
 * and ranked into allItems; any other type fetches a school board that is shown in one piece. The
 * first three entries go to the list header, and boardItems is the window of rows after them.
 * Pull-to-load and pull-to-refresh grow that window forwards or backwards by up to ten rows. Each
 * newly added batch waits in pageItems for its avatar data, and a message to the handler then ends
 * the spinner.
 */
package cn.edu.garmero.wordsnet_d.fragment;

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

import androidx.annotation.Nullable;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.BoardAdapter;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.json.NicksBean;
import cn.edu.garmero.wordsnet_d.bean.json.RanksData;
import cn.edu.garmero.wordsnet_d.bean.json.RanksSchoolData;
import cn.edu.garmero.wordsnet_d.bean.json.social.BoardItem;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.fragment.base.BaseFragment;
import cn.edu.garmero.wordsnet_d.ui.activity.PersonalInfoActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.RanksActivity;
import cn.edu.garmero.wordsnet_d.ui.view.XListView.OnLoadMoreListener2;
import cn.edu.garmero.wordsnet_d.ui.view.XListView.OnRefreshListener;
import cn.edu.garmero.wordsnet_d.ui.view.XListView.RankItemViewCompact;
import cn.edu.garmero.wordsnet_d.ui.view.XListView.RankXListView;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.RxUtils;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 排行榜中的一个ListView
 */
public class RanksListFragment extends BaseFragment implements OnLoadMoreListener2, OnRefreshListener {

    private RankXListView listView;
    private LinearLayout emptyView;

    /**
     * True until the first board request is sent, and set back to true after a failed load, so the
     * next refresh requests the board again instead of paging backwards.
     */
    public boolean firstLoad;
    /**
     * Read from the fragment arguments in setupList: 0 calls getCheckInRanks, 1 calls getExpRanks,
     * and any other value calls getSchoolRanks.
     */
    private int type;

    private BoardAdapter adapter;

    /**
     * The rows handed to the adapter, which is the current window of allItems. After a school load
     * it becomes a subList view backed by allItems rather than a separate list.
     */
    private List<BoardItem> boardItems = new ArrayList<>();

    private RanksData boardData;
    /**
     * Written by both loadAvatars and loadTopItemAvatar, so it holds whichever nickname-info reply
     * arrived last.
     */
    private RanksData avatarData;
    private RanksSchoolData schoolData;

    /**
     * The whole sorted board, including the three header entries at indices 0 to 2.
     */
    private final List<BoardItem> allItems = new ArrayList<>();
    /**
     * Rows added by the latest load or page step, whose avatar data applyAvatarInfo has yet to
     * apply.
     */
    private final List<BoardItem> pageItems = new ArrayList<>();
    /**
     * Zero-based index of the user in allItems, or -1 when the nickname is not on the board.
     */
    private int selfRank;
    /**
     * The window starts at offset - 3, and offset is kept at 6 or more so the window never reaches
     * the header entries. For selfRank 20 the offset is 20 and the window starts at index 17,
     * which puts the user in the fourth row.
     */
    private int offset;

    private LinearLayout headerView;

    private TextView headerLabel;
    private TextView headerValue;
    private LinearLayout topBar;

    /**
     * Handles messages on the looper of the thread that created the fragment. Message 0 ends a
     * refresh and message 1 ends a load-more; both then push boardItems to the adapter.
     */
    private final android.os.Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                listView.stopRefresh();
                adapter.setItems(boardItems);
                adapter.notifyDataSetChanged();
            } else if (msg.what == 1) {
                listView.stopLoadMore();
                adapter.setItems(boardItems);
                adapter.notifyDataSetChanged();
                // offset - 3 + size is one past the window's end index. For example, offset 6 with
                // 10 rows reaches a 13-item board, so pull-to-load is turned off.
                if (offset - 3 + boardItems.size() >= allItems.size()) {
                    listView.disablePullLoad();
                }
            }
        }
    };

    private void initViews() {

        listView = getView().findViewById(R.id.listview_classmate);

        headerLabel = getView().findViewById(R.id.tv_header);
        topBar = getView().findViewById(R.id.ll_header);

        // The label row is inflated on its own and added as a list header in setupList;
        // headerValue is its text, while headerLabel sits in the fixed top bar.
        headerView = (LinearLayout) LayoutInflater.from(requireActivity()).inflate(R.layout.layout_classmate, null);
        headerValue = headerView.findViewById(R.id.tv_header);

        emptyView = getView().findViewById(R.id.linear_layout_fragment_class_mate_empty);

    }


    /**
     * Sends the token with withAllPic set to false. A school board has no avatar request to
     * follow, so its callback stops the refresh itself and turns off both pull directions, since
     * there are no further pages.
     */
    private void loadBoard() {
        Map<String, String> params = new HashMap<>();

        params.put("t", UserPreferences.getToken());
        params.put("withAllPic", "false");
        io.reactivex.Observable<RanksData> ob;
        if (type < 2) {
            ob = requestBoard(type, params);
            ob.compose(RxUtils.bindLifecycleAndParse(this))
                    .subscribe(new CrashReportingObserver<RanksData>() {
                        @Override
                        public void onResult(@NonNull RanksData data) {
                            boardData = data;

                            buildPersonalBoard();
                            loadAvatars(0);
                            // Shows the window at once; the handler refreshes it again when the
                            // avatar data arrives.
                            adapter.setItems(boardItems);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            listView.stopRefresh();
                            // The empty view replaces the list and firstLoad is restored, so
                            // tapping it or refreshing retries the full load.
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            topBar.setVisibility(View.GONE);
                            firstLoad = true;
                        }
                    });
        } else {
            AppContainer.getInstance().api.getSchoolRanks(params)
                    .compose(RxUtils.bindLifecycleAndParse(this))
                    .subscribe(new CrashReportingObserver<RanksSchoolData>() {
                        @Override
                        public void onResult(@NonNull RanksSchoolData data) {
                            schoolData = data;

                            buildSchoolBoard();

                            adapter.setItems(boardItems);
                            adapter.notifyDataSetChanged();
                            listView.stopRefresh();
                            listView.disablePullLoad();
                            listView.disablePullRefresh();
                        }

                        @Override
                        public void onError(@NonNull Throwable throwable) {
                            super.onError(throwable);
                            listView.stopRefresh();
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            topBar.setVisibility(View.GONE);
                            firstLoad = true;
                        }
                    });
        }
    }

    /**
     * flag is the handler message sent when done: 0 after a refresh, 1 after a load-more. Only the
     * nicknames in pageItems are sent, as a JSON NicksBean. The message is sent on success, on
     * failure, and when the page is empty and no request is made, so the spinner always stops.
     */
    private void loadAvatars(int flag) {
        NicksBean bean = new NicksBean();
        bean.nicknames = new ArrayList<>();

        for (int i = 0; i < pageItems.size(); i++) {
            bean.nicknames.add(pageItems.get(i).getElement());
        }

        if (bean.nicknames.size() > 0) {

            AppContainer.getInstance().api.getNickInfo(
                    AppContainer.getInstance().gson.toJson(bean))
                    .compose(RxUtils.bindLifecycleAndParse(this))
                    .subscribe(new CrashReportingObserver<RanksData>() {
                        @Override
                        public void onResult(@NonNull RanksData data) {
                            avatarData = data;
                            applyAvatarInfo();
                            handler.sendEmptyMessage(flag);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            e.printStackTrace();
                            handler.sendEmptyMessage(flag);
                        }
                    });
        } else {
            handler.sendEmptyMessage(flag);
        }
    }

    /**
     * Matches each page row by its element in the response maps. idMap gives the id used to open
     * the profile, picMap gives the avatar, and any non-empty inClassMap value marks the row as in
     * class.
     */
    private void applyAvatarInfo() {
        for (int i = 0; i < pageItems.size(); i++) {
            BoardItem item = pageItems.get(i);
            item.setId(Integer.parseInt(avatarData.idMap.get(item.getElement())));
            item.setAvatar(avatarData.picMap.get(item.getElement()));
            item.setInClass(!TextUtils.isEmpty(avatarData.inClassMap.get(item.getElement())));
        }
    }

    /**
     * Uses its parameter, not the field: 0 calls getCheckInRanks and any other value calls
     * getExpRanks; loadBoard calls it only for types below 2.
     */
    private io.reactivex.Observable<RanksData> requestBoard(int type, Map<String, String> params) {
        return type == 0 ?
                AppContainer.getInstance().api.getCheckInRanks(params)
                : AppContainer.getInstance().api.getExpRanks(params);
    }

    /**
     * Fetches one header entry's id and avatar on its own request, then places it by rank: 0 in
     * setHeaderItem, 1 in setHeaderRankItem, anything else in setHeaderUserItem. With no onError
     * override, a failure is left to CrashReportingObserver.
     */
    private void loadTopItemAvatar(BoardItem item, int rank) {
        NicksBean bean = new NicksBean();
        bean.nicknames = new ArrayList<>();
        bean.nicknames.add(item.getElement());

        if (bean.nicknames.size() > 0) {

            AppContainer.getInstance().api.getNickInfo(
                    AppContainer.getInstance().gson.toJson(bean))
                    .compose(RxUtils.bindLifecycleAndParse(this))
                    .subscribe(new CrashReportingObserver<RanksData>() {
                        @Override
                        public void onResult(@NonNull RanksData data) {
                            avatarData = data;
                            item.setId(Integer.parseInt(avatarData.idMap.get(item.getElement())));
                            item.setAvatar(avatarData.picMap.get(item.getElement()));
                            if (rank == 0) {
                                listView.setHeaderItem(item, type);
                            } else if (rank == 1) {
                                listView.setHeaderRankItem(item, type);
                            } else {
                                listView.setHeaderUserItem(item, type);
                            }

                        }
                    });

        }
    }

    /**
     * Must run after initViews, since it wires the views found there; the label header is added as
     * not selectable.
     */
    private void setupList() {
        type = getArguments().getInt("type");

        firstLoad = true;

        listView.setHeaderView(new RankItemViewCompact(requireActivity()), requireActivity());

        adapter = new BoardAdapter(requireActivity(), type);
        listView.setAdapter(adapter);

        //打卡天数
        if (type == 0) {
            headerLabel.setText("打卡天数");
            headerValue.setText("打卡天数");
            listView.addHeaderView(this.headerView, null, false);
        }
        //经验值
        else if (type == 1) {
            headerLabel.setText("经验值");
            headerValue.setText("经验值");
            listView.addHeaderView(this.headerView, null, false);

        } else {
            headerLabel.setText("人数");
            headerValue.setText("人数");
            listView.addHeaderView(this.headerView, null, false);
        }
        listView.setHeadViewBGC(type);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The top bar repeats the label header, so it shows only once the first list row
                // has scrolled out of view.
                if (0 == firstVisibleItem)
                    topBar.setVisibility(View.GONE);
                else topBar.setVisibility(View.VISIBLE);
            }
        });


        listView.setPullRefreshEnable(this);
        listView.setPullLoadEnable(this);
        // Only the type-0 board loads on creation; the others wait for refreshList or a pull.
        if (type == 0) {
            listView.startRefreshing();
        }

        if (type < 2) {
            // The list position counts the header rows, so 2 is subtracted to reach the boardItems
            // index. School rows get no click handler.
            listView.setOnItemClickListener((parent, view, position, id) -> PersonalInfoActivity.start(requireActivity(), boardItems.get(position - 2).getId()));
        }

        emptyView.setOnClickListener(v -> {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // A failed load left firstLoad true, so this refresh reloads the board.
            listView.startRefreshing();
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_class_mate, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
        setupList();
    }

    @Override
    public void onLoadMore() {
        // Paging sleeps off the main thread; the list edits and the result run through the handler.
        new Thread(this::loadNextPage).start();
    }

    public void refreshList() {
        if (listView != null) {
            listView.startRefreshing();
        }
    }

    /**
     * Appends the items after the window's end. With offset 6 and 10 rows, the window covers
     * indices 3 to 12 and currIndex is 16. Indices 13 to 22 are then added, or fewer if allItems
     * ends first. The list edits run on the handler's looper, and message 1 then checks for the
     * end.
     */
    private void loadNextPage() {
        try {
            Thread.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.post(() -> {
            int currIndex = offset + boardItems.size();
            pageItems.clear();
            for (int i = currIndex - 3; i < currIndex + 7 && i < allItems.size(); i++) {
                boardItems.add(allItems.get(i));
                pageItems.add(allItems.get(i));
            }
            loadAvatars(1);
        });
    }

    /**
     * An offset of 6 or less means the window already starts at index 3, so only a toast is shown
     * and the refresh ends.
     */
    private void loadPrevPage() {
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (offset <= 6) {
            if (isAdded()) {
                requireActivity().runOnUiThread(() -> {
                    ToastUtils.showToastAsync("没有更多信息了");
                    listView.stopRefresh();
                });
            }
            return;
        }

        handler.post(() -> {
            pageItems.clear();
            // Walking downwards and inserting each item at 0 keeps boardItems ascending, and i
            // stops at 3 to leave out the header entries. With offset 20, indices 16 down to 7 are
            // added and offset becomes 10; with offset 12, indices 8 down to 3 are added and
            // offset becomes 6.
            for (int i = offset - 4; i >= 3 && i >= offset - 13; i--) {
                boardItems.add(0, allItems.get(i));
                pageItems.add(allItems.get(i));
            }

            offset = offset > 16 ? offset - 10 : 6;

            loadAvatars(0);
        });
    }

    /**
     * Splits each entry at its last colon, so a name may itself contain colons, and parses the
     * rest as the value.
     */
    private void buildPersonalBoard() {
        allItems.clear();
        for (String s : boardData.board) {
            int index = s.lastIndexOf(':');
            String e = s.substring(0, index);
            int v = Integer.parseInt(s.substring(index + 1));
            BoardItem item = new BoardItem(e, v);
            item.setSelf(false);
            allItems.add(item);
        }
        // BoardItem's own ordering decides the sort, and ranks are the 1-based positions. The user
        // is the row whose element equals the stored nickname; if several rows match, the last one
        // wins.
        Collections.sort(allItems);

        selfRank = -1;
        for (int i = 0; i < allItems.size(); i++) {
            allItems.get(i).setRank(i + 1);
            if (allItems.get(i).getElement().equals(UserPreferences.getNickName())) {
                allItems.get(i).setSelf(true);
                selfRank = i;
            }
        }
        ((RanksActivity) requireActivity()).tabFlags[type] = true;
        ((RanksActivity) requireActivity()).tabCounts[type] = selfRank + 1;

        // tabCounts receives the user's 1-based rank, or 0 with a toast when the nickname is
        // absent.
        if (selfRank == -1) {
            ((RanksActivity) requireActivity()).tabCounts[type] = 0;
            ToastUtils.showShortToast(requireActivity(), "七天未打卡，你的排行被吃掉了！");
        }

        // The window opens three rows above the user but never above index 3, so selfRank 2 gives
        // offset 6 and a window from index 3 to 12.
        if (selfRank < 6)
            offset = 6;
        else offset = selfRank;

        boardItems.clear();
        pageItems.clear();
        for (int i = offset - 3; i < offset + 7 && i < allItems.size(); i++) {
            boardItems.add(allItems.get(i));
            pageItems.add(allItems.get(i));
        }

        // The top three go to the list header rather than boardItems, each with its own avatar
        // request.
        if (allItems.size() > 0)
            loadTopItemAvatar(allItems.get(0), 0);

        if (allItems.size() > 1)
            loadTopItemAvatar(allItems.get(1), 1);

        if (allItems.size() > 2)
            loadTopItemAvatar(allItems.get(2), 2);
    }

    /**
     * When near10 is null, the school is not ranked. In that case tabCounts is set to 0, the first
     * three of top10 go to the headers, and the rest become rows ranked by position.
     */
    private void buildSchoolBoard() {
        allItems.clear();

        if (schoolData.near10 == null) {
            ((RanksActivity) requireActivity()).tabFlags[type] = true;
            ((RanksActivity) requireActivity()).tabCounts[type] = 0;
            boardItems.clear();
            if (schoolData.top10.size() > 0) {
                listView.setHeaderItem(schoolData.top10.get(0), type);
            }
            if (schoolData.top10.size() > 1) {
                listView.setHeaderRankItem(schoolData.top10.get(1), type);
            }
            if (schoolData.top10.size() > 2) {
                listView.setHeaderUserItem(schoolData.top10.get(2), type);
                for (int i = 3; i < schoolData.top10.size(); i++) {
                    BoardItem item = schoolData.top10.get(i);
                    item.setRank(i + 1);
                    boardItems.add(schoolData.top10.get(i));
                }
            }
            ToastUtils.showShortToast(requireActivity(), "你的学校暂时还没有上榜，继续加油哦！");
            return;
        }

        // Otherwise near10 is the base, and top entries of top10 are prepended by myschoolrank:
        // three when it is above 7, two when above 6, one when above 5.
        allItems.addAll(schoolData.near10);

        if (schoolData.myschoolrank > 7)
            allItems.addAll(0, schoolData.top10.subList(0, 3));
        else if (schoolData.myschoolrank > 6) {
            allItems.addAll(0, schoolData.top10.subList(0, 2));
        } else if (schoolData.myschoolrank > 5) {
            allItems.addAll(0, schoolData.top10.subList(0, 1));
        }
        if (allItems.size() > 0)
            listView.setHeaderItem(allItems.get(0), type);
        if (allItems.size() > 1)
            listView.setHeaderRankItem(allItems.get(1), type);
        if (allItems.size() > 2)
            listView.setHeaderUserItem(allItems.get(2), type);

        // Finds the first entry whose element equals myschool; selfIndex stays -1 when none
        // matches.
        int selfIndex = -1;
        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i).getElement().equals(schoolData.myschool)) {
                selfIndex = i;
                allItems.get(i).setSelf(true);
                break;
            }
        }
        ((RanksActivity) requireActivity()).tabFlags[type] = true;
        ((RanksActivity) requireActivity()).tabCounts[type] = schoolData.myschoolrank + 1;

        // Numbers the rows so the user's school gets myschoolrank + 1, the value put in tabCounts.
        // With myschoolrank 4 and selfIndex 4, entry 0 is ranked 1 and entry 4 is ranked 5.
        for (int i = 0; i < allItems.size(); i++) {
            allItems.get(i).setRank(schoolData.myschoolrank - selfIndex + i + 1);
        }

        // The first three entries are in the header, so the rows are the rest, as a subList view
        // that shares storage with allItems.
        if (allItems.size() > 3) {
            boardItems = allItems.subList(3, allItems.size());
        } else {
            boardItems.clear();
        }
    }

    /**
     * The first refresh runs the full load; later ones page backwards on a new thread.
     */
    @Override
    public void onRefresh() {
        emptyView.setVisibility(View.GONE);
        if (firstLoad) {
            loadBoard();
            firstLoad = false;
        } else {
            new Thread(this::loadPrevPage).start();
        }
    }
}
