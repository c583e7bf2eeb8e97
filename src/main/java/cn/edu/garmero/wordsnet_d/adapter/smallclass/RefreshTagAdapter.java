/*
 * Displays tag names followed by one extra item that triggers a change-batch action through a
 * Dismissible handler. The extra item is appended to the caller's list itself, and the adapter
 * keeps that list by reference, so the caller's list grows by one entry. getView renders every
 * entry but the last as a plain tag and the last as the change-batch view.
 */
package cn.edu.garmero.wordsnet_d.adapter.smallclass;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.edu.garmero.wordsnet_d.bean.json.SmallClassTag;
import cn.edu.garmero.wordsnet_d.callback.Dismissible;
import cn.edu.garmero.wordsnet_d.ui.view.tag.BaseTagView;
import cn.edu.garmero.wordsnet_d.ui.view.tag.ChangeBatchView;

import java.util.List;

public class RefreshTagAdapter extends BaseAdapter {
    private final Context context;
    private final Dismissible refreshHandler;

    private List<SmallClassTag> tags;

    public RefreshTagAdapter(Context context, Dismissible clickHandler, List<SmallClassTag> tags) {
        this.context = context;
        this.refreshHandler = clickHandler;
        // 在末尾添加用于换一批的item
        appendRefreshTag(tags);
        // The adapter keeps the same list object it just appended to, not a copy.
        this.tags = tags;
    }

    private List<SmallClassTag> appendRefreshTag(List<SmallClassTag> tags) {
        // Sentinel entry with zeroed numeric fields; getView identifies it only by its last
        // position.
        tags.add(new SmallClassTag("换一批", 0, 0, 0L, 0, 0L, 0L, 0L));
        return tags;
    }

    public void setTags( List<SmallClassTag> tags) {
        // Empties the list currently held, then adopts the passed list with a sentinel appended.
        this.tags.clear();
        appendRefreshTag(tags);
        this.tags = tags;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret;
        // Example: 4 tags plus the sentinel give count 5; positions 0–3 are tags and position 4 is
        // the change-batch view.
        if (position != getCount() - 1)
            ret = new BaseTagView(context, tags.get(position).getTagName());
        else
            ret = new ChangeBatchView(context, refreshHandler);
        return ret;
    }

}
