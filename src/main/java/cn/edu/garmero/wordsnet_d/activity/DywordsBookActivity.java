/*
 * Hosts the phrase book: a ViewPager of learned-phrase pages from LearnedDYPagerAdapter, a tab
 * indicator and a bottom action bar shown in edit mode. Separate listener classes are each given
 * this activity. Switching tabs leaves edit mode, passes the new page to the adapter and shows the
 * title-bar extras only on tab 0. The action button's label follows the current tab, and the
 * button is enabled only while at least one phrase is selected.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;
import cn.edu.garmero.wordsnet_d.adapter.LearnedDYPagerAdapter;
import cn.edu.garmero.wordsnet_d.data.model.Dyword;
import cn.edu.garmero.wordsnet_d.settings.SettingsHelper;
import cn.edu.garmero.wordsnet_d.util.DensityUtil;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;
import cn.edu.garmero.wordsnet_d.view.pageindicator.TabPageIndicator;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class DywordsBookActivity extends WordBaseActivity {

	TabPageIndicator tabIndicator;
	private ViewPager viewPager;
	private LinearLayout bottomBar;
	private Button actionButton;
	public LearnedDYPagerAdapter pagerAdapter;

	public int currentTab;

	Context context;

	public boolean editMode = false;
	public boolean showMeaning = true;
	/**
	 * Static, so one selection list is shared by every instance of this screen. It is emptied on
	 * entering edit mode.
	 */
	public static ArrayList<Dyword> selectedDywords = new ArrayList<>();

	/** * 启动短语本页面
	 */
	public static void start(Context context){
		Intent intent = new Intent(context, DywordsBookActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setTitleBarStyle(1);
		setTitleText("短语本");
		setContentView(R.layout.activity_dywordsbook);

		bindViews();
		setupPager();
		setupListeners();
	}

	private void bindViews(){
		tabIndicator = (TabPageIndicator) findViewById(R.id.indicator_dywordsbook);
		viewPager = (ViewPager) findViewById(R.id.viewpager_dywordsbook);
		bottomBar = (LinearLayout) findViewById(R.id.linearlayout_dywordsbook_bottombar);
		actionButton = (Button) findViewById(R.id.button_dywordsbook_action);
	}

	public void setupPager() {
		// This local shadows the currentTab field, so the field is not changed here; a stored 0
		// under key 1000 is overwritten with -1.
		int currentTab = SettingsHelper.readInt(this, 1000);
		if(currentTab == 0){
			SettingsHelper.storeInt(this, 1000, -1);
		}
		pagerAdapter = new LearnedDYPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		// Keeps up to three pages on each side of the current one alive instead of rebuilding
		// them.
		viewPager.setOffscreenPageLimit(3);

		// The pager already has its adapter when it is bound to the indicator.
		tabIndicator.setViewPager(viewPager);
		viewPager.setOnPageChangeListener(new DywordsPageChangeListener(this));

	}

	private void setupListeners() {
		actionButton.setOnClickListener(new DywordsActionClickListener(this));

		// 设置编辑按钮listener
		addTitleBarButton("编辑", 0, new DywordsEditClickListener(this));

		// 设置“隐藏释义”切换按钮
		addTitleBarTextButton("隐藏释义", new DywordsMeaningClickListener(this));

		// The extras start out visible because currentTab begins at 0.
		showTitleBarExtras();
	}

	/**
	 * Applies the current editMode value rather than flipping it, so callers set the flag first.
	 * Entering edit mode shows the bar, clears the selection and refreshes the button; leaving it
	 * only hides the bar.
	 */
	final void toggleEditMode() {
		if (editMode) {
			setTitleBarButtonText("完成");
			bottomBar.setVisibility(View.VISIBLE);
			selectedDywords.clear();
			updateActionButton();
		} else {
			setTitleBarButtonText("编辑");
			bottomBar.setVisibility(View.GONE);
		}
	}

	/**
	 * The label is "设为已掌握" on tab 1, "重新学习" on tab 2, and empty on any other tab. The button is
	 * disabled while the selection is empty.
	 */
	public void updateActionButton() {
		String action = "";
		if (currentTab == 1) {
			action = "设为已掌握";
		} else if (currentTab == 2) {
			action = "重新学习";
		}

		int padding = DensityUtil.dpToPx(context, 50.0f);
		actionButton.setPadding(padding, 0, padding, 0);
		actionButton.setText(action);
		if (selectedDywords.size() == 0) {
			actionButton.setEnabled(false);
		} else {
			actionButton.setEnabled(true);
		}

	}

	public void setCurrentTab(int index) {
		// Choosing the tab already shown does nothing. Otherwise editMode is forced off before
		// toggleEditMode, so the bottom bar is hidden on every real tab change.
		if (currentTab != index) {
			if (editMode) {
				editMode = false;
			}
			currentTab = index;
			selectPage(currentTab);
			toggleEditMode();
			if (index != 0) {
				hideTitleBarExtras();
			} else {
				showTitleBarExtras();
			}
			// Resets the 50 dp side padding, but the label and enabled state are left as they
			// were, because updateActionButton is not called here.
			actionButton.setPadding(ScreenUtil.dpToPx(context, 50), 0, ScreenUtil.dpToPx(context, 50), 0);
			updateMeaningToggle();
			refreshTitleBar();

		}
	}

	/** * 更新显示隐藏释义
	 */
	final void updateMeaningToggle()
	{
		// The toggle button names the action it will take: "隐藏释义" while meanings are shown, "显示释义"
		// while they are hidden.
		if(showMeaning)
			setTitleBarTextButtonText("隐藏释义");
		else
			setTitleBarTextButtonText("显示释义");
	}

	final void selectPage(int page)
	{
		// Passes the page index on to the pager adapter.
		pagerAdapter.a(page);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Paired with MobclickAgent.onPause below, so the analytics session covers the time this
		// screen is visible.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
