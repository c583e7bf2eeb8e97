package cn.edu.garmero.wordsnet_d.util.adapter;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts ads into a list: wraps the list's adapter and maps positions between the wrapped list
 * (data rows plus ad rows) and the data. Subclasses decide where ads go and how they load.
 */
public abstract class AdHelper {

    protected RecyclerView.Adapter originAdapter;
    protected Activity activity;

    public AdHelper(RecyclerView.Adapter<?> originAdapter, Activity activity) {
        this.originAdapter = originAdapter;
        this.activity = activity;
    }

    /** The data adapter being wrapped. */
    public abstract RecyclerView.Adapter getOriginAdapter();

    /** Wrapped position of a data index. */
    public abstract int toOriginalPosition(int position);

    /** Data index of a wrapped position, or -1 for an ad row. */
    public abstract int toWrappedPosition(int position);

    public int toDataPosition(int position) {
        return toWrappedPosition(position);
    }

    /** The adapter to show: the data adapter with the ad rows put in. */
    public RecyclerView.Adapter getWrappedAdapter() {
        return getOriginAdapter();
    }

    public RecyclerView.Adapter getOriginalAdapter() {
        return getWrappedAdapter();
    }

    /** Prepares the helper; called before {@link #start()}. */
    public void init() {
    }

    /** Starts loading the ads. */
    public void start() {
    }

    /** Reloads the ads, for a reloaded list. */
    public abstract void refresh();

    public abstract void onDataChanged();

    public abstract void onDataInvalidated();

    /** Frees the loaded ads. */
    public abstract void release();
}
