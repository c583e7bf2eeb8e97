/*
 * Turns a list of SettingItem into ListView rows. An anonymous ListBackedAdapter reuses row views
 * through a ViewHolder and reads the matching item from the items list for each position. Summary
 * and subtitle are shown only when non-empty, the divider depends on the checked flag and on being
 * last, and the row becomes a radio row, a switch row or a plain row. The adapter is filled with
 * one entry per item so its positions line up with items, and a ListView item-click listener also
 * forwards to the item's listener.
 */
package cn.edu.garmero.wordsnet_d.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.list.ListBackedAdapter;

import java.util.List;

/**
 * 设置列表的绑定逻辑。
 */
public final class SettingListBinder {

    /**
     * 把一组 SettingItem 绑定到 ListView。
     */
    public static void bindSettingList(Activity activity, ListView listView, List<SettingItem> items) {
        ListBackedAdapter<String> adapter = new ListBackedAdapter<String>() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // A null convertView means a fresh row: its child views are looked up once and
                // kept in the tag, so recycled rows skip findViewById.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = activity.getLayoutInflater().inflate(R.layout.adapter_settings_item, null);
                    holder.titleView = (TextView) convertView.findViewById(R.id.settings_item_title);
                    holder.summaryView = (TextView) convertView.findViewById(R.id.settings_item_summary);
                    holder.iconView = (ImageView) convertView.findViewById(R.id.settings_item_icon);
                    holder.arrowView = (ImageView) convertView.findViewById(R.id.settings_item_next_step_image_view);
                    holder.switchView = (SwitchCompat) convertView.findViewById(R.id.settings_item_switch);
                    holder.radioView = (RadioButton) convertView.findViewById(R.id.settings_item_radio);
                    holder.divider = convertView.findViewById(R.id.settings_item_divider);
                    holder.lastDivider = convertView.findViewById(R.id.settings_item_last_divider);
                    holder.subtitleView = (TextView) convertView.findViewById(R.id.settings_item_subtitle);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                SettingItem item = items.get(position);

                holder.titleView.setText(item.getTitle());
                if (!TextUtils.isEmpty(item.getSummary())) {
                    holder.summaryView.setVisibility(View.VISIBLE);
                    holder.summaryView.setText(item.getSummary());
                } else {
                    holder.summaryView.setVisibility(View.GONE);
                    // The text is cleared as well, so a recycled row never keeps an earlier item's
                    // summary.
                    holder.summaryView.setText("");
                }
                if (!TextUtils.isEmpty(item.getSubtitle())) {
                    holder.subtitleView.setVisibility(View.VISIBLE);
                    holder.subtitleView.setText(item.getSubtitle());
                } else {
                    holder.subtitleView.setVisibility(View.GONE);
                }

                // Only an unchecked row that is not last gets the normal divider. With 3 unchecked
                // items, rows 0 and 1 get divider and row 2 gets lastDivider; a checked row 0
                // would also get lastDivider.
                if (!item.isChecked() && position != items.size() - 1) {
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.lastDivider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.GONE);
                    holder.lastDivider.setVisibility(View.VISIBLE);
                }

                // radioState is tested first, so an item with both states non-zero shows only the
                // radio. A value of 1 means checked, and any other non-zero value means unchecked.
                if (item.getRadioState() != 0) {
                    // The old listener is removed before setChecked, so binding a recycled row
                    // does not fire the previous item's callback.
                    holder.radioView.setOnCheckedChangeListener(null);
                    holder.arrowView.setVisibility(View.GONE);
                    holder.iconView.setVisibility(View.GONE);
                    holder.radioView.setVisibility(View.VISIBLE);
                    holder.switchView.setVisibility(View.GONE);
                    holder.radioView.setChecked(item.getRadioState() == 1);

                    final View row = convertView;
                    // The item's listener receives the row view, not the button, whatever the new
                    // checked value is.
                    holder.radioView.setOnCheckedChangeListener((view, checked) -> {
                        if (item.getClickListener() != null) {
                            item.getClickListener().onClick(row);
                        }
                    });
                    final ViewHolder curHolder = holder;
                    // Tapping anywhere on the row flips the button, which fires the listener
                    // above. The item's stored state is not changed, so a later rebind resets the
                    // button from it.
                    convertView.setOnClickListener((view) -> curHolder.radioView.setChecked(!curHolder.radioView.isChecked()));
                } else if (item.getSwitchState() != 0) {
                    holder.switchView.setOnCheckedChangeListener(null);
                    holder.arrowView.setVisibility(View.GONE);
                    holder.iconView.setVisibility(View.GONE);
                    holder.radioView.setVisibility(View.GONE);
                    holder.switchView.setVisibility(View.VISIBLE);
                    holder.switchView.setChecked(item.getSwitchState() == 1);

                    final View row = convertView;
                    holder.switchView.setOnCheckedChangeListener((view, checked) -> {
                        if (item.getClickListener() != null) {
                            item.getClickListener().onClick(row);
                        }
                    });

                    final ViewHolder curHolder = holder;
                    convertView.setOnClickListener((view) -> curHolder.switchView.setChecked(!curHolder.switchView.isChecked()));
                } else {
                    // Plain rows also hide the arrow and icon; every branch hides the icon, so
                    // iconRes is never displayed by this binder.
                    holder.arrowView.setVisibility(View.GONE);
                    holder.iconView.setVisibility(View.GONE);
                    holder.radioView.setVisibility(View.GONE);
                    holder.switchView.setVisibility(View.GONE);
                    // For a disabled item this sets null, leaving the row without a click handler
                    // of its own.
                    convertView.setOnClickListener(item.getClickListener());
                }

                ClickUtils.applyTouchFeedback(convertView);
                return convertView;
            }

            class ViewHolder {
                TextView titleView;
                TextView summaryView;
                ImageView iconView;
                ImageView arrowView;
                SwitchCompat switchView;
                RadioButton radioView;
                TextView subtitleView;
                View divider;
                View lastDivider;
            }
        };

        // The adapter is cleared first, then one (iconRes, title) entry per item is added in list
        // order.
        adapter.clear();
        for (SettingItem item : items) {
            adapter.insertItem(item.getIconRes(), item.getTitle());
        }
        listView.setAdapter(adapter);

        // The item is looked up again by position at click time, so clicking a disabled item does
        // nothing.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            View.OnClickListener clickListener = items.get(position).getClickListener();
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        });
    }
}
