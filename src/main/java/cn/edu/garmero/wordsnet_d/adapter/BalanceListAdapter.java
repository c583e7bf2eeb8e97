/*
 * Shows a list of balance records, each as a row of amount, name and formatted time, backed by a
 * list the caller owns. getView inflates a row once, keeps its three text views in a holder stored
 * as the view's tag, and on reuse takes the holder back from the tag before binding the record at
 * that position.
 */
package cn.edu.garmero.wordsnet_d.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.json.BalanceBean;
import cn.edu.garmero.wordsnet_d.util.DateUtil;

import java.util.List;

public class BalanceListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The list is kept by reference, so rows added to it by the owner appear after
     * notifyDataSetChanged.
     */
    private final List<BalanceBean> balances;

    public BalanceListAdapter(List<BalanceBean> balances, Context context) {
        this.context = context;
        this.balances = balances;
    }

    @Override
    public int getCount() {
        return balances.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the record; getView reads the record straight from the
        // list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BalanceItemHolder holder;
        if (convertView == null) {
            holder = new BalanceItemHolder();
            // Passing parent with attachToRoot false gives the row layout params from the parent
            // without adding it twice.
            convertView = LayoutInflater.from(context).inflate(R.layout.balance_item, parent, false);
            RelativeLayout top = convertView.findViewById(R.id.relativelayout_balance_item);
            holder.timeView = convertView.findViewById(R.id.balance_item_time_textview);
            holder.priceView = convertView.findViewById(R.id.balance_item_amount_textview);
            holder.nameView = convertView.findViewById(R.id.balance_item_name_textview);
            //将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder set when it was first inflated, so no view
            // lookups are repeated.
            holder = (BalanceItemHolder) convertView.getTag();
        }
        BalanceBean bean = balances.get(position);
        holder.priceView.setText(bean.getPrice());
        holder.nameView.setText(bean.getName());
        // The record's time goes through DateUtil.formatDateTime before display.
        holder.timeView.setText(DateUtil.formatDateTime(bean.getTime()));
        return convertView;
    }

    static class BalanceItemHolder {
        TextView priceView; // 价格
        TextView nameView; // 列表名
        TextView timeView; // 时间
    }
}
