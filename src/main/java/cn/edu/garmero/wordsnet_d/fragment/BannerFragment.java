/*
 * Shows an ad banner: once the activity exists it finds the container, adds an AdBannerView sized
 * from the screen width, and subscribes to FindPageRepository's find-page load. A successful load
 * splits the page's banner image and URL strings into AdPair entries, appends them to the held
 * list, reveals the container and hands the list to the banner. The subscription's Disposable is
 * kept so onDestroyView can cancel a load still in flight before emptying the list.
 */
package cn.edu.garmero.wordsnet_d.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.account.FindPageRepository;
import cn.edu.garmero.wordsnet_d.bean.AdPair;
import cn.edu.garmero.wordsnet_d.bean.json.FindPage;
import cn.edu.garmero.wordsnet_d.fragment.base.BaseFragment;
import cn.edu.garmero.wordsnet_d.ui.view.AdBannerView;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class BannerFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout container;
    /**
     * Each successful load adds its pairs after any already held; cleared when the view is destroyed.
     */
    private final List<AdPair> banners = new ArrayList<>();
    private AdBannerView banner;
    private Disposable findPageDisposable;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViews relies on getView(), so it can only run after onCreateView has returned the
        // inflated layout.
        findViews();

        loadBanner();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_banner_list, container, false);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Disposing first stops a late result from reaching addBanners while the view is being
        // torn down.
        if (findPageDisposable != null) {
            findPageDisposable.dispose();
            findPageDisposable = null;
        }
        banners.clear();
        super.onDestroyView();
    }

    private void findViews(){
        container = getView().findViewById(R.id.banner_container);
    }

    /**
     * The banner is attached with the current, possibly empty, list before the load starts. The
     * height uses integer math with the multiply first, so a 1080-pixel-wide screen gives 1080 * 3
     * / 8 = 405.
     */
    private void setupBanner(){

        // Banner height is 3/8 of the screen width
        banner = new AdBannerView(requireActivity(), null, ScreenUtil.getScreenWidth() * 3 / 8, true);
        banner.setViewPagerViews(banners);
        container.addView(banner);
        FindPageRepository.INSTANCE.loadFindPage()
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable d) throws Exception {
                        // Stored here so that onDestroyView can cancel this subscription.
                        findPageDisposable = d;
                    }
                })
                .subscribe(new CrashReportingObserver<FindPage>() {
                    @Override
                    public void onSuccess(@NonNull FindPage findPage) {
                        addBanners(findPage.getSmallclass_banner(), findPage.getSmallclass_banner_url());
                    }
                });
    }

    private void loadBanner(){
        setupBanner();
    }

    private void addBanners(String images, String urls) {
        banners.addAll(AdPair.splitPairs(images, urls));
        // When the split adds nothing and the list was already empty, the container's visibility
        // and the banner are left untouched.
        if (banners.size() == 0)
            return;
        container.setVisibility(View.VISIBLE);
        banner.setViewPagerViews(banners);
    }

    @Override
    public void onClick(View v) {
    }
}
