/*
 * Settings screen for the listening mode, showing the interval in seconds and the repeat count
 * stored in UserPreferences. Tapping either row opens one shared dialog whose list gets a new
 * adapter, title and item listener each time. Picking an item marks it checked, saves the value
 * and updates the row text at once; the dialog stays open until the user closes it or taps outside
 * it.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.CheckableItemAdapter;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.dialog.CenteredDialog;
import cn.edu.garmero.wordsnet_d.ui.activity.base.BaseActivity2;

/**
 * 听音设置界面
 */
public class HuanboSettingActivity extends BaseActivity2 implements View.OnClickListener{

	private LinearLayout intervalLayout;
	private LinearLayout repeatLayout;
	private TextView intervalText;
	private TextView repeatText;

	private ListView dialogList;
	private TextView dialogTitle;
	private CheckableItemAdapter dialogAdapter;
	private CenteredDialog optionDialog;
	private View dialogView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_huanbo_setting);
		setHeaderTitle("听音");
		initViews();
		initData();
	}
	@Override
	protected String getPageTitle() {
		return "听音设置";
	}
	
	private void initViews() {
		intervalLayout	= (LinearLayout) findViewById(R.id.huanbo_setting_interval);
		intervalText	= (TextView) findViewById(R.id.huanbo_setting_interval_tv);
		repeatLayout 	= (LinearLayout) findViewById(R.id.huanbo_setting_repeat);
		repeatText		= (TextView) findViewById(R.id.huanbo_setting_repeat_tv);
		// Inflated once with no parent and shared by both dialogs, so each show call swaps its
		// adapter and title rather than building a new view.
		dialogView = LayoutInflater.from(this).inflate(R.layout.radio_button_dialog, null);
		dialogList = (ListView) dialogView.findViewById(R.id.radio_button_lv);
		dialogTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
	}
	private void initData() {
		intervalText.setText(UserPreferences.getHuanboIntervalTime() + "s");
		repeatText.setText("" + UserPreferences.getHuanboRepeatCount());
		intervalLayout.setOnClickListener(this);
		repeatLayout.setOnClickListener(this);
		// The dialog wraps the shared view and is reused for both settings.
		optionDialog = new CenteredDialog(this, dialogView, R.style.base_dialog, true);		// 初始化对话框
		optionDialog.setCanceledOnTouchOutside(true);
	}

	@Override
	public void onClick(View view){
		if(view == intervalLayout){
			showIntervalDialog();
		}else if(view == repeatLayout){
			showRepeatDialog();
		}
	}
	
	private void showRepeatDialog(){
		// Choices run from 1 to 3, so list position = value - 1; a stored count of 2 maps to index
		// 1.
		final Integer values[] = {1, 2, 3};
		dialogAdapter = new CheckableItemAdapter(this, values);
		dialogList.setAdapter(dialogAdapter);
		dialogTitle.setText("重复次数");
		optionDialog.show();
		
		// The check is applied after a new adapter is set, so the stored value is marked on the
		// list shown now.
		dialogAdapter.setCheckedIndex(UserPreferences.getHuanboRepeatCount() - 1);		// 设置原来的默认值
		// The listener is replaced on every open, so the shared list writes to whichever setting
		// opened it last.
		dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialogAdapter.setCheckedIndex(position);
				UserPreferences.setHuanboRepeatCount(values[position]);
				repeatText.setText("" + String.valueOf(values[position]));
			}
		});
	}
	private void showIntervalDialog(){
		// Intervals run from 1 to 4 seconds, with index = seconds - 1; a stored 3 s checks index
		// 2.
		final Integer values[] = {1, 2, 3, 4};
		dialogAdapter = new CheckableItemAdapter(this, values);
		dialogList.setAdapter(dialogAdapter);
		dialogTitle.setText("时间间隔");
		optionDialog.show();
		
		dialogAdapter.setCheckedIndex(UserPreferences.getHuanboIntervalTime() - 1);		// 设置原来的默认值
		dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialogAdapter.setCheckedIndex(position);
				UserPreferences.setHuanboIntervalTime(values[position]);
				intervalText.setText(String.valueOf(values[position]) + "s");
			}
		});
	}

}
