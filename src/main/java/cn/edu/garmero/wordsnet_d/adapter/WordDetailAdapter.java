/*
 * Pages through a list of words with one WordDetailFragment per word, built on demand from the
 * word at that index; the page count follows the list's current size.
 */
package cn.edu.garmero.wordsnet_d.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.edu.garmero.wordsnet_d.data.data_word.OneWord;
import cn.edu.garmero.wordsnet_d.fragments.WordDetailFragment;

import java.util.ArrayList;

/**
 * 详细页面的适配器
 */
public class WordDetailAdapter extends FragmentStatePagerAdapter {

	private ArrayList<OneWord> words;

	@Override
	public Fragment getItem(int i) {
		return new WordDetailFragment(words.get(i));
	}

	@Override
	public int getCount() {
		return words.size();
	}

	/**
	 * Protected, so only classes in this package or subclasses can create it.
	 */
	protected WordDetailAdapter(FragmentManager fm, ArrayList<OneWord> words) {
		super(fm);
		this.words = words;
	}

}
