/*
 * Shows a list of strings as one grouped block, giving the first row, the last row and the inner
 * rows separate background drawables, with an optional icon on each row. Rows are recycled through
 * an ItemHolder stored as the view's tag, so child views are only looked up when a new row is
 * inflated.
 */
package cn.edu.garmero.wordsnet_d.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;

import java.util.List;

public class SelectableListAdapter extends BaseAdapter {

    Context context;
    List<String> items;
    boolean showIcon;

    /**
     * Caches a row's child views so that recycled rows skip findViewById.
     */
    class ItemHolder {
        RelativeLayout background;
        TextView label;
        ImageView icon;
    }

    public SelectableListAdapter(Context context, List<String> items, boolean showIcon) {
        super();
        this.context = context;
        this.items = items;
        this.showIcon = showIcon;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_selectable_simplelist, parent, false);
            holder.background = convertView.findViewById(R.id.layout_background);
            holder.label = convertView.findViewById(R.id.text_label);
            holder.icon = convertView.findViewById(R.id.item_selectable_icon);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // Position 0 is tested first, so a single-item list gets the top background, and three
        // items get top, middle and bottom.
        if (position == 0) holder.background.setBackgroundResource(R.drawable.background_top);
        else if (position == items.size() - 1)
            holder.background.setBackgroundResource(R.drawable.background_bottom);
        else holder.background.setBackgroundResource(R.drawable.background_middle);
        holder.label.setText(items.get(position));

        // The icon is only ever made visible here; when showIcon is false, its visibility stays as
        // the layout sets it.
        if (showIcon)
            holder.icon.setVisibility(View.VISIBLE);

        return convertView;
    }
}
