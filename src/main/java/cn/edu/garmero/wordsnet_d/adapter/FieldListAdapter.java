/*
 * Lists the field names given at construction as text rows and marks one index as selected.
 */
package cn.edu.garmero.wordsnet_d.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;

/**
 * The arena's fields in the change-field panel, one row each; the player's current field is the
 * selected row.
 */
public class FieldListAdapter extends BaseAdapter {
    private final Context context;
    private final String[] names;
    /**
     * Fixed when the adapter is built. An index of -1, or any index outside the names, leaves
     * every row unselected.
     */
    private final int selected;

    public FieldListAdapter(Context context, String[] names, int selected) {
        this.context = context;
        this.names = names;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        // Names have no ids of their own, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast needs item_game_field's root view to be a TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_game_field, parent, false));
        view.setText(names[position]);
        // The selected state lets a selector background or text color in the row layout highlight
        // the current field. Recycled rows are reset here, so an old highlight never stays on a
        // reused row.
        view.setSelected(position == selected);
        return view;
    }
}
