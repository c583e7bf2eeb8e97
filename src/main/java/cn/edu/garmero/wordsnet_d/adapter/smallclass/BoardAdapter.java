/*
 * Supplies the rows of a ranking board to a list view. Each row shows a rank, an element text and
 * an avatar, and the row whose item reports isSelf() gets theme-colored text and a highlight
 * background. The three colors are resolved once in the constructor and reused for every row.
 * setItems replaces the whole list and asks the view to redraw. getView recycles row views through
 * a holder kept in the view's tag, so each branch must reset every color, background and padding
 * that the other branch changes.
 */
package cn.edu.garmero.wordsnet_d.adapter.smallclass;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.json.social.BoardItem;
import cn.edu.garmero.wordsnet_d.ui.view.ImageView.RoundImageView;
import cn.edu.garmero.wordsnet_d.util.ColorUtils;
import cn.edu.garmero.wordsnet_d.util.DensityUtil;
import cn.edu.garmero.wordsnet_d.util.glide.ImageLoader;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class BoardAdapter extends BaseAdapter {

    /**
     * The adapter owns this list: setItems copies into it rather than keeping the caller's list,
     * so later changes to the caller's list stay hidden until setItems is called again.
     */
    private final List<BoardItem> items;
    private final Context context;
    private final int primaryColor;
    private final int selfBackgroundColor;
    private final int defaultTextColor;

    public BoardAdapter(Context context) {
        items = new ArrayList<>();
        this.context = context;
        // Resolved once here so that getView doesn't look up theme attributes for each row.
        this.primaryColor = ColorUtils.INSTANCE.resolveThemeColor(context, R.attr.colorPrimary, R.color.colorPrimary);
        this.selfBackgroundColor = ColorUtils.INSTANCE.resolveThemeColor(context,
                R.attr.zm_board_self_background, R.color.zm_board_self_background_default);
        this.defaultTextColor = ColorUtils.INSTANCE.resolveThemeColor(context,
                R.attr.zm_text_primary, R.color.zm_text_primary_default);
    }

    public void setItems(List<BoardItem> items) {
        this.items.clear();
        // A null argument throws NullPointerException here, after the old items were already
        // cleared.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across setItems calls.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        BoardItem item = items.get(i);
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_board_general, null);
            holder.avatarView = view.findViewById(R.id.item_end_avatar);
            holder.rankText = view.findViewById(R.id.item_rank);
            holder.elementText = view.findViewById(R.id.item_element);
            // The padding of the freshly inflated layout is saved in left, top, right, bottom
            // order so that a self row can restore it after this view served a non-self row, which
            // overwrites it.
            holder.padding = new int[]{view.getPaddingLeft(), view.getPaddingTop(),
                    view.getPaddingRight(), view.getPaddingBottom()};
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        // Appending "" turns the rank into a String, so setText never takes it for a string
        // resource id.
        holder.rankText.setText(item.getRank()+"");
        holder.elementText.setText(item.getElement());
        holder.avatarView.setVisibility(View.VISIBLE);
        ImageLoader.load(context, item.getAvatar())
                .apply(new RequestOptions().placeholder(R.drawable.em_default_avatar).error(R.drawable.em_default_avatar))
                .into(holder.avatarView);
            // Both branches set text colors, background and padding, because a recycled view still
            // carries whatever the previous item set.
            if(item.isSelf()){
                holder.elementText.setTextColor(primaryColor);
                holder.rankText.setTextColor(primaryColor);
                view.setBackgroundColor(selfBackgroundColor);
                view.setPadding(holder.padding[0], holder.padding[1], holder.padding[2], holder.padding[3]);
            }else {
                // A fully transparent background clears the highlight left by a recycled
                // self row.
                view.setBackgroundColor(Color.TRANSPARENT);
                holder.elementText.setTextColor(defaultTextColor);
                holder.rankText.setTextColor(defaultTextColor);
                // Non-self rows get no horizontal padding and 10dp at top and bottom, converted to
                // pixels.
                view.setPadding(0, DensityUtil.dpToPx(10.0F), 0, DensityUtil.dpToPx(10.0F));
            }
        return view;
    }

    private class ViewHolder{
        public RoundImageView avatarView;
        public TextView elementText;
        public TextView rankText;
        public int[] padding;

    }

}
