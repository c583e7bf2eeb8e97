/*
 * Shows a banner strip inside the layout's container and fills it from RequestBus responses. After
 * the activity is created, initViews finds the container. initBanner then attaches an empty
 * BannerView and subscribes through RequestBus bound to this fragment. Each successful FindPage
 * delivery goes to loadBanners, which parses the banner string and its URL string and refreshes
 * the view. The bannerItems list is shared by the first view setup and every later reload.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.FindPage;
import cn.edu.garmero.wordsnet_d.bean.BannerItem;
import cn.edu.garmero.wordsnet_d.bus.RequestBus;
import cn.edu.garmero.wordsnet_d.util.rx.ApiObserver;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;
import cn.edu.garmero.wordsnet_d.ui.fragment.base.BaseFragment;
import cn.edu.garmero.wordsnet_d.ui.view.BannerView;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

public class ADFragment extends BaseFragment implements View.OnClickListener {
    // 顶部轮播班级海报

    private LinearLayout container;
    private List<BannerItem> bannerItems = new ArrayList<>();
    private BannerView bannerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_banner, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        setupContent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

    }

    private void initViews() {
        container = getView().findViewById(R.id.fragment_container);
    }

    private void setupContent() {
        initBanner();
    }

    private void initBanner() {
        bannerItems.clear();
        // The height uses integer math on the screen width: a 1080-pixel-wide screen gives 1080 *
        // 3 / 8 = 405. The view gets the still-empty list so it is already in the container before
        // any data arrives.
        bannerView = new BannerView(activity, null, ScreenUtil.getScreenWidth() * 3 / 8, true);
        bannerView.setViewPagerViews(bannerItems);
        container.addView(bannerView);
        // The subscription is tied to this fragment through bind(this). Results arrive later, so
        // the banner stays empty until the first success.
        RequestBus.instance().bind(this).subscribe(new ApiObserver<FindPage>() {
            @Override
            public void onSuccess(@NonNull FindPage page) {
                loadBanners(page.smallclass_banner, page.smallclass_banner_url);
            }
        });
    }

    private void loadBanners(String bannerStr, String bannerUrlStr) {
        // Each success replaces the contents of bannerItems, so a second delivery drops the earlier
        // items. An empty result returns before the container's visibility or the banner view is touched.
        bannerItems.clear();
        bannerItems.addAll(BannerItem.parseBanners(bannerStr, bannerUrlStr));
        if (bannerItems.size() == 0) return;
        //更新item
        container.setVisibility(View.VISIBLE);
        bannerView.setViewPagerViews(bannerItems);
    }
}
