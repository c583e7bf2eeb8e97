/*
 * Builds the Discovery tab. onActivityCreated binds the views, then initViews wires the clicks,
 * adds a banner and starts three async loads: the find page (activity URL, activity version, item
 * rows), custom-ad banners and the translate plan ad image. Read state lives in AppPreferences.
 * The activity section's read version is compared with activityVersion to drive the red dot and
 * unreadCount, and each item's read version is compared with its own version. After badge changes,
 * MainActivity.refreshDiscoveryBadge is called so the tab badge can follow.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.ApiManager;
import cn.edu.garmero.wordsnet_d.bean.BannerInfo;
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.BaseApi;
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.DiscoveryItem;
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.FindPage;
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.TranslatePlan;
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.ad.CustomAd;
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.ad.CustomAdItem;
import cn.edu.garmero.wordsnet_d.bean.enums.AdConstants;
import cn.edu.garmero.wordsnet_d.config.glide.ImageLoader;
import cn.edu.garmero.wordsnet_d.manager.FindPageManager;
import cn.edu.garmero.wordsnet_d.manager.UserManager;
import cn.edu.garmero.wordsnet_d.preference.AppPreferences;
import cn.edu.garmero.wordsnet_d.util.LevelUtil;
import cn.edu.garmero.wordsnet_d.util.LogUtil;
import cn.edu.garmero.wordsnet_d.util.NetworkUtil;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;
import cn.edu.garmero.wordsnet_d.util.StatisticsUtil;
import cn.edu.garmero.wordsnet_d.util.ToastUtil;
import cn.edu.garmero.wordsnet_d.util.ViewUtil;
import cn.edu.garmero.wordsnet_d.util.ad.AdUtil;
import cn.edu.garmero.wordsnet_d.util.image.ImageLoadUtil;
import cn.edu.garmero.wordsnet_d.util.rx.BaseObserver;
import cn.edu.garmero.wordsnet_d.util.rx.RxTransformers;
import cn.edu.garmero.wordsnet_d.ui.activity.DyWordActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.LoginActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.MainActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.RanksActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.WebViewActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.small_classes.MySmallClassActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.small_classes.SmallClassHomeActivity;
import cn.edu.garmero.wordsnet_d.ui.fragment.base.BaseFragment;
import cn.edu.garmero.wordsnet_d.ui.view.BannerView;

import com.bumptech.glide.p.h_2;
import com.google.gson.reflect.TypeToken;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 发现页面  Fragment
 */
public class DiscoveryFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout bannerContainer;

    private BannerView bannerView;

    private LinearLayout activityLayout;

    /**
     * Goes up when the activity dot is first shown and down when the activity entry is opened
     * while unread. It is public so other code can read it.
     */
    public int unreadCount;

    /**
     * Default entry for the activity section; setActivityUrl replaces it once the find page loads.
     */
    private String activityUrl = "http://m.vocab.example/app/acts.html";

    private LinearLayout rankLayout;

    private ImageView activityRedDot;

    private LinearLayout smallClassLayout;

    private LinearLayout checkInLayout;

    private LinearLayout dyWordLayout;

    /** 活动专区Version */
    private int activityVersion;

    /** 发现item list */
    private List<DiscoveryItem> discoveryItems;
    /**
     * Holds one inflated row per discovery item that passes the filter in addDiscoveryItems.
     */
    private LinearLayout itemContainer;
    private ImageView adImage;


    public DiscoveryFragment() {
        super();
    }

    /**
     * Needs the view returned by onCreateView, because getView() is read here; initViews relies on
     * these fields.
     */
    private void bindViews() {
        bannerContainer = getView().findViewById(R.id.banner_container);
        dyWordLayout =  getView().findViewById(R.id.dy_word_layout);
        activityLayout = getView().findViewById(R.id.layout_activity);
        rankLayout = getView().findViewById(R.id.layout_rank);
        activityRedDot = getView().findViewById(R.id.img_activity_redpoint);
        smallClassLayout = getView().findViewById(R.id.small_class_layout);
        checkInLayout = getView().findViewById(R.id.layout_checkIn);
        itemContainer = getView().findViewById(R.id.item_container);
        adImage = getView().findViewById(R.id.img_ad);
    }

    /**
     * On success, sets the activity URL, then the section versions, then the item list.
     */
    private void loadFindPage(){
        FindPageManager.getInstance().loadFindPage(this)
                .a(new BaseObserver<FindPage>() {
                    @Override
                    public void onSuccess(@NonNull FindPage data) {
                        setActivityUrl(data.XueXiZiLiao, data.HuoDongZhuanQu);
                        updateActivityBadge(data.XueXiZiLiao_version, data.HuoDongZhuanQu_version);
                        setDiscoveryItems(data.find_items);
                    }
                });
    }

    /**
     * Fetches the translate plan for the user key through a cache provider and parses it as
     * BaseApi<TranslatePlan>, bound to this fragment's lifecycle. The ad image gets a picture and
     * a click only when the response succeeded, has data and the plan has begun; otherwise adImage
     * is left untouched.
     */
    private void loadTranslatePlan() {
        ApiManager.getInstance().cacheProviders
                .getTranslatePlan(ApiManager.getInstance().apiService.fetchTranslatePlan(AppPreferences.getUserKey()), new io.rx_cache2.b_2(AppPreferences.getUserKey()))
                .a(RxTransformers.parseJson(new TypeToken<BaseApi<TranslatePlan>>(){}.getType()))
                .a(RxTransformers.bindLifecycle(this))
                .a(RxTransformers.applySchedulers())
                .a(new BaseObserver<BaseApi<TranslatePlan>>() {
                    @Override
                    public void onSuccess(BaseApi<TranslatePlan> data) {
                        if (data.success && data.getData() != null && data.getData().isBegin()) {
                            ImageLoader.with(adImage)
                                    .load(data.getData().getPicUrl())
                                    .a(adImage);

                            adImage.setOnClickListener((view) -> {
                                WebViewActivity.start(activity, data.getData().getUrl(), "", false, false);
                            });
                        }
                    }
                });
    }

    private void initViews() {
        ViewUtil.setOnClickListener(this, activityLayout, rankLayout, smallClassLayout, checkInLayout, dyWordLayout);
        // Banner height is 5/12 of the screen width, for example 1080 * 5 / 12 = 450 px;
        // multiplying first keeps integer precision.
        int screenWidth = ScreenUtil.getScreenWidth(activity);
        bannerView = new BannerView(activity,
                null, screenWidth * 5 / 12, true);
        bannerContainer.addView(bannerView);
        // Starts hidden; updateActivityBadge shows it only when a loaded version differs from the
        // stored read version.
        activityRedDot.setVisibility(View.GONE);

        AppPreferences.markDiscoveryOpened();
        // Seeded with the last read version, so the dot stays off unless the find page reports a
        // different one.
        activityVersion = AppPreferences.getReadActivityVersion();
        unreadCount = 0;
        // Each load's callback updates only its own views, so the order in which they finish does
        // not matter.
        loadFindPage();
        loadBanners();
        loadTranslatePlan();
    }

    private void addDiscoveryItems() {
        // Without an activity no rows can be inflated, so the current list stays as it is.
        if (activity == null) {
            return;
        }
        // Rows are rebuilt from scratch so that repeated loads don't duplicate them.
        itemContainer.removeAllViews();
        // 遍历显示发现item
        int position = AdUtil.getAdPosition(AdConstants.AdPositionEnum.DISCOVERY_ITEM, LevelUtil.getCurrentLevel());

        // A row is shown only if its position equals the ad position for the current level and its
        // version is positive. For example, with position 2, an item at position 1 or with version
        // 0 is skipped.
        for (DiscoveryItem itemBean : this.discoveryItems) {
            if (itemBean.position != position) {
                continue;
            }
            if (itemBean.version <= 0) {
                continue;
            }
            // Inflated with a null parent, so the row root's XML layout params are dropped and
            // addView applies the container defaults.
            View itemView = LayoutInflater.from(activity).inflate(R.layout.item_find, null);

            ImageLoadUtil.load(this, itemBean.icon).a(((h_2) new h_2().b(R.drawable.shape_discovery_item_default_bg))
                    .a(R.drawable.shape_discovery_item_default_bg))
                    .a((ImageView) itemView.findViewById(R.id.item_img_icon));
            ((TextView) itemView.findViewById(R.id.item_tv_title)).setText(itemBean.title);
            ((TextView) itemView.findViewById(R.id.item_tv_subtitle)).setText(itemBean.subtitle);
            ImageView redDotImg = itemView.findViewById(R.id.item_img_red_dot);
            // Shows the dot when the stored read version for this item id differs from the item's
            // version.
            updateItemBadge(itemBean, redDotImg);
            // Hides the dot at once and stores the version as read, so later rebuilds keep it
            // hidden. The statistics tag joins the id and the level name, for example id 7 with
            // level L gives "7-L".
            itemView.findViewById(R.id.item_layout).setOnClickListener(v -> {
                WebViewActivity.start(activity, itemBean.forwardUrl, itemBean.title, false);
                redDotImg.setVisibility(View.GONE);
                AppPreferences.setReadItemVersion(itemBean.id, itemBean.version);
                StatisticsUtil.onDiscoveryClick(activity,itemBean.id+"-"+LevelUtil.getCurrentLevel().levelName);
            });

            itemContainer.addView(itemView);
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come before initViews, because initViews and the loads it starts use the bound
        // fields.
        bindViews();
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_activity:
                // Decrements only while the current version is still unread, which matches the
                // increment made when the dot was shown.
                if (activityVersion != AppPreferences.getReadActivityVersion()) {
                    unreadCount --;
                }
                WebViewActivity.start(activity, activityUrl, "活动专区", true);
                // Saved after the comparison above, so that check sees the previous read version.
                AppPreferences.setReadActivityVersion(activityVersion);
                activityRedDot.setVisibility(View.GONE);
                if (MainActivity.getInstance() != null) {
                    MainActivity.getInstance().refreshDiscoveryBadge();
                }
                StatisticsUtil.onDiscoveryClick(activity, "活动专区");
                break;
            case R.id.layout_rank:
                // Rankings need a signed-in user; otherwise login opens instead.
                if (UserManager.getInstance().isLoggedIn()) {
                    RanksActivity.start(activity);
                } else {
                    LoginActivity.start(activity);
                }
                break;
            case R.id.small_class_layout:
                // With neither wifi nor mobile data, shows a toast and returns before any
                // statistics are logged.
                if (!NetworkUtil.getInstance().isWifiConnected() && !NetworkUtil.getInstance().isMobileConnected()) {
                    ToastUtil.show(activity, "网络有问题，请稍后重试");
                    return;
                }
                StatisticsUtil.onSmallClassClick(activity);
                LogUtil.log(AppPreferences.getSmallClassId() + "," + AppPreferences.getSmallClassState());
                // Signed-out users, and signed-in users whose stored class id is -1, go to the
                // small class home; others open their own class by the stored id.
                if(!UserManager.getInstance().isLoggedIn()){
                    SmallClassHomeActivity.start(activity);
                    StatisticsUtil.onSmallClassEntry(activity,"发现页面-->小班首页");
                    return;
                }
                if (AppPreferences.getSmallClassId() == -1) {
                    SmallClassHomeActivity.start(activity);
                    StatisticsUtil.onSmallClassEntry(activity,"发现页面-->小班首页");
                } else {
                    MySmallClassActivity.start(activity, AppPreferences.getSmallClassId());
                    StatisticsUtil.onSmallClassEntry(activity,"发现页面-->我的小班");
                }
                break;
            case R.id.layout_checkIn:
                LevelUtil.openCheckIn(this);
                break;
            case R.id.dy_word_layout:
                DyWordActivity.start(activity);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the returned view is attached by the fragment machinery.
        View view = inflater.inflate(R.layout.fg_discovery, null);
        return view;
    }


    /**
     * 获取banner数据, 并加到banner控件上
     */
    public void loadBanners() {
        // Requests custom ads with 6. Only ads whose company id is 1 and that have main items are
        // kept, and every one of their items becomes a banner. If AdUtil.pickAdItem returns an
        // item, it is added as well, and the whole list is then shuffled so banner order varies
        // per load.
        AdUtil.loadCustomAds(6)
                .b(list -> {
                    List<BannerInfo> bannerInfoList = new ArrayList<>();
                    for (CustomAd ad : list) {
                        if (ad.getCompanId() != 1) {
                            continue;
                        }
                        if (ad.getAdMains() == null) {
                            continue;
                        }
                        for (CustomAdItem item : ad.getAdMains()) {
                            // Copies the parent ad's company id onto each item; the filter above
                            // makes it 1 here.
                            item.setCompanId(ad.getCompanId());
                            bannerInfoList.add(new BannerInfo(item.getPicLink(), item.getSkipLink(), item));
                        }
                    }
                    CustomAdItem item = AdUtil.pickAdItem(list, false);
                    if (item != null) {
                        bannerInfoList.add(new BannerInfo(item.getPicLink(), item.getSkipLink(), item));

                    }
                    Collections.shuffle(bannerInfoList);
                    return bannerInfoList;
                })
                .a(RxTransformers.bindLifecycle(this))
                .a(g.a.x.b.a_2.a())
                .a(new BaseObserver<List<BannerInfo>>() {
                    @Override
                    public void onSuccess(List<BannerInfo> list) {
                        // bannerView is non-null because initViews creates it before calling
                        // loadBanners.
                        bannerView.setViewPagerViews(list);
                    }
                });
    }


    public void setActivityUrl(String activityName, String activityUrl) {
        // The stored URL is what the activity-section click opens.
        this.activityUrl = activityUrl;
    }

    public void setDiscoveryItems(List<DiscoveryItem> discoveryItems) {
        // Rows are rebuilt right away, so passing a new list replaces what is shown.
        this.discoveryItems = discoveryItems;
        addDiscoveryItems();
    }

    private void updateItemBadge(DiscoveryItem bean, ImageView badgeImg) {
        // Only ever turns the dot on; a matching version leaves whatever visibility the row layout
        // gives it.
        if (bean.version != AppPreferences.getReadItemVersion(bean.id)) {
            badgeImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新活动角标
     */
    public void updateActivityBadge(int xuexizilaoVersion, int huodongzhuanquVersion) {
        // A value of -1 keeps the current activityVersion, which is either the seed or an earlier
        // value.
        if (huodongzhuanquVersion != -1) {
            activityVersion = huodongzhuanquVersion;
        }
        // Skips view updates while detached. An unread version adds one to unreadCount when its
        // dot is not shown yet.
        if (activity != null) {
            // The visibility check stops repeated loads from counting one version twice. For
            // example, with read version 3 and incoming 4, the hidden dot is shown and unreadCount
            // goes from 0 to 1; a second call with 4 changes nothing.
            if (activityVersion != AppPreferences.getReadActivityVersion() && activityRedDot.getVisibility() != View.VISIBLE) {
                activityRedDot.setVisibility(View.VISIBLE);
                unreadCount ++;
            }
            // Called on every attached update, even when nothing changed above.
            if (MainActivity.getInstance() != null) {
                MainActivity.getInstance().refreshDiscoveryBadge();
            }
        }
    }
}
