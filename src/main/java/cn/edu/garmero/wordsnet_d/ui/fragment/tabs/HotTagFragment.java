/*
 * Shows hot small-class tags in a grid, eight per page, and moves to the next page each time
 * onDismiss is called. Page 1 is loaded once the activity is created. Each response is flattened
 * into one tag list with the school and word-book tags first, cut to eight, and handed to an
 * adapter that is created on the first response and updated afterwards. A page with fewer than
 * eight tags resets the counter, so the next dismissal starts again from page 1.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.smallclass.RefreshTagAdapter;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.json.HotTag;
import cn.edu.garmero.wordsnet_d.bean.json.SmallClassTag;
import cn.edu.garmero.wordsnet_d.callback.Dismissible;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.fragment.base.BaseFragment;
import cn.edu.garmero.wordsnet_d.ui.view.WrapContentGridView;
import cn.edu.garmero.wordsnet_d.util.rx.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.rx.RxUtils;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotTagFragment extends BaseFragment implements Dismissible {

    private WrapContentGridView tagGridView;
    private RefreshTagAdapter tagAdapter;
    /**
     * 1-based number of the page last requested; set to 0 after a short page so the next increment
     * gives 1.
     */
    private int page = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hot_tag, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initGridView();
        loadFirstPage();
    }

    @Override
    public void onDismiss() {
        // Pre-increment requests the following page; after a reset to 0 this loads page 1.
        loadHotTags(++page);
    }

    private void initGridView() {
        tagGridView = getView().findViewById(R.id.hot_tag_grid_view);
        tagGridView.setExpanded(true);
    }

    private void loadHotTags(final int page) {
        Map<String, String> map = new HashMap<>();
        // Only page 1 sends the token and the current word-book name; later pages send just the
        // paging parameters.
        if (page == 1) {
            String currentWordBookName = WordDao.getInstance().getBookName(UserPreferences.getWordBookIndex());
            map.put("token", UserPreferences.getToken());
            map.put("wordbookName", currentWordBookName);
        }
        map.put("p", page + "");
        map.put("pSize", REFRESH_PAGE_SIZE + "");
        AppContainer.getInstance().api.getHotTagsPage(map)
                .compose(RxUtils.bindLifecycle(this))
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(new CrashReportingObserver<HotTag>(true) {
                    @Override
                    public void onResult(@NonNull HotTag hotTag) {
                        handleHotTag(hotTag);
                    }
                });
    }

    /**
     * Page size sent to the server and also the cap updateTags applies to the merged list.
     */
    private static final int REFRESH_PAGE_SIZE = 8;

    private void loadFirstPage() {
        loadHotTags(page);
    }

    private void handleHotTag(HotTag hotTag) {
        ArrayList<SmallClassTag> tags = new ArrayList<>();
        // Order is school tag, word-book tag, then the page's tags; either special tag may be
        // absent.
        if (hotTag.getSchoolTag() != null) {
            tags.add(hotTag.getSchoolTag());
        }
        if (hotTag.getWordbookTag() != null) {
            tags.add(hotTag.getWordbookTag());
        }
        if (hotTag.getHotTagPage() != null) {
            tags.addAll(hotTag.getHotTagPage());
        }
        updateTags(tags);
    }

    private void updateTags(List<SmallClassTag> tags) {
        // Drops from the end, so when both special tags are present only the first six page tags
        // remain.
        while (tags.size() > REFRESH_PAGE_SIZE) {
            tags.remove(tags.size() - 1);
        }
        // 不足一页时下次从头开始
        if (tags.size() < REFRESH_PAGE_SIZE) {
            // Example: 5 tags set page to 0, and the next onDismiss loads page 1 again with token
            // and word-book name.
            page = 0;
        }
        if (tagAdapter == null) {
            // Created on the first response only, with this fragment passed in as the adapter's
            // Dismissible; later pages just swap the tags.
            tagAdapter = new RefreshTagAdapter(requireActivity(), this, tags);
            tagGridView.setAdapter(tagAdapter);
        } else {
            tagAdapter.setTags(tags);
        }
    }
}
