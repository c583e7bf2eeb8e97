/*
 * Wraps the data adapter in an AdWrapperAdapter and fills its ad rows with the app's own ad items.
 * refresh draws at most one item per ad group, skipping groups of no company or of YouDao and
 * items the user closed. onDataChanged then gives each drawn item an ad row at wrapped positions
 * 3, 11, 19 and so on, and bindAd fills each row with a title and a picture that log and open the
 * item's link on tap. init, or getWrappedAdapter, must come before start: while there is no
 * wrapper, onDataChanged places no ads.
 */
package cn.edu.garmero.wordsnet_d.util.adapter;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import cn.edu.garmero.wordsnet_d.bean.enums.AdConstants;
import cn.edu.garmero.wordsnet_d.bean.json.CustomAd;
import cn.edu.garmero.wordsnet_d.bean.json.CustomAdItem;
import cn.edu.garmero.wordsnet_d.util.AnalyticsEvents;
import cn.edu.garmero.wordsnet_d.util.DensityUtil;
import cn.edu.garmero.wordsnet_d.util.ad.AdManager;

/**
 * Puts the app's own ads into a list: one ad row after the first {@link #FIRST_AD_POSITION} rows
 * and then one every {@link #AD_INTERVAL} rows, each showing an item of the given ad groups. VIP
 * users get no ads.
 */
public class AdListLoader extends AdHelper {

    static final int FIRST_AD_POSITION = 3;
    /**
     * Seven data rows lie between two ads: with the first ad at wrapped position 3, the next is at
     * 11 and data fills 4 to 10.
     */
    static final int AD_INTERVAL = 7;

    private final List<CustomAdItem> items = new ArrayList<>();
    private final List<CustomAd> ads;
    private final boolean isVip;
    private AdWrapperAdapter wrapper;

    public AdListLoader(RecyclerView.Adapter<?> originAdapter, Activity activity, List<CustomAd> ads, boolean isVip) {
        super(originAdapter, activity);
        this.ads = ads;
        this.isVip = isVip;
    }

    @Override
    public void init() {
        wrapper = new AdWrapperAdapter(originAdapter, this::bindAd);
    }

    @Override
    public void start() {
        refresh();
    }

    @Override
    public RecyclerView.Adapter getOriginAdapter() {
        return originAdapter;
    }

    @Override
    public RecyclerView.Adapter getWrappedAdapter() {
        // Built on first request, so the list gets an adapter even when init was not called.
        if (wrapper == null) {
            init();
        }
        return wrapper;
    }

    @Override
    public int toOriginalPosition(int position) {
        // Before the wrapper exists no ads are placed, so positions pass through unchanged.
        return wrapper == null ? position : wrapper.toPosition(position);
    }

    @Override
    public int toWrappedPosition(int position) {
        return wrapper == null ? position : wrapper.toDataIndex(position);
    }

    /** Draws the ad items again and lays them out over the current list. */
    @Override
    public void refresh() {
        items.clear();
        if (!isVip && ads != null) {
            for (CustomAd ad : ads) {
                // These groups ask for no ad or for a YouDao native ad, which these rows don't
                // show.
                if (ad.getCompanyId() == AdConstants.COMPANY_NONE || ad.getCompanyId() == AdConstants.COMPANY_YOUDAO) {
                    continue;
                }
                // Null when every item is closed or the group has none; that group then adds no
                // row.
                CustomAdItem item = AdManager.pickAdItem(ad, true);
                if (item != null) {
                    items.add(item);
                }
            }
        }
        onDataChanged();
    }

    @Override
    public void onDataChanged() {
        if (wrapper == null) {
            return;
        }
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            // Item i goes to 3 + 8i, that is 3, 11, 19; positions past the list's end stay hidden
            // by the wrapper.
            positions.add(FIRST_AD_POSITION + i * (AD_INTERVAL + 1));
        }
        wrapper.setAdPositions(positions);
    }

    @Override
    public void onDataInvalidated() {
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    @Override
    public void release() {
        items.clear();
        if (wrapper != null) {
            wrapper.clearAds();
        }
    }

    private void bindAd(FrameLayout container, int adIndex) {
        // A recycled frame may still hold an earlier ad's row; an index past the drawn items
        // leaves the frame empty.
        container.removeAllViews();
        if (adIndex >= items.size()) {
            return;
        }
        CustomAdItem item = items.get(adIndex);
        LinearLayout row = new LinearLayout(container.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUtil.dp2px(15f);
        row.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(container.getContext());
        title.setText(item.getTitle());
        row.addView(title);
        ImageView picture = new ImageView(container.getContext());
        picture.setAdjustViewBounds(true);
        row.addView(picture, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Glide.with(container).load(item.getPicLink()).into(picture);
        row.setOnClickListener(v -> {
            AnalyticsEvents.logAdClicked(activity, AdConstants.AdPositionEnum.ESSAY_LIST.position, item.getCompanyId());
            AdManager.handleAdClick(item, activity);
        });
        container.addView(row);
        // Logged on each bind, so a row scrolled back into view counts as shown again.
        AnalyticsEvents.logAdShown(activity, AdConstants.AdPositionEnum.ESSAY_LIST.position, item.getCompanyId());
    }
}
