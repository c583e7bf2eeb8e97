/*
 * Feeds a list view whose first three rows are fixed header views and whose remaining rows are
 * small-class cards built from the introductions list. Each header row inflates its layout once
 * and caches it in a field. On first creation it also commits a fragment transaction that places a
 * banner, hot-tag or tabs fragment into a container inside that layout, and later calls return the
 * cached view. Card rows map list position p to introductions index p - 3 and use a view holder,
 * so recycled card views are refilled rather than re-inflated. getItemViewType and
 * getViewTypeCount keep the four row kinds apart, so headers and cards are never recycled into
 * each other.
 */
package cn.edu.garmero.wordsnet_d.adapter.smallclass;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.holder.IntroViewHolder;
import cn.edu.garmero.wordsnet_d.bean.json.SmallClassIntroduction;
import cn.edu.garmero.wordsnet_d.fragment.BannerFragment;
import cn.edu.garmero.wordsnet_d.ui.fragment.tabs.HotTagFragment;
import cn.edu.garmero.wordsnet_d.ui.fragment.tabs.TabsFragment;
import cn.edu.garmero.wordsnet_d.util.ImageLoaders.ImageLoader;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class ClassIntroAdapter extends BaseAdapter
{
	/**
	 * Null until setIntroductions is called; until then getCount reports only the three header
	 * rows.
	 */
	private ArrayList<SmallClassIntroduction> introductions;
	private final FragmentActivity activity;
	/**
	 * Header views are cached for the adapter's lifetime; a non-null value means its fragment
	 * transaction was already committed, so the fragment is not added again when the row is
	 * rebound.
	 */
	View topBannerView;
	View rankingView;
	View guideView;

	public ClassIntroAdapter(FragmentActivity activity)
	{
		this.activity = activity;
	}

	public void setIntroductions(ArrayList<SmallClassIntroduction> introductions)
	{
		this.introductions = introductions;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// Example: 5 introductions give 8 rows, positions 0–2 headers and 3–7 cards; a null or
		// empty list still gives the 3 header rows.
		if (introductions != null && introductions.size() > 0)
			return 3 + introductions.size();    // 前3项为固定的头部布局
		else
			return 3;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself, not an introduction; card data lives at introductions index
		// position - 3.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int type = getItemViewType(position);
		switch (type)
		{
			case 0:
				if (topBannerView == null)
				{
					// Inflated with a null parent because the list attaches the returned view;
					// commit only schedules the transaction rather than running it on the spot.
					topBannerView = LayoutInflater.from(activity).inflate(R.layout.layout_top_banner, null);
					final FragmentManager fragmentManager = activity.getSupportFragmentManager();
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.replace(R.id.banner_fragment_container, new BannerFragment());
					transaction.commit();
				}
				return topBannerView;
			case 1:
				if (rankingView == null)
				{
					rankingView = LayoutInflater.from(activity).inflate(R.layout.layout_ranking_class, null);

					FragmentManager fragmentManager = activity.getSupportFragmentManager();
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.replace(R.id.hot_tag_fragment_container, new HotTagFragment());
					transaction.commit();
				}
				return rankingView;
			case 2:
				if (guideView == null)
				{
					guideView = LayoutInflater.from(activity).inflate(R.layout.layout_small_class_guide, null);
					FragmentManager fragmentManager = activity.getSupportFragmentManager();
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.replace(R.id.guide_fragment_container, new TabsFragment());
					transaction.commit();
				}
				return guideView;
			// Card row: position 3 maps to introductions index 0.
			case 3:
				IntroViewHolder viewHolder;
				// Only card views come back here as convertView, since they have their own view
				// type, so the tag is the IntroViewHolder set below.
				if (convertView == null)
				{
					convertView = LayoutInflater.from(activity).inflate(R.layout.small_class_introduction_card, null);
					viewHolder = new IntroViewHolder();
					viewHolder.logoView = convertView.findViewById(R.id.class_logo);
					viewHolder.nameText = convertView.findViewById(R.id.tv_class_name);
					viewHolder.descriptionText = convertView.findViewById(R.id.tv_class_introduction);
					viewHolder.tagsText = convertView.findViewById(R.id.tv_class_tags);
					viewHolder.memberCountText = convertView.findViewById(R.id.tv_member_count);
					viewHolder.levelText = convertView.findViewById(R.id.tv_class_level);
					viewHolder.punchDaysText = convertView.findViewById(R.id.tv_class_daybook);
					convertView.setTag(viewHolder);
				} else
				{
					viewHolder = (IntroViewHolder) convertView.getTag();
				}
				// Placeholder and error drawable are the same, so a slow or failed logo load shows
				// the same image.
				ImageLoader.loadInActivity(activity, introductions.get(position - 3).getLogoUrl())
						.apply(new RequestOptions()
								.placeholder(R.drawable.yellow_omega)
								.error(R.drawable.yellow_omega))
						.into(viewHolder.logoView);
				viewHolder.nameText.setText(introductions.get(position - 3).getName());
				String description = introductions.get(position - 3).getDescription();
				// Null or empty descriptions are set to empty text explicitly so a recycled card
				// does not keep the previous class's text.
				if (description != null && description.length() > 0)
				{
					viewHolder.descriptionText.setText(description);
				} else
				{
					viewHolder.descriptionText.setText("");
				}


				String c = introductions.get(position - 3).getTagsForDisplay();
				if (c != null && c.length() > 0)
				{
					// Comma-separated tags are shown with bar separators, e.g. "a,b,c" becomes "a
					// | b | c".
					viewHolder.tagsText.setText(c.replace(",", " | "));
				} else
				{
					viewHolder.tagsText.setText("");
				}
				// Shown as count/max, e.g. 8 members of 30 gives "8/30".
				viewHolder.memberCountText.setText(introductions.get(position - 3).getMemberCount() + "/" + introductions.get(position - 3).getMemberMax());
				viewHolder.levelText.setText("Lv." + introductions.get(position - 3).getLevel());

				// This list never shows punch days; hiding the field on every bind keeps it hidden
				// on recycled cards too.
				viewHolder.punchDaysText.setVisibility(View.GONE);
				return convertView;
			default:
				return null;
		}
	}

	@Override
	public int getViewTypeCount()
	{
		// Three header types (0, 1, 2) plus the card type 3; must cover every value
		// getItemViewType returns.
		return 4;
	}

	/**
	 * Example: position 2 gives type 2, positions 3 and above all give type 3.
	 */
	@Override
	public int getItemViewType(int position)
	{
		// 0为顶部横幅，1为排行，2为指南
		// 剩下为小班简介类型
		return position > 2 ? 3 : position;
	}
}
