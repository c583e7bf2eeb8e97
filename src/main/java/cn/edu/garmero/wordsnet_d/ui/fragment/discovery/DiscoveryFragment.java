/*
 * Shows the discovery tab: a banner of shuffled ad images, an optional translate-plan image, fixed
 * entry tiles and a server-driven list of discovery items. onViewCreated looks up the views, then
 * setupContent registers the exchange result launcher, passes the tiles to ClickUtils with this
 * fragment as listener, adds the banner, starts observing the activity-scoped HomeViewModel and
 * fires the ad and translate-plan requests. Each item list the ViewModel emits is stored and
 * redrawn, filtered by the current level's position key, with a stored per-item version deciding
 * the red badge. Network results are bound to the fragment's lifecycle and handled on the main
 * thread.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.account.UserAccount;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet.BaseCollectionFragment;
import cn.edu.garmero.wordsnet_d.bean.AdPair;
import cn.edu.garmero.wordsnet_d.bean.enums.AdConstants;
import cn.edu.garmero.wordsnet_d.bean.json.BaseApi;
import cn.edu.garmero.wordsnet_d.bean.json.CustomAd;
import cn.edu.garmero.wordsnet_d.bean.json.CustomAdItem;
import cn.edu.garmero.wordsnet_d.bean.json.DiscoveryItem;
import cn.edu.garmero.wordsnet_d.bean.json.TranslatePlan;
import cn.edu.garmero.wordsnet_d.config.glide.GlideRequestManagers;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.enums.VipManager;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.LoginActivity;
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.HomeViewModel;
import cn.edu.garmero.wordsnet_d.ui.activity.DyWordActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.RanksActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.small_classes.MySmallClassActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.small_classes.SmallClassHomeActivity;
import cn.edu.garmero.wordsnet_d.ui.view.AdBannerView;
import cn.edu.garmero.wordsnet_d.util.AnalyticsEvents;
import cn.edu.garmero.wordsnet_d.util.ClickUtils;
import cn.edu.garmero.wordsnet_d.util.DeepLinkRouter;
import cn.edu.garmero.wordsnet_d.util.FlutterBridge;
import cn.edu.garmero.wordsnet_d.util.LevelManager;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.NetworkMonitor;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;
import cn.edu.garmero.wordsnet_d.util.ThemeManager;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;
import cn.edu.garmero.wordsnet_d.util.UiHelper;
import cn.edu.garmero.wordsnet_d.util.ad.AdManager;
import cn.edu.garmero.wordsnet_d.util.glide.ImageLoader;
import cn.edu.garmero.wordsnet_d.util.rx.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.rx.RxUtils;

import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;

import io.rx_cache2.DynamicKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Acts as its own click listener; onClick switches on the ids of the five views passed to
 * ClickUtils in setupContent.
 */
public class DiscoveryFragment extends BaseCollectionFragment implements View.OnClickListener {

    private LinearLayout bannerContainer;
    /**
     * Created in code in setupContent and added to bannerContainer, not inflated from the layout.
     */
    private AdBannerView bannerView;
    private LinearLayout dyWordLayout, ranksLayout, smallClassLayout, featureLayout, discoveryItemsLayout;
    // 发现条目数据
    private List<DiscoveryItem> discoveryItems;
    // 兑换入口
    private View exchangeView;
    // 翻译计划的图片入口
    private ImageView adImage;
    // 兑换页面的启动器
    private ActivityResultLauncher<Intent> exchangeLauncher;

    /**
     * Obtained from the host activity's ViewModelProvider, so the discovery list is the one held
     * by the activity's HomeViewModel.
     */
    private HomeViewModel viewModel;

    @Override
    public void initViews() {
        // Must have run before setupContent, because observeViewModel dereferences this field.
        viewModel = new ViewModelProvider(requireActivity()).get(HomeViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discovery_collection, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews();
        setupContent();
    }

    private void setupContent() {
        // Any result from the exchange screen triggers a VIP state refresh; the result itself is
        // ignored. Registering during onViewCreated happens before the fragment is started, which
        // the Activity Result API requires.
        exchangeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> VipManager.getInstance().refresh());
        ClickUtils.setClickListenerAll(this, exchangeView, ranksLayout, smallClassLayout, featureLayout, dyWordLayout);
        // The third argument is five twelfths of the screen width with integer division, e.g. a
        // 1080-pixel-wide screen gives 450.
        bannerView = new AdBannerView(requireActivity(), null, ScreenUtil.getScreenWidth() * 5 / 12, true);
        bannerContainer.addView(bannerView);
        observeViewModel();
        loadAds();
        loadTranslatePlan();
    }

    private void observeViewModel() {
        // Uses the view lifecycle owner so the observer goes away with the view and is attached
        // again when the view is recreated, instead of stacking duplicate observers.
        viewModel.getDiscoveryLiveData().observe(getViewLifecycleOwner(), this::onDiscoveryItems);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.discovery_mne_exchange:
                // Opens the exchange route with an empty parameter map; it goes through
                // exchangeLauncher so returning from it triggers the VIP refresh.
                intent = FlutterBridge.INSTANCE.buildIntent("mne_exchange", new HashMap<>(), 0);
                exchangeLauncher.launch(intent);
                break;
            case R.id.discovery_dy_word_layout:
                DyWordActivity.launch(requireActivity());
                break;
            case R.id.discovery_ranks_layout:
                // 登录的才能进排行榜
                if (UserAccount.appConfig.isLoggedIn()) {
                    RanksActivity.start(requireActivity());
                } else {
                    LoginActivity.start(requireActivity());
                }
                break;
            case R.id.discovery_small_class_layout:
                // Requires mobile or Wi-Fi; with neither connected it shows a toast and returns
                // before the click is logged.
                if (!NetworkMonitor.getInstance().isMobileConnected() && !NetworkMonitor.getInstance().isWifiConnected()) {
                    ToastUtils.showShortToast(requireActivity(), "网络有问题，请稍后重试");
                    return;
                }
                AnalyticsEvents.logMySmallClassClicked(requireActivity());
                Logger.logInfo(UserPreferences.getSmallClassId() + "," + UserPreferences.getHxClassId());
                // 未登录或小班id为-1时进入小班首页，否则进入自己的小班
                if (!UserAccount.appConfig.isLoggedIn()) {
                    SmallClassHomeActivity.start(requireActivity());
                } else if (UserPreferences.getSmallClassId() == -1) {
                    SmallClassHomeActivity.start(requireActivity());
                } else {
                    MySmallClassActivity.start(requireActivity(), UserPreferences.getSmallClassId());
                }
                break;
            case R.id.discovery_feature_layout:
                UiHelper.openCredit(requireActivity());
                break;
        }
    }

    private void findViews() {
        bannerContainer = getView().findViewById(R.id.discovery_banner_container);
        dyWordLayout = getView().findViewById(R.id.discovery_dy_word_layout);
        ranksLayout = getView().findViewById(R.id.discovery_ranks_layout);
        exchangeView = getView().findViewById(R.id.discovery_mne_exchange);
        smallClassLayout = getView().findViewById(R.id.discovery_small_class_layout);
        featureLayout = getView().findViewById(R.id.discovery_feature_layout);
        discoveryItemsLayout = getView().findViewById(R.id.discovery_container_linear_layout);
        adImage = getView().findViewById(R.id.discovery_ad_image);
    }

    /**
     * Reads the translate plan through the cache layer keyed by the user's token, so each token
     * gets its own cache entry; the response is parsed into BaseApi<TranslatePlan> before
     * lifecycle binding and the io-to-main thread switch.
     */
    private void loadTranslatePlan() {
        AppContainer.getInstance().cache.getTranslatePlan(
                AppContainer.getInstance().api.getTranslatePlan(UserPreferences.getToken()),
                new DynamicKey(UserPreferences.getToken()))
                .compose(RxUtils.<BaseApi<TranslatePlan>>parseJson(new TypeToken<BaseApi<TranslatePlan>>() {
                }.getType()))
                .compose(RxUtils.bindLifecycle(this))
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(new CrashReportingObserver<BaseApi<TranslatePlan>>() {
                    @Override
                    public void onResult(BaseApi<TranslatePlan> api) {
                        // The image, its click target and the dimming are applied only when the
                        // call succeeded, data is present and the plan has begun; otherwise
                        // adImage is left as the layout set it, with no click listener.
                        if (api.success && api.getData() != null && api.getData().isBegin()) {
                            GlideRequestManagers.withView(adImage).load(api.getData().getPicUrl())
                                    .into(adImage);
                            adImage.setOnClickListener(v -> DeepLinkRouter.INSTANCE
                                    .handleUrl(requireActivity(), api.getData().getUrl()));
                            ThemeManager.INSTANCE.dimViews(adImage);
                        }
                    }
                });
    }

    /**
     * banner广告
     */
    private void loadAds() {
        AdManager.getAds(AdConstants.POSITION_DISCOVERY_BANNER)
                .map(adLists -> {
                    // Builds one AdPair per item of each usable ad, then adds one randomly picked
                    // item. Example: two COMPANY_ZM ads holding 2 and 3 items, plus a non-null
                    // pick, give 6 pairs.
                    List<AdPair> pics = new ArrayList<>();
                    for (CustomAd ad : adLists) {
                        // Ads from any company other than COMPANY_ZM are skipped in this loop.
                        if (ad.getCompanyId() != AdConstants.COMPANY_ZM) {
                            continue;
                        }
                        if (ad.getAdMains() == null) {
                            // 广告详情都木有，显示个毛？
                            continue;
                        }
                        for (CustomAdItem item : ad.getAdMains()) {
                            // Stamps the parent ad's company id onto each item before it is
                            // wrapped in an AdPair.
                            item.setCompanyId(ad.getCompanyId());
                            pics.add(new AdPair(item.getPicLink(), item.getSkipLink(), item));
                        }
                    }
                    // One extra item chosen by AdManager.pickRandomItem from the whole ad list; a
                    // null result adds nothing.
                    CustomAdItem ad = AdManager.pickRandomItem(adLists, false);
                    if (ad != null) {
                        AdPair pair = new AdPair(ad.getPicLink(), ad.getSkipLink(), ad);
                        pics.add(pair);
                    }
                    // Randomises the banner order on every load, including where the picked item
                    // lands.
                    Collections.shuffle(pics);
                    return pics;
                })
                .compose(RxUtils.bindLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashReportingObserver<List<AdPair>>() {
                    @Override
                    public void onResult(List<AdPair> pairs) {
                        bannerView.setViewPagerViews(pairs);
                    }
                });
    }

    /**
     * 把发现的各种库返回值显示在布局上
     */
    private void showDiscoveryItems() {
        // Returns when the fragment is not attached, since requireActivity below would throw.
        if (!isAdded()) {
            return;
        }
        // Clears the old rows so each emission replaces the list instead of appending to it.
        discoveryItemsLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(requireActivity());
        // Key built from the item slot and the user's current level; only items with this position
        // and a positive version are drawn, so the list changes with the level.
        int position = AdManager.buildAdKey(AdConstants.AdPositionEnum.DISCOVERY_ITEM, LevelManager.INSTANCE.getLevel());
        for (DiscoveryItem item : discoveryItems) {
            if (item.position == position && item.version > 0) {
                View view = inflater.inflate(R.layout.item_view_discovery_item, null);
                ImageLoader.load(this, item.icon)
                        .apply(
                                new RequestOptions().placeholder(R.mipmap.graph_white)
                                        .error(R.mipmap.graph_white)
                        ).into(((ImageView) view.findViewById(R.id.icon)));
                ((TextView) view.findViewById(R.id.title)).setText(item.title);
                ((TextView) view.findViewById(R.id.subtitle)).setText(item.subtitle);
                ImageView newBadge = view.findViewById(R.id.red_point);
                showNewBadge(item, newBadge);
                // Opens the item's forward URL and hides the badge; storing the version keeps
                // showNewBadge from showing it again until the item arrives with a different
                // version.
                view.findViewById(R.id.background_container).setOnClickListener(v -> {
                    DeepLinkRouter.INSTANCE.handleUrl(requireActivity(), item.forwardUrl);
                    newBadge.setVisibility(View.GONE);
                    // 存版本号
                    UserPreferences.setDiscoveryItemRemind(item.id, item.version);
                    // Event label is id, a dash, then the level code, e.g. item 12 gives "12-"
                    // followed by the code.
                    AnalyticsEvents.logDiscovery(requireActivity(), item.id + "-" + LevelManager.INSTANCE.getLevel().getCode());
                });
                discoveryItemsLayout.addView(view);
            }
        }
    }

    private void showNewBadge(DiscoveryItem item, ImageView newBadge) {
        // Only ever makes the badge visible, when the stored version differs from the item's; it
        // never hides it, so otherwise the layout's default visibility stays.
        if (item.version != UserPreferences.getDiscoveryItemRemind(item.id))
            newBadge.setVisibility(View.VISIBLE);
    }

    /**
     * LiveData callback: keeps the latest list in the field showDiscoveryItems iterates, then
     * redraws.
     */
    public void onDiscoveryItems(List<DiscoveryItem> items) {
        this.discoveryItems = items;
        showDiscoveryItems();
    }
}
