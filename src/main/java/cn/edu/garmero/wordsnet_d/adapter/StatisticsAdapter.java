/*
 * Shows statistics items, each building its own row through createView. Every position gets its
 * own view type, so the ListView hands a recycled view back only to the position that built it.
 * Each item's view is therefore created once and then returned unchanged.
 */
package cn.edu.garmero.wordsnet_d.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.edu.garmero.wordsnet_d.bean.statistics.StatisticsItem;

import java.util.List;

/**
 * The statistics page's blocks in order; each row is its item's view, built once.
 */
public class StatisticsAdapter extends BaseAdapter {
    private final Context context;
    private final List<StatisticsItem> items;

    public StatisticsAdapter(Context context, List<StatisticsItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The ListView does not accept a type count below one, hence the floor for an empty list.
        return Math.max(1, items.size());
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView can only be this position's own earlier view, because each
        // position has its own type.
        return convertView != null ? convertView : items.get(position).createView(context);
    }
}
