/*
 * Shows a two-page pager in which each page is a ListView of words. Page 0 lists the words
 * DataManager returns for degree 10, and page 1 lists those for degree 20, each through its own
 * WordListAdapter. As a WordApp listener, it moves a word between the two adapters when the word's
 * degree changes. The adapters are built in the constructor, but the ListViews exist only after
 * instantiateItem inflates each page.
 */
package cn.edu.garmero.wordsnet_d.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.WordApp;
import cn.edu.garmero.wordsnet_d.data.DataManager;
import cn.edu.garmero.wordsnet_d.data.OneWord;
import cn.edu.garmero.wordsnet_d.db.WordFactory;
import cn.edu.garmero.wordsnet_d.view.pageindicator.PageIndicator;

public class MainPagerAdapter extends PagerAdapter implements WordApp.OnWordChangeListener {

	private Context mContext;
	/**
	 * Indexed by page position; an entry stays null until instantiateItem inflates that page.
	 */
	private ListView[] mGroupListView = new ListView[2];
	/**
	 * Index 0 holds degree-10 words and index 1 holds degree-20 words, and onWordDegreeChange
	 * relies on this mapping.
	 */
	private WordListAdapter[] mGroupAdapter = new WordListAdapter[2];
	private PageIndicator mPageIndicator;

	public MainPagerAdapter(Context context, PageIndicator pageIndicator) {
		mContext = context;
		mPageIndicator = pageIndicator;
		mGroupAdapter[0] = new WordListAdapter(mContext, DataManager
				.getInstance().getWordList(10, mContext),mPageIndicator);
		mGroupAdapter[1] = new WordListAdapter(mContext, DataManager
				.getInstance().getWordList(20, mContext),mPageIndicator);
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = null;
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both pages inflate the same layout and differ only in the degree loaded; any other
		// position adds nothing and returns null.
		switch (position) {
		case 0:
			view = mInflater.inflate(R.layout.view_date_unit_list, null);
			mGroupListView[0] = (ListView) view
					.findViewById(R.id.word_list1);
			if (mGroupAdapter[0] == null) {
				mGroupAdapter[0] = new WordListAdapter(mContext, DataManager
						.getInstance().getWordList(10,
								mContext), mPageIndicator);
			}
			mGroupListView[0].setAdapter(mGroupAdapter[0]);
			container.addView(view);
			break;
		case 1:
			view = mInflater.inflate(R.layout.view_date_unit_list, null);
			mGroupListView[1] = (ListView) view
					.findViewById(R.id.word_list1);
			// Page 1 reloads its list on every instantiation, replacing the adapter held in
			// mGroupAdapter[1].
			mGroupAdapter[1] = new WordListAdapter(mContext, DataManager
					.getInstance().getWordList(20,
							mContext), mPageIndicator);
			mGroupListView[1].setAdapter(mGroupAdapter[1]);
			container.addView(view);
			break;
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		CharSequence title;
		switch (position) {
		case 0:
			title = mContext.getString(R.string.unfamiliar_words_list);
			break;
		case 1:
			title = mContext.getString(R.string.familiar_words_list);
			break;
		default:
			title = super.getPageTitle(position);
			break;
		}
		return title;
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every item as gone makes notifyDataSetChanged destroy and re-instantiate both
		// pages.
		return POSITION_NONE;
	}

	@Override
	public void onWordDegreeChange(int oldDegree, OneWord word) {
		// For example, a word going from 10 to 20 is removed from adapter 0, stamped with the
		// current date, then added to adapter 1; degrees other than 10 or 20 skip that side.
		switch (oldDegree) {
		case 10:
			mGroupAdapter[0].remove(word);
			break;
		case 20:
			mGroupAdapter[1].remove(word);
			break;
		default:
			break;
		}
		word.setTime_set(WordFactory.getDate());
		switch (word.getDegree()) {
		case 10:
			mGroupAdapter[0].add(word);
			break;
		case 20:
			mGroupAdapter[1].add(word);
			break;
		default:
			break;
		}
	}

	@Override
	public void onInstantiateItem(int position) {
		// Redraws the existing rows, so the ListView at that position must already have been
		// inflated.
		mGroupListView[position].invalidateViews();
	}

	@Override
	public void onAdapterReset(int position) {
	}

	public ListView[] getWordList() {
		return mGroupListView;
	}

	/**
	 * Fills any missing adapter and returns the same array this pager updates.
	 */
	public WordListAdapter[] getWordAdapter() {
		if (mGroupAdapter[0] == null) {
			mGroupAdapter[0] = new WordListAdapter(mContext, DataManager
					.getInstance().getWordList(10,
							mContext), mPageIndicator);
		}
		if (mGroupAdapter[1] == null) {
			mGroupAdapter[1] = new WordListAdapter(mContext, DataManager
					.getInstance().getWordList(20,
							mContext), mPageIndicator);
		}
		return mGroupAdapter;
	}
}
