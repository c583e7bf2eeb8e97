/*
 * Base for list adapters backed by an ArrayList of comparable items. Count, item and id come from
 * that list, ids equal positions, and out-of-range positions give null. Subclasses supply the
 * views.
 */
package cn.edu.garmero.wordsnet_d.adapter.list;

import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class ComparableListAdapter<T extends Comparable<T>> extends BaseAdapter {
    private final ArrayList<T> items;

    public ComparableListAdapter() {
        items = new ArrayList<>();
    }

    public ComparableListAdapter(ArrayList<T> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int i) {
        return i >= 0 && i < items.size() ? items.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}
