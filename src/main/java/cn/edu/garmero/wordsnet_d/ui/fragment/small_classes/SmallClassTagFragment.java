/*
 * Loads hot tags from the server in pages of 8 and shows them in an expanding grid.
 * onActivityCreated finds the grid and requests the page held in pageIndex, and loadMore (reached
 * through LoadMoreListener, which the adapter receives) asks for the next one. Each response is
 * flattened by showHotTags into one list: school tag, wordbook tag, then page tags. showTags trims
 * that list and hands it to a single adapter created on the first result. pageIndex is shared
 * between loading and display, since showTags resets it when a page comes back short.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.small_classes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.smallclass.SmallClassTagAdapter;
import cn.edu.garmero.wordsnet_d.app.ApiManager;
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.HotTag;
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.SmallClassTag;
import cn.edu.garmero.wordsnet_d.listener.LoadMoreListener;
import cn.edu.garmero.wordsnet_d.data.AppPreferences;
import cn.edu.garmero.wordsnet_d.data.db.BookDao;
import cn.edu.garmero.wordsnet_d.utils.rx.RxUtil;
import cn.edu.garmero.wordsnet_d.utils.rx.BaseObserver;
import cn.edu.garmero.wordsnet_d.ui.fragment.base.BaseFragment;
import cn.edu.garmero.wordsnet_d.ui.view.WrapContentGridView;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmallClassTagFragment extends BaseFragment implements LoadMoreListener {

    /**
     * Current page number; it starts at 1, so the first request also carries the user's token and
     * current wordbook name.
     */
    private int pageIndex = 1;
    private WrapContentGridView gridView;
    private SmallClassTagAdapter adapter;


    /**
     * Keeps at most 8 tags: a first page with a school tag, a wordbook tag and 8 hot tags gives 10
     * entries, and the last 2 hot tags are dropped.
     */
    private void showTags(List<SmallClassTag> tags) {
        while (tags.size() > 8) {
            tags.remove(tags.size() - 1);
        }
        // a short page ends the list, so the next load starts over at page 1
        if (tags.size() < 8) {
            pageIndex = 0;
        }
        // The adapter is built once, on the first result; later results go to the same adapter
        // through setTags.
        if (adapter == null) {
            adapter = new SmallClassTagAdapter(activity, this, tags);
            gridView.setAdapter(adapter);
        } else {
            adapter.setTags(tags);
        }
    }

    /**
     * Must run before loadFirstPage, because showTags writes into gridView when the response
     * arrives.
     */
    private void initViews() {
        gridView = (WrapContentGridView) getView().findViewById(R.id.gv_hot_tag);
        gridView.setExpanded(true);
    }

    private void loadFirstPage() {
        loadPage(pageIndex);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
        loadFirstPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_classroom_2, container, false);
    }

    @Override
    public void loadMore() {
        // The field is incremented before the request, so after page 1 this asks for page 2.
        loadPage(++pageIndex);
    }

    /**
     * Entries missing from the response are skipped rather than added as null.
     */
    private void showHotTags(HotTag hotTag) {
        List<SmallClassTag> tags = new ArrayList<>();
        if (hotTag.getSchoolTag() != null) {
            tags.add(hotTag.getSchoolTag());
        }
        if (hotTag.getWordbookTag() != null) {
            tags.add(hotTag.getWordbookTag());
        }
        if (hotTag.getHotTagPage() != null) {
            tags.addAll(hotTag.getHotTagPage());
        }
        showTags(tags);
    }

    /**
     * The parameter shadows the field. Only page 1 sends the token and the name of the current
     * book; every request sends p and a pSize of 8, matching the limit in showTags. The response
     * reaches showHotTags through the observer's onSuccess.
     */
    private void loadPage(int pageIndex) {
        Map<String, String> map = new HashMap<>();
        if (pageIndex == 1) {
            String wordbookName = BookDao.getInstance().getBookName(AppPreferences.getCurrentBookId());
            map.put("token", AppPreferences.getToken());
            map.put("wordbookName", wordbookName);
        }
        map.put("p", pageIndex + "");
        map.put("pSize", 8 + "");
        ApiManager.getInstance().api.getHotTags(map)
                .a(RxUtil.bindToLifecycle(this))
                .a(RxUtil.applySchedulers())
                .a(new BaseObserver<HotTag>(true) {
                    @Override
                    public void onSuccess(@NonNull HotTag hotTag) {
                        showHotTags(hotTag);
                    }

                });
    }
}
