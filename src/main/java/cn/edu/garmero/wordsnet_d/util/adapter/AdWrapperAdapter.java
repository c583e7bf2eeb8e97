/*
 * Shows a data adapter's rows with ad rows put in at wrapped positions kept in a sorted set, and
 * maps each wrapped position to a data index or an ad index. Ad rows get an empty frame that the
 * AdBinder fills; every other row is created and bound by the data adapter with its data index.
 * Any change the data adapter reports becomes a full refresh, because each row's wrapped position
 * depends on how many ads lie before it.
 */
package cn.edu.garmero.wordsnet_d.util.adapter;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.TreeSet;

/**
 * Adapter that shows the data adapter's rows with ad rows put in at given wrapped positions. Ad
 * rows are empty frames that the owner fills through {@link AdBinder}; data rows are created and
 * bound by the data adapter.
 */
class AdWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Ad rows get this view type and a frame of their own, so the data adapter must not use it for
     * its rows.
     */
    static final int TYPE_AD = -0xAD;

    interface AdBinder {
        void bindAd(FrameLayout container, int adIndex);
    }

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> origin;
    /**
     * Sorted and without duplicates, so headSet(p).size() counts the ads before wrapped position
     * p.
     */
    private final TreeSet<Integer> adPositions = new TreeSet<>();
    private final AdBinder binder;

    @SuppressWarnings("unchecked")
    AdWrapperAdapter(RecyclerView.Adapter<?> origin, AdBinder binder) {
        this.origin = (RecyclerView.Adapter<RecyclerView.ViewHolder>) origin;
        this.binder = binder;
        // The ranges it reports are data indices, not wrapped positions, so each is passed on as a
        // full change.
        this.origin.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    /** Sets the wrapped positions of the ad rows. */
    void setAdPositions(Iterable<Integer> positions) {
        adPositions.clear();
        for (Integer p : positions) {
            adPositions.add(p);
        }
        notifyDataSetChanged();
    }

    void clearAds() {
        adPositions.clear();
        notifyDataSetChanged();
    }

    /** Ad rows actually shown: those that fall within the list. */
    private int visibleAdCount() {
        int count = 0;
        int total = origin.getItemCount();
        for (int p : adPositions) {
            // An ad counts only if it falls at most just after the rows so far: 5 data rows with
            // ads at 3 and 11 show the ad at 3 (3 ≤ 5) but not 11 (11 > 6), 6 rows in all; an
            // empty list shows none.
            if (p <= total + count) {
                count++;
            }
        }
        return count;
    }

    boolean isAd(int position) {
        return adPositions.contains(position) && position < getItemCount();
    }

    int toDataIndex(int position) {
        if (isAd(position)) {
            return -1;
        }
        // With ads at 3 and 11, position 12 has two ads before it and gives data index 10.
        return position - adPositions.headSet(position).size();
    }

    int toPosition(int dataIndex) {
        int position = dataIndex;
        // Ads come in ascending order, and each at or before the running position pushes it on by
        // one: data index 10 goes to 11, then to 12.
        for (int p : adPositions) {
            if (p <= position) {
                position++;
            }
        }
        return position;
    }

    @Override
    public int getItemCount() {
        return origin.getItemCount() + visibleAdCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isAd(position)) {
            return TYPE_AD;
        }
        return origin.getItemViewType(toDataIndex(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(frame) {
            };
        }
        return origin.onCreateViewHolder(parent, viewType);
    }

    /** The data adapter learns its list from this call, as it would if it were set on the list itself. */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        origin.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        origin.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (isAd(position)) {
            // The ad index is the number of ads before it: the ad at 3 gets 0, the one at 11 gets
            // 1.
            binder.bindAd((FrameLayout) holder.itemView, adPositions.headSet(position).size());
        } else {
            origin.onBindViewHolder(holder, toDataIndex(position));
        }
    }
}
