/*
 * Provides a two-page ViewPager: page 0 lists popular classes and page 1 top classes, each as a
 * ListView under a title link. The constructor creates both backing lists and adapters and
 * immediately starts two network requests. Their results are parsed from JSON and appended to
 * those lists. Each page's click handlers read the same lists to open the full class list or a
 * class's detail screen. After each load, the pager's height is set to the last instantiated
 * page's list height plus its title height, so the pager fits that content.
 */
package cn.edu.garmero.wordsnet_d.adapter.smallclass;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.json.SmallClassIntroduction;
import cn.edu.garmero.wordsnet_d.ui.activity.small_classes.MySmallClassActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.small_classes.SmallClassListActivity;
import cn.edu.garmero.wordsnet_d.ui.view.AdBannerListener;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.RxUtils;
import cn.edu.garmero.wordsnet_d.util.UiHelper;

import com.google.gson.reflect.TypeToken;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmallClassPagerAdapter extends PagerAdapter
{

	private final Activity activity;
	/**
	 * References to the last instantiated page's list and title; adjustListHeight uses them and
	 * does nothing while either is null, e.g. when a load finishes before any page exists.
	 */
	private ListView listView;
	private TextView titleView;
	private final ViewPager pager;
	private final AdBannerListener ownerView;
	/**
	 * Owned here and shared with the list adapters by reference; loads append to them and click
	 * handlers index them by the clicked row.
	 */
	private ArrayList<SmallClassIntroduction> popClasses;
	private ArrayList<SmallClassIntroduction> topClasses;
	private ClassIntroListAdapter popAdapter;
	private ClassIntroListAdapter topAdapter;

	public SmallClassPagerAdapter(AdBannerListener ownerView, Activity activity, ViewPager pager)
	{
		this.ownerView = ownerView;
		this.activity = activity;
		this.pager = pager;
		initLists();
	}

	private void loadPopClasses()
	{
		// Bound to the owner's lifecycle and scheduled through RxUtils; the result string is a
		// JSON object whose "pop" field holds a JSON array of introductions.
		AppContainer.getInstance().api
				.getRankedClasses(2)
				.compose(RxUtils.bindLifecycle(ownerView))
				.compose(RxUtils.applySchedulers())
				.subscribe(new CrashReportingObserver<String>()
				{
					@Override
					public void onSuccess(@NonNull String s)
					{
						try
						{
							JSONObject resultJson = new JSONObject(s);
							// getString throws JSONException if "pop" is missing; the catch leaves
							// the list unchanged, but the adapter is still refreshed below.
							String pop_json = resultJson.getString("pop");
							List<SmallClassIntroduction> classes = AppContainer.getInstance().gson.fromJson(pop_json
									, new TypeToken<List<SmallClassIntroduction>>()
									{
									}.getType());
							// Appends rather than replaces, so a repeated load adds to the
							// existing entries.
							popClasses.addAll(classes);
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
						popAdapter.setIntroductions(popClasses);
						// Runs after each load so the pager resizes once rows exist.
						adjustListHeight();
					}
				});
	}

	private void loadTopClasses()
	{
		// Same flow as loadPopClasses, but reads the "top" field into topClasses.
		AppContainer.getInstance().api
				.getRankedClasses(1)
				.compose(RxUtils.bindLifecycle(ownerView))
				.compose(RxUtils.applySchedulers())
				.subscribe(new CrashReportingObserver<String>()
				{
					@Override
					public void onSuccess(@NonNull String s)
					{
						try
						{
							JSONObject resultJson = new JSONObject(s);
							String top_json = resultJson.getString("top");
							List<SmallClassIntroduction> classes = AppContainer.getInstance().gson.fromJson(top_json
									, new TypeToken<List<SmallClassIntroduction>>()
									{
									}.getType());
							topClasses.addAll(classes);
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
						topAdapter.setIntroductions(topClasses);
						adjustListHeight();
					}
				});
	}

	private void initLists()
	{
		popClasses = new ArrayList<>();
		topClasses = new ArrayList<>();
		// The pop list hides punch days and the top list shows them.
		popAdapter = new ClassIntroListAdapter(activity, popClasses, false);
		topAdapter = new ClassIntroListAdapter(activity, topClasses, true);

		// Both requests start during construction and can finish in either order; each refreshes
		// only its own adapter.
		loadPopClasses();
		loadTopClasses();
	}

	private void adjustListHeight()
	{
		if (this.titleView == null || this.listView == null)
			return;
		// The title must be measured before getMeasuredHeight is read below.
		UiHelper.measureView(this.titleView);
		// Height is list height plus title height, e.g. 300 + 40 gives 340; the params type
		// expects the pager to sit in a LinearLayout.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
				, UiHelper.measureListView(listView).getValue() + this.titleView.getMeasuredHeight());
		pager.setLayoutParams(params);
	}

	@Override
	public int getCount()
	{
		return 2;
	}

	@Override
	public int getItemPosition(@NonNull Object object)
	{
		// POSITION_NONE makes the pager recreate its pages on every notifyDataSetChanged.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, @NonNull Object o)
	{
		// instantiateItem returns the page view itself as its key, so identity comparison is
		// enough.
		return view == o;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, @NonNull Object object)
	{
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		switch (position)
		{
			case 0:
				return "Pop3";
			case 1:
				return "Top3";
		}
		// Positions other than 0 and 1 fall back to the base class title.
		return super.getPageTitle(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// Inflated with a null parent and added to the container below.
		View item = LayoutInflater.from(activity).inflate(R.layout.small_class_card_list, null);
		ListView listView = item.findViewById(R.id.class_card_list);
		TextView textView = item.findViewById(R.id.tv_more_class);
		textView.setText(tabTitle(position));

		// Opens the full ranking list of the same kind as this page; position 0 selects pop.
		textView.setOnClickListener(label ->
		{
			SmallClassListActivity.start(activity,
					position == 0 ? SmallClassListActivity.SmallClassType.typePop
							: SmallClassListActivity.SmallClassType.typeTop, null);
		});
		listView.setAdapter(position == 0 ? popAdapter : topAdapter);
		// clickedPosition indexes the same list the page's adapter shows, so the id belongs to the
		// tapped row.
		listView.setOnItemClickListener((parent, view, clickedPosition, id) ->
				MySmallClassActivity.start(activity,
						(position == 0
								? popClasses
								: topClasses).get(clickedPosition).getId()));
		// Overwrites any earlier page's references, so only the most recently instantiated page is
		// measured.
		this.listView = listView;
		this.titleView = textView;
		container.addView(item);
		return item;
	}

	/**
	 * Positions beyond 1 fall back to "Pop3".
	 */
	private String tabTitle(int position)
	{
		switch (position)
		{
			case 0:
				return "更多Pop小班";
			case 1:
				return "更多Top小班";
		}
		return "Pop3";
	}
}
