/*
 * Shows a horizontally swipeable strip of ad images, with a row of dot indicators laid over its
 * bottom edge, and can advance one page every five seconds. The constructor reads styling
 * attributes and builds a pager holding a single default image. setViewPagerViews later replaces
 * that image with one page per ad, wires click handling and analytics, and rebuilds the dots. A
 * page-change listener and the auto-scroll timer share currentPosition, so the dots and the timer
 * follow manual swipes. The timer runs only while the window is visible and the auto-scroll flag
 * is set.
 */
package cn.edu.garmero.wordsnet_d.ui.view;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.AdPair;
import cn.edu.garmero.wordsnet_d.bean.enums.AdConstants;
import cn.edu.garmero.wordsnet_d.account.UserAccount;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.LoginActivity;
import cn.edu.garmero.wordsnet_d.util.AnalyticsEvents;
import cn.edu.garmero.wordsnet_d.util.ThemeManager;
import cn.edu.garmero.wordsnet_d.util.DensityUtil;
import cn.edu.garmero.wordsnet_d.util.glide.ImageLoader;
import cn.edu.garmero.wordsnet_d.util.ad.AdManager;
import cn.edu.garmero.wordsnet_d.util.DeepLinkRouter;

import com.bumptech.glide.request.RequestOptions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 轮播广告条
 */

public class AdBannerView extends FrameLayout {

    private final boolean autoScroll;         // 值为 false 代表使用手动滚动
    private final Activity activity;
    /**
     * Ads last passed to setViewPagerViews; a null or empty list never replaces it.
     */
    private List<AdPair> ads = new ArrayList<>();
    private final float dotSize;
    private final float indicatorHeight;
    /**
     * Pages built from ads, null until setViewPagerViews gets a non-empty list. The auto-scroll
     * tick does nothing while this is null, and once set it is never empty, so the modulo in
     * startAutoScroll cannot divide by zero.
     */
    private List<View> views;
    /**
     * Dots in page order, rebuilt by createIndicators; selectIndicator indexes into it by page
     * position.
     */
    private List<ImageView> indicators;
    private Drawable selectedDrawable;
    private Drawable unselectedDrawable;
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private ImageView.ScaleType scaleType;
    private final Drawable indicatorBackground;
    private final float backgroundAlpha;
    private Disposable autoScrollDisposable;
    /**
     * Next page the auto-scroll tick will show; the page-change listener overwrites it with the
     * page actually selected.
     */
    private int currentPosition = 0;

    public AdBannerView(Activity context, AttributeSet attrs, int defStyle, boolean autoScroll) {
        super(context, attrs);
        activity = context;
        DensityUtil.dp2px(defStyle);
        this.autoScroll = autoScroll;
        // Values come from the AdViewPager styleable. Missing drawables fall back to the bundled
        // indicator images, and the array is recycled in finally even if a read throws.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.AdViewPager, 0, 0);
        try {
            // AdViewPager attributes are read by index
            indicatorHeight = typedArray.getDimension(8, DensityUtil.dp2px(30.0F));
            dotSize = typedArray.getDimension(7, DensityUtil.dp2px(18.0F));
            selectedDrawable = typedArray.getDrawable(6);
            unselectedDrawable = typedArray.getDrawable(5);
            // The integer attribute is matched against ScaleType ordinals. With no attribute set,
            // the FIT_XY ordinal is used; a value that matches no constant, such as 99, leaves
            // CENTER_CROP.
            int scaleTypeId = typedArray.getInteger(1, ImageView.ScaleType.FIT_XY.ordinal());
            scaleType = ImageView.ScaleType.CENTER_CROP;
            for (ImageView.ScaleType type : ImageView.ScaleType.values()) {
                if (type.ordinal() == scaleTypeId) {
                    scaleType = type;
                    break;
                }
            }
            typedArray.getInteger(0, Gravity.CENTER);
            indicatorBackground = typedArray.getDrawable(3);
            backgroundAlpha = typedArray.getFloat(4, 100);
            typedArray.getInteger(2, 4000);
            if (selectedDrawable == null) {
                selectedDrawable = getResources().getDrawable(R.drawable.indicator_selected);
            }
            if (unselectedDrawable == null) {
                unselectedDrawable = getResources().getDrawable(R.drawable.indicator_unselected);
            }
        } finally {
            typedArray.recycle();
        }
        // Runs last because initViews needs the indicator background and alpha read above.
        initViews();
    }


    /**
     * Adds the pager as child 0 and the indicator strip as child 1, the order onLayout relies on.
     * It also gives the pager one default image, so something shows before any ads arrive.
     */
    private void initViews() {
        viewPager = new ViewPager(getContext());

        indicatorLayout = new LinearLayout(getContext());
        FrameLayout.LayoutParams viewPagerParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dp2px(150.0F));
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(viewPager, viewPagerParams);
        if (indicatorBackground != null) {
            // setAlpha takes 0 to 255, so the attribute is treated as a fraction: 0.5 gives 127
            // after the int cast.
            indicatorBackground.setAlpha((int) (backgroundAlpha * 255));
            indicatorLayout.setBackgroundDrawable(indicatorBackground);
        }
        indicatorLayout.setGravity(Gravity.CENTER);
        addView(indicatorLayout, indicatorParams);

        List<View> imageViews = new ArrayList<>();
        ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.default_image));
        imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        ThemeManager.INSTANCE.dimViews(imageView);
        imageViews.add(imageView);
        viewPager.setAdapter(new ImagePagerAdapter(imageViews, scaleType));
    }


    /**
     * Cancels any earlier timer so that repeated visibility events never stack ticks. On the main
     * thread it then shows currentPosition at once and every five seconds after, wrapping the
     * index: with three pages it shows 0, 1, 2, 0. After a swipe to page 2, the next tick stays on
     * 2 and the one after wraps to 0.
     */
    private void startAutoScroll() {
        if (autoScrollDisposable != null && !autoScrollDisposable.isDisposed()) {
            autoScrollDisposable.dispose();
        }
        autoScrollDisposable = AndroidSchedulers.mainThread().createWorker().schedulePeriodically(() -> {
            if (viewPager != null && views != null) {
                viewPager.setCurrentItem(currentPosition);
                currentPosition = (currentPosition + 1) % views.size();
            }
        }, 0, 5, TimeUnit.SECONDS);
    }


    /**
     * Clears the handle even when no timer was running, so the next start always creates a fresh
     * one.
     */
    private void stopAutoScroll() {
        if (autoScrollDisposable != null && !autoScrollDisposable.isDisposed()) {
            autoScrollDisposable.dispose();
        }
        autoScrollDisposable = null;
    }





    /**
     * Replaces all dots with count new ones and marks the first as selected, to match the pager's
     * initial page 0. Margins of 50 pixels on each side, plus 8 pixels of padding, space the dots
     * apart.
     */
    @SuppressWarnings("deprecation")
    public void createIndicators(int count) {
        indicatorLayout.removeAllViews();
        indicators = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ImageView indicator = new ImageView(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.rightMargin = 50;
            params.leftMargin = 50;
            if (i == 0) {
                indicator.setImageDrawable(selectedDrawable);
            } else {
                indicator.setImageDrawable(unselectedDrawable);
            }
            indicator.setLayoutParams(params);
            indicators.add(indicator);
            indicator.setPadding(8, 0, 8, 0);
            indicatorLayout.addView(indicator);
        }
    }

    public List<View> getImageViews() {
        return views;
    }

    /**
     * Resets every dot to unselected, then marks one, so exactly one dot is highlighted; position
     * must be below the dot count or get throws.
     */
    @SuppressWarnings("deprecation")
    public void selectIndicator(int position) {
        for (int i = 0; i < indicators.size(); i++) {
            indicators.get(i).setImageDrawable(unselectedDrawable);
        }
        indicators.get(position).setImageDrawable(selectedDrawable);
    }

    /**
     * Lays out the children by hand: the pager fills the whole view, and the indicator strip is
     * pinned across the bottom, on top of the pager. With a height of 450 pixels and an indicator
     * height of 90, the strip spans 360 to 450.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View mViewPager = getChildAt(0);
        mViewPager.layout(0, 0, getWidth(), getHeight());
        View mIndicatorLayout = getChildAt(1);
        mIndicatorLayout.measure(r - l, (int) indicatorHeight);
        mIndicatorLayout.layout(0, getHeight() - (int) indicatorHeight, getWidth(), getHeight());
    }


    /**
     * Ties the timer to window visibility, so no ticks run off screen. Any non-visible state stops
     * the timer, whatever the flag says.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE)
        {
            if (autoScroll) {
                startAutoScroll();
            }
        } else
        {
            stopAutoScroll();
        }
    }

    /**
     * Builds one image page per ad: the key is loaded as an image, with the default picture as
     * placeholder and as error image, and the value is the click target. Null or empty input is
     * ignored and keeps the current pages.
     */
    public void setViewPagerViews(List<AdPair> list)
    {
        if (list == null || list.size() == 0) {
            return;
        }
        this.ads = list;
        List<View> imageViews = new ArrayList<>();
        for (int i = 0; i < ads.size(); i++) {
            AdPair pair = ads.get(i);
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            ImageLoader.load(activity, pair.getKey()).apply(new RequestOptions().placeholder(R.drawable.default_image).error(R.drawable.default_image))
                    .into(imageView);

            String url = pair.getValue();
            // An empty or null URL makes the click do nothing. Ads with an item are logged and
            // passed to the ad manager. Other URLs open the login screen if they carry the login
            // query flag and no user is logged in; otherwise they go to the deep-link router.
            imageView.setOnClickListener(v -> {
                if (url != null && url.length() != 0) {
                    // 判断是外链轮播图还是 产品轮播图
                    if (pair.getItem() != null) {
                        AnalyticsEvents.logAdClick(activity, AdConstants.AdPositionEnum.DISCOVERY_BANNER.position, pair.getItem().getCompanyId());
                        AdManager.handleAdClick(pair.getItem(), activity);
                    } else {
                        if (url.contains("neediWordnetLogin=true") && !UserAccount.INSTANCE.isLoggedIn()) {
                            LoginActivity.start(activity);
                        } else {
                            DeepLinkRouter.INSTANCE.handleUrl(activity, url);
                        }
                    }
                }
            });

            imageViews.add(imageView);
            // An impression is logged for each item-backed ad every time a list is set, not when
            // its page is shown.
            if (pair.getItem() != null) {
                AnalyticsEvents.logAdImpression(activity, AdConstants.AdPositionEnum.DISCOVERY_BANNER.position, pair.getItem().getCompanyId());
            }
        }
        views = imageViews;

        // Dots appear only for two or more pages; a single page gets none.
        if (imageViews.size() > 1) {
            createIndicators(imageViews.size());
        } else {
            indicatorLayout.removeAllViews();
        }
        viewPager.setAdapter(new ImagePagerAdapter(imageViews, scaleType));
        // Keeps currentPosition and the dots in step with whichever page is shown, whether it was
        // swiped to or set by the timer.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                selectIndicator(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Returning false leaves every touch for the pager to handle, so swiping keeps working.
        viewPager.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                return false;
            }
            return false;
        });
    }


    /**
     * Serves a fixed list of prebuilt views. Each page's key object is its own view, which
     * isViewFromObject compares by identity.
     */
    private class ImagePagerAdapter extends PagerAdapter
    {

        private final List<View> views;
        private final ImageView.ScaleType scaleType;

        public ImagePagerAdapter(List<View> views, ImageView.ScaleType scaleType)
        {
            this.views = views;
            this.scaleType = scaleType;
        }

        /**
         * The view leaves the pager but stays in the list, so instantiateItem can add it back
         * later.
         */
        @Override
        public void destroyItem(View container, int position, Object object)
        {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount()
        {
            return views.size();
        }

        /**
         * A view can have only one parent, so if the page is still attached somewhere, all of that
         * parent's children are cleared before the page is added. The scale type is applied on
         * every add.
         */
        @Override
        public Object instantiateItem(View container, int position)
        {
            View view = views.get(position);
            ViewPager pViewPager = ((ViewPager) container);
            if (view instanceof ImageView) {
                ((ImageView) view).setScaleType(scaleType);
            }

            ViewParent vp = view.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeAllViewsInLayout();
            }

            pViewPager.addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }
    }

}
