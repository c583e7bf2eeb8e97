/*
 * Shows a school's ranking of classes, with the first three in the list header and the rest in the
 * list, paging upward by pull-to-refresh and downward by load-more. The first request has no "ud"
 * parameter. fillData sorts what arrives with SchoolRankComparator and marks the caller's own
 * rank, and during this first phase fillTopThree moves the top items into the header. Later
 * requests send direction "up" or "down" with separate page counters, and filterTopThree then
 * drops ranks 1 to 3 that come back at the head of the list. A direction that returns no items has
 * its gesture disabled; failures show the empty view, and a click on it starts a refresh.
 */
package cn.edu.garmero.wordsnet_d.ui.activity.small_classes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.smallclass.BoardAdapter;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.json.social.BoardItem;
import cn.edu.garmero.wordsnet_d.bean.json.social.SchoolRankComparator;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;
import cn.edu.garmero.wordsnet_d.ui.view.XListView.RankItemViewWide;
import cn.edu.garmero.wordsnet_d.ui.view.XListView.RankXListView;
import cn.edu.garmero.wordsnet_d.ui.view.XListView.OnLoadMoreListener2;
import cn.edu.garmero.wordsnet_d.ui.view.XListView.OnRefreshListener;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.RxUtils;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.CrashReportingObserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class SmallClassSchoolRankActivity extends BaseToolbarActivity implements OnLoadMoreListener2, OnRefreshListener {

    private long classId;
    private int schoolId;
    /**
     * "up" or "down": chooses which indicator fillData stops and which gesture it disables, and is
     * sent as "ud" once the top phase is over.
     */
    private String direction;
    private Map<String, String> params;
    private RankXListView listView;
    private BoardAdapter adapter;
    private LinearLayout emptyView;
    private SchoolRankComparator comparator;
    /**
     * Both counters start at 1 because the first request is page 1; each gesture increments its
     * own counter first, so the first refresh and the first load-more each ask for page 2.
     */
    private int refreshPage = 1;
    private int loadMorePage = 1;
    /**
     * True until fillTopThree runs; while true, requests omit "ud". onError sets it back to true.
     */
    private boolean isTopPhase = true;
    /**
     * -1 means no own rank is highlighted.
     */
    private int myRank = -1;
    /**
     * Every item loaded in either direction, kept sorted and shared with the adapter.
     */
    private final List<BoardItem> boardItems = new ArrayList<>();
    /**
     * Null until the header is filled once; after that fillTopThree never fills it again.
     */
    private List<BoardItem> topThree = null;

    private void fillData(String s) {
        Logger.logError("fillData,s:" + s);
        Gson gson = new Gson();
        // s is the JSON array text taken from the "rank" field of the response message.
        List<BoardItem> items = gson.fromJson(s, new TypeToken<List<BoardItem>>() {}.getType());
        if (items != null && items.size() > 0) {
            boardItems.addAll(items);
            // The whole list is re-sorted after each append, so items loaded upward land before
            // the ones already there.
            Collections.sort(boardItems, comparator);
            for (int i = 0; i < boardItems.size(); i++) {
                // Every item whose rank equals myRank is flagged, so tied ranks are all marked as
                // the caller's own.
                if (myRank != -1) {
                    if (myRank == boardItems.get(i).getRank()) {
                        boardItems.get(i).setSelf(true);
                    }
                }
            }
            Logger.logDebug("排序后:" + boardItems.toString());
            if (isTopPhase) {
                fillTopThree();
            }else{
                filterTopThree();
            }
            adapter.setItems(boardItems);
        }else{
            // An empty page disables only the gesture that asked for it; for example, an empty
            // "up" page turns off refresh while load-more still works.
            if (direction.equals("up")){
                listView.disablePullRefresh();
            }else{
                listView.disablePullLoad();
            }
        }
        // The indicator of the current direction is stopped whether or not items arrived.
        if (direction.equals("up")){
            listView.stopRefresh();
        }else{
            listView.stopLoadMore();
        }

    }

    private void filterTopThree(){
        Logger.logInfo("调用filterTopThreeRank");
        // Runs only with more than three items and walks index 2 down to 0, so each removal leaves
        // the indexes still to be checked unchanged. For ranks 2,3,4,5 at the head, index 2 (rank
        // 4) stays, index 1 (rank 3) and index 0 (rank 2) are removed.
        if (boardItems.size() > 3){
            for (int i= 2;i>=0;i--){
                if (boardItems.get(i).getRank() <= 3){
                    boardItems.remove(i);
                }
            }
        }
    }

    private void findViews() {
        listView = findViewById(R.id.small_class_session_rank_list);
        emptyView = findViewById(R.id.small_class_session_rank_empty);
    }

    private void initView() {
        listView.setClickable(false);
        comparator = new SchoolRankComparator();
        // The header occupies list position 0, which is why the click handler below uses position
        // - 1.
        listView.setHeaderView(new RankItemViewWide(this), this);
        adapter = new BoardAdapter(this);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(this);
        listView.setPullLoadEnable(this);
        // Clicking the empty view swaps back to the list and starts a refresh.
        emptyView.setOnClickListener(v -> {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.startRefreshing();
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Logger.logInfo("" + position);
            MySmallClassActivity.start(this, boardItems.get(position - 1).getId());
        });
        // The first request counts as "down", so its response stops the load-more indicator.
        direction = "down";
        requestRank(1);
    }

    private void requestRank(int page) {
        // A new map is built for each request, so "ud" is left out whenever isTopPhase is true.
        params = new HashMap<>();
        params.put("classId", "" + classId);
        params.put("schoolId", "" + schoolId);
        if (!isTopPhase) {
            params.put("ud", direction);
        }
        params.put("page", "" + page);
        AppContainer.getInstance().api.getSchoolRank(params)
                .compose(RxUtils.bindLifecycle(this))
                .compose(RxUtils.fetchWithCache(this, "加载中..."))
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(new CrashReportingObserver<String>() {
                    @Override
                    public void onResult(@NonNull String s) {
                        try {
                            JSONObject object = new JSONObject(s);
                            // The response holds a "success" flag and a "message" string, which is
                            // itself JSON whose "rank" field is passed to fillData.
                            if (object.getBoolean("success")) {
                                String message = object.getString("message");
                                JSONObject object1 = new JSONObject(message);
                                fillData(object1.getString("rank"));
                            } else {
                                ToastUtils.showToastAsync("获取排行榜失败，请稍后再试");
                                emptyView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showToastAsync("获取排行榜失败，请稍后再试");
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Only the refresh indicator is stopped here, and resetting isTopPhase
                        // makes the next request go without "ud".
                        listView.stopRefresh();
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        ToastUtils.showToastAsync("获取失败，请检查网络");
                        isTopPhase = true;
                    }

                });

    }

    /**
     * myRank is passed as a string and parsed in onCreate.
     */
    public static void start(Context context, String myRank, long classId, int schoolId, String schoolName) {
        Intent intent = new Intent(context, SmallClassSchoolRankActivity.class);
        intent.putExtra("myRank", myRank);
        intent.putExtra("classId", classId);
        intent.putExtra("schoolId", schoolId);
        intent.putExtra("schoolName", schoolName);
        context.startActivity(intent);
    }

    @Override
    @NotNull
    public BarStyle getBarStyle() {
        return BarStyle.PRIMARY;
    }

    public void fillTopThree() {
        Logger.logDebug("调用fillTopThreeData");

        // With three or more items the first three move into topThree and are removed from index 2
        // down to 0 so the indexes stay valid; with fewer, all of them move and the list is
        // emptied.
        if (topThree == null) {
            topThree = new ArrayList<>();
            if (boardItems.size() > 2) {
                topThree.add(boardItems.get(0));
                topThree.add(boardItems.get(1));
                topThree.add(boardItems.get(2));
                boardItems.remove(2);
                boardItems.remove(1);
                boardItems.remove(0);
            } else {
                topThree.addAll(boardItems);
                boardItems.clear();
            }


            // topThree items 0, 1 and 2 go to the header slots of setHeaderItem, setHeaderRankItem
            // and setHeaderUserItem, each only if that item exists.
            if (topThree.size() > 0) {
                listView.setHeaderItem(topThree.get(0), 0);
            }
            if (topThree.size() > 1) {
                listView.setHeaderRankItem(topThree.get(1), 0);
            }
            if (topThree.size() > 2) {
                listView.setHeaderUserItem(topThree.get(2), 0);
            }
        }
        // Cleared even when the header was already filled, so later requests carry "ud" and
        // results go through filterTopThree.
        isTopPhase = false;

    }

    @Override
    public void onRefresh() {
        Logger.logInfoTagged("ct", "我的小班-学校排名,onRefresh");
        refreshPage += 1;
        direction = "up";
        requestRank(refreshPage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("schoolName"));
        setContentView(R.layout.activity_small_class_school_rank);
        String myRankString = getIntent().getStringExtra("myRank");
        if (myRankString != null) {
            try {
                // For example "12" becomes 12; text that is not a number throws and is ignored.
                myRank = Integer.valueOf(myRankString);
            } catch (Exception e) {
                // not a number: keep -1 (no own rank highlighted)
            }
        }
        // Missing extras leave classId and schoolId at -1, and these values are sent as they are.
        classId = getIntent().getLongExtra("classId", -1);
        schoolId = getIntent().getIntExtra("schoolId", -1);
        findViews();
        initView();
    }

    @Override
    public void onLoadMore() {
        Logger.logDebugTagged("ct", "我的小班-学校排名,onLoadMore");
        loadMorePage += 1;
        direction = "down";
        requestRank(loadMorePage);
    }
}
