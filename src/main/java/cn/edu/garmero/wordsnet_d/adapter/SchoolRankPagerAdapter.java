/*
 * Shows three ranking lists in a ViewPager: check-in days, experience points and schools, in that
 * order. createPage inflates each page, picks its ViewFlipper child from the download state and
 * sets the column headers. It stores the page's flipper, list, list adapter and footer in arrays
 * indexed by position. updateRank later feeds new BoardData to one page's list adapter and toggles
 * that page's footer. Because getItemPosition reports every page as gone, a data-set change
 * rebuilds all pages from the constructor's BoardData.
 */
package cn.edu.garmero.wordsnet_d.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.LeaderboardActivity;
import cn.edu.garmero.wordsnet_d.data.BoardData;
import cn.edu.garmero.wordsnet_d.data.data_word.OneWord;
import cn.edu.garmero.wordsnet_d.download.DownloadManager2;

import java.util.ArrayList;

public class SchoolRankPagerAdapter extends PagerAdapter {
	private boolean ownRank;
	/**
	 * These per-page arrays have size 3 to match getCount, and an entry is filled only once
	 * createPage has run for that position.
	 */
	private ListView lv[] = new ListView[3];
	ViewFlipper vf[] = new ViewFlipper[3];
	private RankListAdapter[] listAdapters = new RankListAdapter[3];
	private View[] lFooters = new View[3];
	private TextView[] txFoot = new TextView[3];
	LeaderboardActivity ac;
	private BoardData rankInfo;
	/**
	 * Overwritten on each createPage, so these hold only the headers of the page created most
	 * recently.
	 */
	private TextView txRank, txAdvatar, txName, txScore;
	
	/**
	 * One listener shared by every page's ViewFlipper.
	 */
	View.OnClickListener onClick = new RankClickListener(this);

	public SchoolRankPagerAdapter(LeaderboardActivity a, BoardData data, boolean ownRank) {
		ac = a;
		rankInfo = data;
		this.ownRank = ownRank;
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return createPage(container, position);
	}
	
	

	private View createPage(ViewGroup container, int position) {
		View rankView = LayoutInflater.from(ac).inflate(R.layout.rank_list, null);
		int type;
		vf[position] = ((ViewFlipper) rankView.findViewById(R.id.rank_list_vf));
		vf[position].setOnClickListener(onClick );
		// Child 1 is chosen when no download is running or queued, and it is the same child
		// showEmptyState selects; otherwise child 0 is shown.
		if(!DownloadManager2.getInstance(ac).isDownloading() && !DownloadManager2.getInstance(ac).isPending()){
			vf[position].setDisplayedChild(1);
		}else{
			vf[position].setDisplayedChild(0);
		}
		txRank = (TextView) rankView.findViewById(R.id.rank_section_rank);
		txAdvatar = (TextView) rankView.findViewById(R.id.rank_section_advatar);
		txName = (TextView) rankView.findViewById(R.id.rank_section_name);
		txScore = (TextView) rankView.findViewById(R.id.rank_section_score);

		switch (position) {
		case 0:
			type = 0;
			txAdvatar.setVisibility(View.VISIBLE);
			txRank.setText("排名");
			txAdvatar.setText("头像");
			txName.setText("昵称");
			txScore.setText("打卡天数"); 
			txScore.setVisibility(View.VISIBLE);
			txAdvatar.setVisibility(View.GONE);
			break;
		case 1:
			type = 1;
			txAdvatar.setVisibility(View.VISIBLE);
			txRank.setText("排名");
			txAdvatar.setText("头像");
			txName.setText("昵称");
			txScore.setText("经验值");
			txScore.setVisibility(View.VISIBLE);
			txAdvatar.setVisibility(View.GONE);
			break;
		case 2:
			type = 2;
			txRank.setText("排名");
			txName.setText("学校");
			txScore.setText("人数");
			txAdvatar.setVisibility(View.GONE);
			break;
		default:
			type = 0;
			break;
		}
		listAdapters[position] = new RankListAdapter(ac, type , rankInfo, ownRank);
		lv[position] = (ListView) rankView.findViewById(R.id.rank_list_lv);
		// The footer goes in before setAdapter, since older ListView versions accept footer views
		// only before an adapter is set.
		addFooter(position);
		lv[position].setAdapter(listAdapters[position]);
		container.addView(rankView);

		return rankView;
	}
	

	private void addFooter(int position) {
		lFooters[position] = LayoutInflater.from(ac).inflate(
				R.layout.rank_list_footview, null);
		txFoot[position] = (TextView) lFooters[position]
				.findViewById(R.id.rank_list_footview_text);
		// Added as non-selectable and then hidden, so it takes no space until showFooter makes it
		// visible.
		lv[position].addFooterView(lFooters[position], null, false);
		lFooters[position]
				.setVisibility(View.GONE);
	}

	private void showFooter(int position, boolean isEmpty) {
		// An empty list pushes the footer text down with 400 pixels of top padding.
		if (isEmpty)
			txFoot[position]
					.setPadding(0, 400, 0, 0);
		lFooters[position]
				.setVisibility(View.VISIBLE);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		CharSequence title = null;
		switch (position) {
		case 0:
			title = "打卡榜";
			break;
		case 1:
			title = "单词学习榜";
			break;
		case 2:
			title = "学校榜";
			break;
		default:
			title = super.getPageTitle(position);
		}
		return title;
	}
	

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged.
		return POSITION_NONE;
	}
	//更新rank列表
	public void updateRank(BoardData rankInfo, int pageToUpdate) {
		// Only the two personal boards manage the footer. It is shown when no more data remains,
		// with the empty-list padding when the list has no entries, and hidden while more can
		// load; page 2 only receives its data.
		if (pageToUpdate == 0 || pageToUpdate == 1) {
			if (!rankInfo.hasMore())
				if (rankInfo.getList().size() == 0) {
					showFooter(pageToUpdate, true);
				} else {
					showFooter(pageToUpdate, false);
				}
			else {
				if (lv[pageToUpdate].getFooterViewsCount() > 0) {
					lFooters[pageToUpdate].setVisibility(View.GONE);
				}
			}

		}
		// The page must have been created first, because listAdapters is filled only by
		// createPage.
		listAdapters[pageToUpdate].setData(rankInfo);
	}
	
	public void showEmptyState(int position){
		if(vf[position] != null)
			vf[position].setDisplayedChild(1);
	}
	
	
	public static ArrayList<OneWord> words = new ArrayList<OneWord>();
}
