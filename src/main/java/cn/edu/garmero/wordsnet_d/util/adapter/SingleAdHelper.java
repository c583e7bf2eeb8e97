/*
 * Wraps the list adapter so that one native ad row can appear among the original rows, and manages
 * the single ad load for that row. The wrapped adapter is created lazily, and ad positions are set
 * only once it exists and only for non-VIP users, so start or onDataChanged before init does
 * nothing. The wrapper calls bindAd with the row's container, and the first call starts the one
 * load. release disposes that load, destroys the ad and clears the ad rows, so a later bind can
 * load again.
 */
package cn.edu.garmero.wordsnet_d.util.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.youdao.sdk.nativeads.YouDaoNative;

import java.lang.ref.WeakReference;
import java.util.Collections;

import cn.edu.garmero.wordsnet_d.bean.enums.AdConstants;
import cn.edu.garmero.wordsnet_d.util.ad.AdManager;
import io.reactivex.disposables.Disposable;

/**
 * Puts one YouDao native ad into a list, after the first {@link AdListLoader#FIRST_AD_POSITION}
 * rows. The SDK renders the ad into its row, which stays hidden until the ad is shown. VIP users
 * get no ad.
 */
public class SingleAdHelper extends AdHelper {

    private final boolean isVip;
    private AdWrapperAdapter wrapper;
    private YouDaoNative nativeAd;
    private Disposable request;

    public SingleAdHelper(RecyclerView.Adapter<?> originAdapter, Activity activity, boolean isVip) {
        super(originAdapter, activity);
        this.isVip = isVip;
    }

    @Override
    public void init() {
        // The wrapper calls bindAd whenever it binds an ad row, handing it that row's container
        // and the ad's index.
        wrapper = new AdWrapperAdapter(originAdapter, this::bindAd);
    }

    @Override
    public void start() {
        onDataChanged();
    }

    @Override
    public RecyclerView.Adapter getOriginAdapter() {
        return originAdapter;
    }

    @Override
    public RecyclerView.Adapter getWrappedAdapter() {
        // Lazy creation lets callers fetch the wrapped adapter without calling init first.
        if (wrapper == null) {
            init();
        }
        return wrapper;
    }

    @Override
    public int toOriginalPosition(int position) {
        // Before init there are no ad rows, so positions pass through unchanged.
        return wrapper == null ? position : wrapper.toPosition(position);
    }

    @Override
    public int toWrappedPosition(int position) {
        return wrapper == null ? position : wrapper.toDataIndex(position);
    }

    @Override
    public void refresh() {
        // Releasing first clears request and nativeAd, which bindAd checks, so the next bind of
        // the ad row loads a fresh ad.
        release();
        onDataChanged();
    }

    @Override
    public void onDataChanged() {
        if (wrapper != null && !isVip) {
            // A one-element position list means at most one ad slot, always at the same offset.
            wrapper.setAdPositions(Collections.singletonList(AdListLoader.FIRST_AD_POSITION));
        }
    }

    @Override
    public void onDataInvalidated() {
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    @Override
    public void release() {
        if (request != null) {
            request.dispose();
            request = null;
        }
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (wrapper != null) {
            wrapper.clearAds();
        }
    }

    private void bindAd(FrameLayout container, int adIndex) {
        // Allows one load per helper: a request in flight or an ad already loaded stops later
        // binds of the same row, such as after scrolling, from starting another load.
        if (request != null || nativeAd != null) {
            return;
        }
        container.setVisibility(View.GONE);
        // The container is passed only through a weak reference, and the show callback makes the
        // hidden row visible. The resulting ad is kept so that release can destroy it.
        request = AdManager.loadYouDaoNative(activity, new WeakReference<>(container),
                () -> container.setVisibility(View.VISIBLE), AdConstants.AdPositionEnum.ESSAY_LIST.position)
                .subscribe(ad -> nativeAd = ad, Throwable::printStackTrace);
    }
}
