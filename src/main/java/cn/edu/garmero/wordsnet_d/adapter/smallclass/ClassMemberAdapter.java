/*
 * Renders a ranked member list for a small class. Each row shows the 1-based position, nickname,
 * in-class punch count, punch rate as a whole percentage, an avatar and a leader badge. Theme
 * colors are resolved once in the constructor and reused for every row. The row whose member token
 * equals the token in UserPreferences gets a highlight background and text color. Other rows get a
 * transparent background, and members who have not punched get a secondary name color and a
 * grayscale avatar.
 */
package cn.edu.garmero.wordsnet_d.adapter.smallclass;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.json.MySmallClassInfo;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.util.ColorUtils;
import cn.edu.garmero.wordsnet_d.util.glide.GrayTransformation;
import cn.edu.garmero.wordsnet_d.util.ImageLoaders.ImageLoader;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import java.util.List;

public class ClassMemberAdapter extends BaseAdapter
{

	private List<MySmallClassInfo.ClassMember> members;
	/**
	 * Set at the start of every getView and read only inside that call; it holds the last bound
	 * member, not a selection.
	 */
	private MySmallClassInfo.ClassMember currentMember;
	private final Context context;
	private final int highlightTextColor;
	private final int highlightBgColor;
	private final int unpunchedTextColor;
	private final int normalTextColor;

	public ClassMemberAdapter(Context context, List<MySmallClassInfo.ClassMember> members)
	{
		this.context = context;
		this.members = members;
		// Colors are resolved once here against the context's theme, so getView does no theme
		// lookups.
		int primaryColor = ColorUtils.INSTANCE.resolveThemeColor(context,
				com.google.android.material.R.attr.colorOnPrimary, R.color.white);
		highlightTextColor = primaryColor;
		highlightBgColor = ColorUtils.INSTANCE.resolveThemeColor(context, com.google.android.material.R.attr.colorSecondary,
				R.color.bright_orange);
		unpunchedTextColor = ColorUtils.INSTANCE.resolveThemeColor(context, R.attr.wn_text_secondary, R.color.sub_text_color);
		normalTextColor = ColorUtils.INSTANCE.resolveThemeColor(context, R.attr.wn_text_tertiary, R.color.black);
	}

	@Override public int getCount()
	{
		return members.size();
	}

	@Override public Object getItem(int position)
	{
		// Returns the member object itself, unlike the position-returning adapters in this
		// package.
		return members.get(position);
	}

	@Override public long getItemId(int position)
	{
		return position;
	}

	@Override public View getView(int position, View convertView, ViewGroup parent)
	{
		currentMember = members.get(position);
		ClassMemberViewHolder viewHolder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.small_class_member_card, null);
			viewHolder = new ClassMemberViewHolder();
			viewHolder.positionText = convertView.findViewById(R.id.tv_position);
			viewHolder.avatarView = convertView.findViewById(R.id.iv_avatar);
			viewHolder.nameText = convertView.findViewById(R.id.tv_name);
			viewHolder.punchCountText = convertView.findViewById(R.id.tv_punch_count);
			viewHolder.rateText = convertView.findViewById(R.id.tv_rate);
			viewHolder.leaderBadge = convertView.findViewById(R.id.iv_member_leader);
			convertView.setTag(viewHolder);

		} else
		{
			viewHolder = (ClassMemberViewHolder) convertView.getTag();
		}
		// Position is shown 1-based, e.g. row 0 shows "1"; list order is taken as the ranking.
		viewHolder.positionText.setText("" + (position + 1));
		// Concatenating with an empty string turns a null nickname into the text "null" instead of
		// throwing.
		viewHolder.nameText.setText("" + currentMember.nickName);
		viewHolder.punchCountText.setText("" + currentMember.inClassPunchCount);
		if (currentMember.punchRate != null)
		{
			// A string such as "87.6" parses to 87.6 and the int cast truncates it to "87%"; a
			// non-numeric string throws NumberFormatException here.
			double rateParsed = Double.valueOf(currentMember.punchRate);
			viewHolder.rateText.setText((int) rateParsed + "%");
		} else
		{
			viewHolder.rateText.setText("");
		}
		// The avatar is keyed by the member's t value and grayed out when isPunch is false.
		loadAvatar(viewHolder.avatarView, currentMember.t, currentMember.isPunch);
		if (currentMember.role == MySmallClassInfo.ROLE_MONITOR)
			viewHolder.leaderBadge.setVisibility(View.VISIBLE);
		else
			viewHolder.leaderBadge.setVisibility(View.GONE);

		// TextUtils.equals treats two nulls as equal, so a member with a null t matches when no
		// token is stored.
		if (TextUtils.equals(currentMember.t, UserPreferences.getToken()))
		{
			convertView.setBackgroundColor(highlightBgColor);
			viewHolder.positionText.setTextColor(highlightTextColor);
			viewHolder.nameText.setTextColor(highlightTextColor);
			viewHolder.rateText.setTextColor(highlightTextColor);
			viewHolder.punchCountText.setTextColor(highlightTextColor);
		} else
		{
			// Every color is reset in this branch because the view may be recycled from the
			// highlighted row.
			convertView.setBackgroundColor(Color.TRANSPARENT);
			viewHolder.positionText.setTextColor(normalTextColor);
			viewHolder.rateText.setTextColor(normalTextColor);
			viewHolder.punchCountText.setTextColor(normalTextColor);
			// Only the name changes color for unpunched members; position, rate and count keep the
			// normal color.
			viewHolder.nameText.setTextColor(currentMember.isPunch ? normalTextColor : unpunchedTextColor);
		}
		return convertView;
	}

	/**
	 * Both branches load the same image URL built from the token and crop it to a circle;
	 * unpunched members also go through GrayTransformation after the crop. The default head image
	 * shows while loading and on error.
	 */
	private void loadAvatar(ImageView avatarView, String token, boolean isPunch)
	{
		if (isPunch)
			ImageLoader.load(context, "https://avatar.example/" + token + "_h").centerInside()
					.placeholder(R.mipmap.default_head)
					.error(R.mipmap.default_head)
					.transform(new CircleCrop())
					.into(avatarView);
		else
			ImageLoader.load(context, "https://avatar.example/" + token + "_h").centerInside()
					.placeholder(R.mipmap.default_head)
					.error(R.mipmap.default_head)
					.transform(new MultiTransformation<>(new CircleCrop(), new GrayTransformation()))
					.into(avatarView);
	}

	/**
	 * Inner class cached as each row view's tag by getView.
	 */
	class ClassMemberViewHolder
	{

		TextView positionText;
		ImageView avatarView;
		TextView nameText;
		TextView punchCountText;
		TextView rateText;
		ImageView leaderBadge;
	}
}
