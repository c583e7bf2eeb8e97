/*
 * Supplies the four main tabs of a ViewPager as fragments, with titles from a fixed array. getItem
 * lazily builds one instance of each fragment class and hands out the one for a position; position
 * 2 and any unlisted position get the MineFragment. After markAllNeedsInit, the next
 * instantiateItem for each position swaps the fragment the base adapter produced for a new
 * instance through this adapter's own transaction, commits it and clears that position's flag.
 * Each page is therefore rebuilt once per marking.
 */
package cn.edu.garmero.wordsnet_d.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ViewGroup;

import cn.edu.garmero.wordsnet_d.fragments.DiscoveryFragment;
import cn.edu.garmero.wordsnet_d.fragments.DywordFragment;
import cn.edu.garmero.wordsnet_d.fragments.MineFragment;
import cn.edu.garmero.wordsnet_d.fragments.WordFragment;

public class MainPageAdapter extends FragmentPagerAdapter {
	/**
	 * Order matches getItem's positions, and the array's length of 4 is the page count.
	 */
	public static final String[] titles = new String[] { "单词", "短语", "我", "更多" };
	private WordFragment wordFragment;
	private DywordFragment dywordFragment;
	private DiscoveryFragment discoveryFragment;
	private MineFragment mineFragment;

	FragmentTransaction transaction;
	private final FragmentManager fragmentManager;

	public MainPageAdapter(FragmentManager fm) {
		super(fm);
		fragmentManager = fm;
		// A transaction is opened here and shared by instantiateItem calls. commitIfReady commits
		// it and opens the next one.
		transaction = fm.beginTransaction();
	}

	/**
	 * Static, so the flags are shared by every instance of this adapter and outlive any one of
	 * them; the index equals the page position.
	 */
	public static boolean[] needsInit = { false, false, false, false };

	public void markAllNeedsInit() {
		for (int i = 0; i < 4; i++) {
			needsInit[i] = true;
		}
	}

	/**
	 * Commits the changes queued for the page just replaced and opens a new transaction for the
	 * pages still flagged since markAllNeedsInit.
	 */
	private void commitIfReady() {
		transaction.commit();
		transaction = fragmentManager.beginTransaction();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Fragment the base adapter supplies for this position, taken from getItem when it has
		// none yet.
		Fragment result = (Fragment) super.instantiateItem(container, position);
		if (needsInit[position]) {
			if (position == 0) {
				// Removal, add and attach are queued on the shared transaction and take effect
				// only when commitIfReady commits it. The new instance also replaces the field, so
				// later getItem calls return it.
				transaction.remove(result);
				wordFragment = new WordFragment();
				transaction.add(container.getId(), wordFragment, "wordFragment");
				transaction.attach(wordFragment);
				result = wordFragment;
				needsInit[position] = false;
			} else if (position == 1) {
				transaction.remove(result);
				dywordFragment = new DywordFragment();
				transaction.add(container.getId(), dywordFragment,
						"dywordFragment");
				transaction.attach(dywordFragment);
				result = dywordFragment;
				needsInit[position] = false;
			} else if (position == 3) {
				transaction.remove(result);
				discoveryFragment = new DiscoveryFragment();
				transaction.add(container.getId(), discoveryFragment,
						"discoveryFragment");
				transaction.attach(discoveryFragment);
				result = discoveryFragment;
				needsInit[position] = false;
			} else if (position == 2) {
				transaction.remove(result);
				mineFragment = new MineFragment();
				transaction.add(container.getId(), mineFragment, "mineFragment");
				transaction.attach(mineFragment);
				result = mineFragment;
				needsInit[position] = false;
			}
			commitIfReady();
		}
		return result;
	}

	@Override
	public Fragment getItem(int position) {
		Log.i("position", position + "");
		if (wordFragment == null) {
			wordFragment = new WordFragment();
		}
		if (dywordFragment == null) {
			dywordFragment = new DywordFragment();
		}
		if (discoveryFragment == null) {
			discoveryFragment = new DiscoveryFragment();
		}
		if (mineFragment == null) {
			mineFragment = new MineFragment();
		}
		Fragment fragment = null;
		// For example, position 3 returns discoveryFragment, while position 2 reaches the default
		// branch.
		switch (position) {
		case 0:
			fragment = wordFragment;
			break;

		case 1:
			fragment = dywordFragment;
			break;
		case 3:
			fragment = discoveryFragment;
			break;
		default:
			fragment = mineFragment;
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo keeps the index in range, so position 5 would give titles[1].
		return titles[position % titles.length];
	}
}
