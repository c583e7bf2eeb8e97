/*
 * Backs a list adapter with an ArrayList of Comparable items, using the position as the item id.
 * addAll, sort and remove put items back in natural order, while add and replace leave the order
 * unchanged until sort runs. Each mutator notifies the adapter.
 */
package com.common.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public abstract class SortedListAdapter<T extends Comparable<T>> extends BaseAdapter {
	private ArrayList<T> mList;

	public SortedListAdapter() {
		mList = new ArrayList<T>();
	}

	public SortedListAdapter(ArrayList<T> list) {
		// Keeps the caller's list itself rather than a copy.
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		// Positions outside the list give null.
		if (!(position < 0 || position >= mList.size())) {
			return mList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addAll(Collection<T> c) {
		mList.addAll(c);
		Collections.sort(mList);
		notifyDataSetChanged();
	}

	public void add(T item) {
		mList.add(item);
		notifyDataSetChanged();
	}

	public void sort() {
		Collections.sort(mList);
		notifyDataSetChanged();
	}

	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}

	public boolean remove(T item) {
		boolean success = mList.remove(item);
		if (success) {
			Collections.sort(mList);
		}
		notifyDataSetChanged();
		return success;
	}

	public void replace(int position, T item) {
		// Unlike getItem, a bad position here throws from ArrayList.set.
		mList.set(position, item);
		notifyDataSetChanged();
	}

}
