/*
 * Backs a view of class tags that can switch into an edit mode. The adapter keeps its own copy of
 * the tags. Entering edit mode appends a placeholder tag at the end, which getView renders as a
 * "+" button wired to the Refreshable listener, and leaving edit mode removes that last entry.
 * Regular tags are rendered as ClassTagView with the current mode passed along.
 */
package cn.edu.garmero.wordsnet_d.adapter.smallclass;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.edu.garmero.wordsnet_d.bean.json.MySmallClassInfo;
import cn.edu.garmero.wordsnet_d.callback.ItemSelectListener;
import cn.edu.garmero.wordsnet_d.callback.Refreshable;
import cn.edu.garmero.wordsnet_d.ui.view.tag.CallbackTagView;
import cn.edu.garmero.wordsnet_d.ui.view.tag.ClassTagView;

import java.util.ArrayList;
import java.util.List;

public class EditableTagAdapter extends BaseAdapter
{
	/**
	 * Copied on construction and in setTags; in edit mode its last element is the placeholder, so
	 * it holds one more entry than the real tag count.
	 */
	private final List<MySmallClassInfo.ClassTag> tags;
	private boolean editMode = false;
	private final Context context;
	private final ItemSelectListener eventHandler;
	private final Refreshable listener;

	/**
	 * 标签适配器
	 *
	 * @param context      context
	 * @param tags         标签list
	 * @param eventHandler 标签事件监听
	 * @param listener     点击+按钮监听
	 */
	public EditableTagAdapter(Context context, List<MySmallClassInfo.ClassTag> tags
			, ItemSelectListener eventHandler, Refreshable listener)
	{
		this.tags = new ArrayList<>();
		this.tags.addAll(tags);
		this.context = context;
		this.eventHandler = eventHandler;
		this.listener = listener;
	}


	private void addPlusTag()
	{
		// ClassTag is an inner class, so a new MySmallClassInfo is created to serve as its outer
		// instance.
		MySmallClassInfo.ClassTag plusTag = new MySmallClassInfo().new ClassTag();
		plusTag.tagName = " + ";
		tags.add(plusTag);
	}

	/**
	 * 切换编辑模式
	 */
	public void toggleEditMode()
	{
		// editMode：切换编辑模式
		if (editMode = !editMode)
		{
			// The condition assigns the flipped mode and tests the new value: true appends the
			// placeholder, false drops the last entry.
			addPlusTag();
		} else
		{
			// Relies on the last element being the placeholder; setTags keeps this true by
			// re-adding it while in edit mode.
			tags.remove(tags.size() - 1);
		}
		notifyDataSetChanged();
	}

	@SuppressWarnings("StringConcatenationInLoop")
	public void setTags(List<MySmallClassInfo.ClassTag> tags)
	{
		// Clears the internal copy, not the caller's list.
		this.tags.clear();
		this.tags.addAll(tags);

		// The placeholder is appended only in edit mode.
		if (editMode)
			addPlusTag();

		String s = "";
		for (int i = 0; i < this.tags.size(); i++)
			s += this.tags.get(i).tagName + ",";

		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return tags.size();
	}

	@Override
	public Object getItem(int position)
	{
		return tags.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View ret;
		// Example: in edit mode with 3 real tags the count is 4 and position 3 becomes the "+"
		// view; outside edit mode every position is a real tag.
		if (!editMode || position != getCount() - 1)
		{
			// A new view is built on each call; convertView is not reused.
			ret = new ClassTagView(context, tags.get(position), eventHandler, editMode);
		} else
		{
			ret = new CallbackTagView(context, "+", listener);
		}
		return ret;
	}
}
