/*
 * Shows a plain list of small-class cards, one per introduction, with no header rows. Each row
 * inflates the card layout once, stores its views in an IntroViewHolder tag, and refills every
 * field on each bind so recycled rows carry no stale data. A constructor flag decides for all rows
 * whether the punch-day counter is shown, while the award badge is shown or hidden per row from
 * the class's award value.
 */
package cn.edu.garmero.wordsnet_d.adapter.smallclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.holder.IntroViewHolder;
import cn.edu.garmero.wordsnet_d.bean.json.SmallClassIntroduction;
import cn.edu.garmero.wordsnet_d.util.ImageLoaders.ImageLoader;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class ClassIntroListAdapter extends BaseAdapter
{
	/**
	 * Held by reference, not copied; getCount reads its size directly, so it must not be null.
	 */
	private ArrayList<SmallClassIntroduction> introductions;
	private final Context context;
	/**
	 * Fixed at construction and applied to every row.
	 */
	private final boolean showPunchDays;

	public ClassIntroListAdapter(Context context, ArrayList<SmallClassIntroduction> introductions, boolean showPunchDays)
	{
		this.context = context;
		this.introductions = introductions;
		this.showPunchDays = showPunchDays;
	}

	public void setIntroductions(ArrayList<SmallClassIntroduction> introductions)
	{
		this.introductions = introductions;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return introductions.size();
	}

	@Override
	public Object getItem(int position)
	{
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
		IntroViewHolder viewHolder;
		// Recycled views come from this adapter's own getView, so their tag is the IntroViewHolder
		// set below.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.small_class_introduction_card, null);
			viewHolder = new IntroViewHolder();
			viewHolder.logoView = convertView.findViewById(R.id.class_logo);
			viewHolder.nameText = convertView.findViewById(R.id.tv_class_name);
			viewHolder.descriptionText = convertView.findViewById(R.id.tv_class_introduction);
			viewHolder.tagsText = convertView.findViewById(R.id.tv_class_tags);
			viewHolder.memberCountText = convertView.findViewById(R.id.tv_member_count);
			viewHolder.levelText = convertView.findViewById(R.id.tv_class_level);
			viewHolder.punchDaysText = convertView.findViewById(R.id.tv_class_daybook);
			viewHolder.awardBadge = convertView.findViewById(R.id.imv_collegian);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (IntroViewHolder) convertView.getTag();
		}
		ImageLoader.load(context, introductions.get(position).getLogoUrl())
				.apply(new RequestOptions()
						.placeholder(R.drawable.yellow_omega)
						.error(R.drawable.yellow_omega))
				.into(viewHolder.logoView);
		viewHolder.nameText.setText(introductions.get(position).getName());
		viewHolder.descriptionText.setText(introductions.get(position).getDescription());
		String d = introductions.get(position).getDescription();
		// Null or empty descriptions become empty text, which also clears a recycled row.
		if (d != null && d.length() > 0)
		{
			viewHolder.descriptionText.setText(d);
		} else
		{
			viewHolder.descriptionText.setText("");
		}
		String c = introductions.get(position).getTagsForDisplay();
		if (c != null && c.length() > 0)
		{
			// Comma-separated tags are shown with bar separators, e.g. "a,b" becomes "a | b".
			viewHolder.tagsText.setText(c.replace(",", " | "));
		} else
		{
			viewHolder.tagsText.setText("");
		}
		// Shown as count/max, e.g. "8/30".
		viewHolder.memberCountText.setText(introductions.get(position).getMemberCount() + "/" + introductions.get(position).getMemberMax());
		viewHolder.levelText.setText("Lv." + introductions.get(position).getLevel());
		// When shown, a punch count of 15 displays as "15天".
		if (showPunchDays)
		{
			viewHolder.punchDaysText.setVisibility(View.VISIBLE);
			viewHolder.punchDaysText.setText(introductions.get(position).getPunchCount() + "天");
		} else
		{
			viewHolder.punchDaysText.setVisibility(View.GONE);
		}
		// The badge appears when the award value is 50 or more; both branches set visibility so a
		// recycled row is reset.
		if (introductions.get(position).getMemberMaxAward() >= 50)
			viewHolder.awardBadge.setVisibility(View.VISIBLE);
		else
			viewHolder.awardBadge.setVisibility(View.GONE);
		return convertView;
	}
}
