/*
 * Lets the user pick a phrase book and a plan duration. Phrase categories are loaded from
 * WordDatabase with their plan counts and shown alongside a plan list inside a ViewFlipper.
 * Listener classes handle list taps and seek bar changes and fill planType and dayCount.
 * Confirming in the bottom dialog passes those values to DataManager.changePlan, stores today's
 * date and closes the screen. Back steps to the previous flipper page before it finishes.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;
import cn.edu.garmero.wordsnet_d.config.SettingsHelper;
import cn.edu.garmero.wordsnet_d.data.phrase.DataManager;
import cn.edu.garmero.wordsnet_d.data.phrase.PhraseCategory;
import cn.edu.garmero.wordsnet_d.data.phrase.PhrasePlan;
import cn.edu.garmero.wordsnet_d.db.WordDatabase;
import cn.edu.garmero.wordsnet_d.util.CalendarUtil;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingDYPlanActivity extends WordBaseActivity implements
		OnClickListener {

	ViewFlipper flipper;
	// 标题
	TextView titleView;
	private ListView categoryList, planList;
	private PhraseCategoryAdapter categoryAdapter;
	PhrasePlanAdapter planAdapter;
	WordDatabase database;
	List<PhraseCategory> categories = new ArrayList<PhraseCategory>();
	List<PhrasePlan> plans = new ArrayList<PhrasePlan>();
	List<Integer> selectedIds = new ArrayList<Integer>();

	public static void launch(Context context) {
		context.startActivity(new Intent(context, SettingDYPlanActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHeaderMode(1);
		this.setHeaderTitle("选择短语书");
		setContentView(R.layout.setting_dy_plan);
		database = WordDatabase.getInstance(this);
		categories = database.getPhraseCategories();
		for (PhraseCategory item : categories) {
			// Each category's plan count is stored before the adapters are created in
			// bindListeners.
			item.setPlanCount(database.countPhrasePlans(item.getId()));
			Log.i("cate", item.getName() + "," + item.getId() + "," + item.getPlanCount());
		}
		// Must run before bindListeners, which uses the views and dialog created here.
		initViews();
		bindListeners();
	}

	// 选择修改计划弹出
	Dialog sheetDialog;
	// 选择修改计划控件
	private View dialogView;
	// 确认修改
	private TextView confirmButton;
	// 取消设置计划
	private TextView cancelButton;
	TextView durationLabel;
	SeekBar durationSeekBar;
	// 学习天数
	int dayCount;
	// 学习计划类别
	int planType;

	private void initViews() {
		categoryList = (ListView) findViewById(R.id.dyplan_cate_list);
		flipper = (ViewFlipper) findViewById(R.id.dyplan_flipper);
		titleView = (TextView) findViewById(R.id.dyplan_title);
		planList = (ListView) findViewById(R.id.dyplan_plan_list);
		dialogView = LayoutInflater.from(this).inflate(
				R.layout.setting_dy_plan_dialog, null);
		sheetDialog = new Dialog(this, R.style.bottomDialog);
		durationSeekBar = (SeekBar) dialogView
				.findViewById(R.id.dyplan_duration_seek);
		durationLabel = (TextView) dialogView
				.findViewById(R.id.dyplan_duration_value);
		confirmButton = (TextView) dialogView
				.findViewById(R.id.dyplan_compete);
		cancelButton = (TextView) dialogView.findViewById(R.id.dyplan_cancel);

	}

	private void bindListeners() {
		categoryAdapter = new PhraseCategoryAdapter(this);
		categoryList.setAdapter(categoryAdapter);
		planAdapter = new PhrasePlanAdapter(this);
		planList.setAdapter(planAdapter);
		categoryList.setOnItemClickListener(new PhraseCategoryClickListener(this));
		planList.setOnItemClickListener(new PhrasePlanClickListener(this));
		// The seek bar runs from 0 to 50, and PlanDurationSeekListener receives its changes.
		durationSeekBar.setMax(50);
		durationSeekBar.setOnSeekBarChangeListener(new PlanDurationSeekListener(
				this));
		// The dialog view is made as wide as the screen and its window is placed with bottom
		// gravity. Touching outside the dialog does not dismiss it.
		dialogView.setMinimumWidth(ScreenUtil.getScreenWidth((Context) this));
		Window w = sheetDialog.getWindow();
		WindowManager.LayoutParams attributes = w.getAttributes();
		attributes.x = 0;
		attributes.y = -1000;
		attributes.gravity = Gravity.BOTTOM;
		sheetDialog.onWindowAttributesChanged(attributes);
		sheetDialog.setContentView(dialogView);
		sheetDialog.setCanceledOnTouchOutside(false);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves the flipper one page earlier, or finishes on the first page, and is always
		// consumed. Other keys return false without calling super.
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (flipper.getDisplayedChild() > 0) {
				flipper.setDisplayedChild(flipper.getDisplayedChild() - 1);
			} else {
				this.finish();
			}
			ret = true;
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dyplan_compete:
			// Uses whatever planType and dayCount the listeners last set; both start at 0.
			DataManager.getInstance().changePlan(this, planType, dayCount);
			SettingsHelper.setPhrasePlanDate(this,
					CalendarUtil.today());
			sheetDialog.dismiss();
			finish();
			break;
		case R.id.dyplan_cancel:
			sheetDialog.dismiss();
			break;
		}
	}
}
