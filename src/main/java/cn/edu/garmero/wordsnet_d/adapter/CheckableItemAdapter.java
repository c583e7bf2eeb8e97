/*
 * Lists arbitrary objects as text rows and shows a check mark on the single row whose position
 * equals checkedIndex. It starts at -1, so no row is checked. setCheckedIndex invalidates the data
 * set so the list rebuilds its rows, and getView inflates a fresh row each time rather than
 * reusing the recycled view.
 */
package cn.edu.garmero.wordsnet_d.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;

public class CheckableItemAdapter extends BaseAdapter {

    private final Context context;
    private final Object[] items;

    private int checkedIndex = -1;

    public CheckableItemAdapter(Context context, Object[] items) {
        this.context = context;
        this.items = items;
    }

    public void setCheckedIndex(int checkedIndex) {
        this.checkedIndex = checkedIndex;
        // Invalidating rather than just notifying a change makes the list drop its current rows
        // and call getView again, so the mark moves.
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int i) {
        return items[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        View root = LayoutInflater.from(context).inflate(R.layout.item_num_select, null);
        TextView text = root.findViewById(R.id.text);
        ImageView check = root.findViewById(R.id.iv_check);
        // Concatenating with an empty string shows each object's toString, or "null" for a null
        // entry.
        text.setText(items[pos] + "");
        if (pos == checkedIndex) {
            check.setVisibility(View.VISIBLE);
        } else {
            check.setVisibility(View.GONE);
        }
        return root;
    }

}
