/*
 * Lists payment methods as icon-and-label rows, giving the row at selectedIndex a checked box and
 * every other row an empty one. The first row is selected by default, and setSelectedIndex moves
 * the selection and notifies the list so it redraws. Each getView call inflates a fresh row.
 */
package cn.edu.garmero.wordsnet_d.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.PayMethod;

import java.util.List;

public class IconTextAdapter extends BaseAdapter {

    private final Context context;
    private final List<PayMethod> items;

    private int selectedIndex = 0;

    public IconTextAdapter(Context context, List<PayMethod> items) {
        this.context = context;
        // Keeps the caller's list by reference, so changes to it appear after the next notify.
        this.items = items;
    }

    public void setSelectedIndex(int i) {
        this.selectedIndex = i;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the PayMethod, so callers must look up the item
        // by index.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View root = LayoutInflater.from(context).inflate(R.layout.item_shop_pay_method, null);
        AppCompatImageView icon = root.findViewById(R.id.icon);
        ImageView selectIcon = root.findViewById(R.id.select_icon);
        TextView text = root.findViewById(R.id.text);
        icon.setImageResource(items.get(i).iconRes);
        text.setText(items.get(i).label);
        if (selectedIndex == i) {
            selectIcon.setImageResource(R.drawable.ic_checkbox_checked);
        } else {
            selectIcon.setImageResource(R.drawable.ic_checkbox);
        }
        return root;
    }
}
