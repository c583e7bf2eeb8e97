/*
 * Feeds a ranking board list in which each row shows a BoardItem's rank, element text and score,
 * plus an in-class tag and, on board types below 2, a circular avatar. Rows that belong to the
 * current user are highlighted. Rows are recycled through a view holder stored in the view's tag,
 * so getView resets every color and visibility it changes. Theme colors are resolved once in the
 * constructor and reused for every row. Callers replace the data with setItems and must notify the
 * adapter themselves afterwards.
 */
package cn.edu.garmero.wordsnet_d.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.json.social.BoardItem;
import cn.edu.garmero.wordsnet_d.util.ColorUtils;
import cn.edu.garmero.wordsnet_d.util.DensityUtil;
import cn.edu.garmero.wordsnet_d.util.ImageLoaders.ImageLoader;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import java.util.ArrayList;
import java.util.List;

public class BoardAdapter extends BaseAdapter {

    private final Context context;
    private final List<BoardItem> items = new ArrayList<>();

    /**
     * Chooses the row layout: values below 2 show the avatar, and 2 and above hide both the avatar
     * and, at first, the in-class tag.
     */
    private final int boardType;

    /**
     * These four colors are read from the theme once at construction, so getView does no theme
     * lookups per row.
     */
    private final int selfBackgroundColor;
    private final int selfTextColor;
    private final int textColor;
    private final int mutedTextColor;

    public BoardAdapter(Context context, int boardType) {
        this.context = context;
        this.boardType = boardType;

        ColorUtils colorUtils = ColorUtils.INSTANCE;
        selfBackgroundColor = colorUtils.resolveThemeColor(context, com.google.android.material.R.attr.colorSecondary, R.color.colorAccent);
        selfTextColor = colorUtils.resolveThemeColor(context, com.google.android.material.R.attr.colorOnPrimary, R.color.ColorWhite);
        textColor = colorUtils.resolveThemeColor(context, R.attr.colorOnSurface, R.color.ColorDarkThemeTextPrimary);
        mutedTextColor = colorUtils.resolveThemeColor(context, R.attr.colorTextMuted, R.color.ColorDarkThemeTextSecondary);
    }

    /**
     * Copies the given list into the adapter's own list, so later changes to the caller's list do
     * not appear. It does not notify observers, so the caller must call notifyDataSetChanged to
     * redraw.
     */
    public void setItems(List<BoardItem> items) {
        this.items.clear();
        this.items.addAll(items);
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
        // The position doubles as the id, so ids are not stable across setItems.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        BoardItem item = items.get(position);
        BoardViewHolder holder;
        // A null view means the list has nothing to recycle, so the row is inflated and its child
        // views are looked up once and cached in the holder.
        if (view == null) {
            holder = new BoardViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_board, null);

            holder.avatarView = view.findViewById(R.id.board_avatar);
            holder.rankView = view.findViewById(R.id.board_rank);
            holder.elementView = view.findViewById(R.id.board_element);
            holder.scoreView = view.findViewById(R.id.board_score);
            holder.inClassView = view.findViewById(R.id.in_class_tag);

            view.setTag(holder);
        } else {
            holder = (BoardViewHolder) view.getTag();
        }

        // Appending an empty string turns the value into text before setText.
        holder.rankView.setText(item.getRank() + "");
        holder.elementView.setText(item.getElement());
        holder.scoreView.setText(item.getScore() + "");
        if (boardType < 2) {
            holder.avatarView.setVisibility(View.VISIBLE);
            ImageLoader.load(context, item.getAvatar()).centerInside().placeholder(R.drawable.logo_default).error(R.drawable.logo_default).transform(new CircleCrop()).into(holder.avatarView);
        } else {
            holder.avatarView.setVisibility(View.GONE);
            holder.inClassView.setVisibility(View.GONE);
        }

        // Every text color and the background are set in both branches, because a recycled view
        // may still carry the other kind of row's styling.
        if (item.isSelf()) {
            holder.elementView.setTextColor(selfTextColor);
            holder.rankView.setTextColor(selfTextColor);
            holder.scoreView.setTextColor(selfTextColor);
            holder.inClassView.setTextColor(selfTextColor);

            view.setBackgroundColor(selfBackgroundColor);
        } else {
            holder.elementView.setTextColor(textColor);
            holder.rankView.setTextColor(textColor);
            holder.scoreView.setTextColor(textColor);
            holder.inClassView.setTextColor(mutedTextColor);

            // A fully transparent background clears a self-row highlight left on a recycled
            // view.
            view.setBackgroundColor(Color.TRANSPARENT);
            // Only non-self rows get this 10dp padding on all four sides.
            view.setPadding(DensityUtil.dp2px(10), DensityUtil.dp2px(10), DensityUtil.dp2px(10), DensityUtil.dp2px(10));
        }

        // Runs after the board-type branch and overrides it, so an in-class item shows its tag
        // even on a board type of 2 or more.
        if (item.isInClass()) {
            holder.inClassView.setVisibility(View.VISIBLE);
        } else {
            holder.inClassView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private class BoardViewHolder {
        public TextView rankView;
        public TextView elementView;
        public TextView scoreView;
        public TextView inClassView;
        public ImageView avatarView;
    }

}
