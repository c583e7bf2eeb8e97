/*
 * Groups items of type T2 under the key each returns from getGroupBy and serves them to an
 * expandable list. Groups follow the TreeMap's key order, natural or from the given comparator. A
 * group position selects the n-th value in that order, and a child position indexes that group's
 * list. addItem, removeItem and setList change the map and then notify the adapter.
 * getRealPosition turns a group and child position into an index matching getValueList's order.
 */
package com.common.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.syteria.test.metadata.ChildItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 按照分组的方式显示每一个信息的Adapter， 该类能保存的对象为T2，但是要实现ChildItem这个接口，获取这个数据的分组键值T
 * 并且本类的构造函数能够传入对分组键值的排序器
 */
public abstract class BaseGroupAdapter<T extends Comparable<T>, T2 extends ChildItem<T>> extends
		BaseExpandableListAdapter {
	/**
	 * Maps each group key to its items. removeItem drops a key whose list becomes empty.
	 */
	SortedMap<T, List<T2>> mDateMap;
	Context mContext;

	public BaseGroupAdapter(Context context) {
		this(context, null, null);
	}

	public BaseGroupAdapter(Context context, List<T2> list) {
		this(context, null, list);
	}

	public BaseGroupAdapter(Context context, Comparator<T> comparator) {
		this(context, comparator, null);
	}

	/**
	 * With no comparator, keys are ordered by their own compareTo.
	 */
	public BaseGroupAdapter(Context context, Comparator<T> comparator, List<T2> list) {
		mContext = context;
		if (comparator != null) {
			mDateMap = new TreeMap<T, List<T2>>(comparator);
		} else {
			mDateMap = new TreeMap<T, List<T2>>();
		}
		if (list != null) {
			initGroupInfo(list);
		}
	}

	/**
	 * Builds a new list each call, with groups concatenated in key order.
	 */
	public ArrayList<T2> getValueList() {
		ArrayList<T2> list = new ArrayList<T2>();
		Iterator<List<T2>> it = mDateMap.values().iterator();
		while (it.hasNext()) {
			list.addAll(it.next());
		}
		return list;
	}

	public void addItem(T2 childItem) {
		if (childItem == null) {
			return;
		}
		T groupBy = childItem.getGroupBy();
		if (mDateMap.containsKey(groupBy) && mDateMap.get(groupBy) != null) {
			// Inserted at the front, so a newly added item shows first in its group, whereas
			// initGroupInfo appends in list order.
			mDateMap.get(groupBy).add(0, childItem);
		} else {
			List<T2> sortedList = new ArrayList<T2>();
			sortedList.add(childItem);
			mDateMap.put(groupBy, sortedList);
		}
		notifyDataSetChanged();
	}

	public void removeItem(T2 childItem) {
		if (childItem == null) {
			return;
		}
		boolean success = false;
		T groupBy = childItem.getGroupBy();
		if (mDateMap.containsKey(groupBy) && mDateMap.get(groupBy) != null) {
			List<T2> sortedlist = mDateMap.get(groupBy);
			// Relies on equals and removes only the first matching item.
			success = sortedlist.remove(childItem);
			// Keeps empty groups out of getGroupCount and getGroup.
			if (sortedlist.size() == 0) {
				mDateMap.remove(groupBy);
			}
		}
		if (success) {
			notifyDataSetChanged();
		} else {
			// Reached when the key or the item is absent; the adapter is not notified.
			Log.d("DateGroupAdapter.removeUnit", "unit Not Fount");
		}
	}

	private void initGroupInfo(List<T2> itemList) {
		for (int i = 0; i < itemList.size(); i++) {
			T2 u = itemList.get(i);
			T groupItem = u.getGroupBy();
			if (mDateMap.containsKey(groupItem) && mDateMap.get(groupItem) != null) {
				List<T2> sortedList = mDateMap.get(groupItem);
				sortedList.add(u);
				mDateMap.put(groupItem, sortedList);
			} else {
				List<T2> sortedList = new ArrayList<T2>();
				sortedList.add(u);
				mDateMap.put(groupItem, sortedList);
			}
		}
	}

	public void setList(List<T2> list) {
		mDateMap.clear();
		initGroupInfo(list);
		notifyDataSetChanged();
	}

	@Override
	public T2 getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Combines the two positions into one id through the BaseExpandableListAdapter helper.
		return getCombinedChildId(groupPosition, childPosition);
	}

	@Override
	public abstract View getChildView(int groupPosition, int childPosition, boolean paramBoolean, View paramView,
			ViewGroup paramViewGroup);

	@Override
	public int getChildrenCount(int groupPosition) {
		List<T2> list = getGroup(groupPosition);
		return list.size();
	}

	@Override
	public List<T2> getGroup(int groupPosition) {
		// values() iterates in ascending key order, so the array index equals the group position.
		// The array is rebuilt on every call.
		return (List<T2>) mDateMap.values().toArray()[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return mDateMap.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return getCombinedGroupId(groupPosition);
	}

	/**
	 * Sums the sizes of the groups before groupPosition. For example, with group sizes 3 and 2,
	 * group 1 child 1 gives 3 + 1 = 4.
	 */
	public int getRealPosition(int groupPosition, int childPosition) {
		int position = 0;
		Iterator<List<T2>> it = mDateMap.values().iterator();
		for (int i = 0; i < groupPosition; i++) {
			position += it.next().size();
		}
		return position + childPosition;
	}

	@Override
	public abstract View getGroupView(int paramInt, boolean paramBoolean, View paramView, ViewGroup paramViewGroup);

	@Override
	public abstract boolean hasStableIds();

	@Override
	public abstract boolean isChildSelectable(int paramInt1, int paramInt2);

}
