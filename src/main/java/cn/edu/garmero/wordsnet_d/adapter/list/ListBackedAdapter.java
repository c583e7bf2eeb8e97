/*
 * Base for list adapters that own their item list. insertItem and clear change the list and call
 * notifyDataSetChanged so the view refreshes. getItem returns null for any position outside the
 * list.
 */
package cn.edu.garmero.wordsnet_d.adapter.list;

import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class ListBackedAdapter<T> extends BaseAdapter {

    private final ArrayList<T> items = new ArrayList<>();

    public void insertItem(int index, T item) {
        items.add(index, item);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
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
