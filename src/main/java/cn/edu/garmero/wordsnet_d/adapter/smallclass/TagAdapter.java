/*
 * Shows selectable class tags, optionally followed by a "+" entry that calls the Refreshable
 * listener. The adapter builds its own list from the given tags and appends the "+" sentinel
 * unless hideAddButton is set. updateTags rebuilds that list and can swap the listener. getView
 * renders the last position as the add button only when the button is not hidden, and every other
 * entry as a SelectableTagView.
 */
package cn.edu.garmero.wordsnet_d.adapter.smallclass;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.edu.garmero.wordsnet_d.bean.json.SmallClassTag;
import cn.edu.garmero.wordsnet_d.callback.ItemSelectListener;
import cn.edu.garmero.wordsnet_d.callback.Refreshable;
import cn.edu.garmero.wordsnet_d.ui.view.tag.CallbackTagView;
import cn.edu.garmero.wordsnet_d.ui.view.tag.SelectableTagView;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter extends BaseAdapter {
    private final Context context;
    private final ItemSelectListener tagEventHandler;
    /**
     * Fixed at construction; it decides both whether the sentinel exists and how getView treats
     * the last position, so the two stay in step.
     */
    private final boolean hideAddButton;

    private List<SmallClassTag> tags;
    /**
     * Not final because updateTags can replace it.
     */
    private Refreshable listener;

    public TagAdapter(Context context, List<SmallClassTag> tags, ItemSelectListener tagEventHandler, boolean hideAddButton, Refreshable refreshListener) {

        this.context = context;
        this.listener = refreshListener;
        this.tagEventHandler = tagEventHandler;
        this.hideAddButton = hideAddButton;
        this.tags = buildTagList(tags);
    }

    /**
     * Copies the input, so later changes to the caller's list do not affect the adapter.
     */
    private List<SmallClassTag> buildTagList(List<SmallClassTag> tags) {
        List<SmallClassTag> ret = new ArrayList<>();
        ret.addAll(tags);
        // 在末尾添加用于增加标签的item
        if (!hideAddButton)
            ret.add(new SmallClassTag("+", 0, 0, 0L, 0, 0L, 0L, 0L));
        return ret;
    }

    public void updateTags(List<SmallClassTag> tags, Refreshable refreshListener) {
        this.listener = refreshListener;
        // Clears the old internal copy before replacing it; the caller's list is untouched.
        this.tags.clear();
        this.tags = buildTagList(tags);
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
        // Example: 3 tags with the button shown give count 4 and position 3 is "+"; with
        // hideAddButton all 3 are tags, and the flag is also passed to each SelectableTagView.
        if (hideAddButton || position != getCount() - 1) {
            ret = new SelectableTagView(context
                    , tags.get(position).getTagName()
                    , tagEventHandler
                    , hideAddButton);
        } else {
            ret = new CallbackTagView(context, "+", listener);
        }
        return ret;
    }

}
