/*
 * Shows the rest or result screen between exam rounds. refreshView reads the shared StudyProgress
 * singleton and DbManager to choose between a plan-finished view, with punch and done buttons, and
 * a study-time view whose title and focused button depend on the minutes studied. When the plan is
 * finished but today is not punched, the punch date is saved locally on display, and tapping punch
 * uploads it through PunchRecordManager with uiHandler passed along. Button taps call back into
 * ExamRunActivity to exit or resume the exam. onAttach must run before onCreateView, and bindViews
 * before refreshView.
 */
package cn.edu.garmero.wordsnet_d.fragments.fragments_word;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.ExamRunActivity;
import cn.edu.garmero.wordsnet_d.activity.RegisterActivity;
import cn.edu.garmero.wordsnet_d.activity.ShowRegularActivity;
import cn.edu.garmero.wordsnet_d.activity.StudyProgress;
import cn.edu.garmero.wordsnet_d.data.DebugUtil;
import cn.edu.garmero.wordsnet_d.db.DbManager;
import cn.edu.garmero.wordsnet_d.manager.PunchRecordManager;
import cn.edu.garmero.wordsnet_d.manager.ExamDataLoader;
import cn.edu.garmero.wordsnet_d.util.CalendarUtil;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;
import cn.edu.garmero.wordsnet_d.view.CalendarDayView;
import cn.edu.garmero.wordsnet_d.settings.SettingsHelper;

import java.util.Calendar;

public class RestFragment extends Fragment implements OnClickListener {
	// 当前fragment是第几个
	int position;
	// 底部该在左右的文字
	TextView countText, secondaryCountText;
	// 休息等文字
	TextView titleText, hintText, dayCountText, extraText;;
	// 状态图片和帮助图标
	ImageView statusImage, helpIcon;
	// 结果页面背景
	RelativeLayout panel, extraPanel;
	// 打卡，休息，完成按钮
	Button punchButton, restButton, doneButton;

	Activity hostActivity;
	private View rootView;
	ExamRunActivity examActivity;
	/**
	 * Assigned in bindViews from StudyProgress.getInstance(), so refreshView must not run before
	 * bindViews.
	 */
	StudyProgress studyState;

	/**
	 * @param position
	 *            当前fragment是第几个
	 */
	public RestFragment(int position) {
		// Only position 0 fills secondaryCountText; any other value hides extraPanel and extraText
		// in refreshView.
		this.position = position;
	}

	/**
	 * Leaves position at 0, so a fragment built this way shows the new-word count.
	 */
	public RestFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_rest, null);
		
		/** 声明变量 */
		examActivity = (ExamRunActivity) hostActivity;
		
		/** 绑定控件 */
		bindViews();
		
		/** 显示内容 */
		refreshView();

		return rootView;
	}

	/**
	 * Can be called again after creation to redraw; it re-registers the same click listeners on
	 * each call.
	 */
	public void refreshView() {
		/** 判断补打卡 */
		if (studyState.isPlanFinished() && !DbManager
				.getInstance(examActivity).isPunchedToday()) {
			supplementPunch();
		}
		
		/** 设置顶部空间 */
		int padding = ScreenUtil.getScreenHeight(hostActivity) * 1 / 11;
		rootView.findViewById(R.id.fragment_rest_topView).setPadding(0,
				padding, 0, padding);
		
		/** 填入数据 */
		dayCountText.setText(""+studyState.getDayCount());
		if (studyState.isPlanFinished()) {
			SettingsHelper.setRestReminder(hostActivity, false);
			titleText.setText(getResources().getString(R.string.finish_schedule));
			// Already punched: the single button reads "完成" and exits. Not punched: it reads "打卡",
			// a shown event is logged, and a separate done button lets the user leave without
			// punching.
			if (DbManager.getInstance(examActivity).isPunchedToday()) {
				punchButton.setText("完成");
				doneButton.setVisibility(View.GONE);
			} else {
				punchButton.setText("打卡");
				DebugUtil.onPunchShown(hostActivity);
				doneButton.setVisibility(View.VISIBLE);
			}
			panel.setVisibility(View.VISIBLE);
			// focusPunchButton makes hintText visible and sets the study-time image, so the lines
			// that hide the hint and set finish_plan must follow it.
			focusPunchButton();
			hintText.setVisibility(View.GONE);
			restButton.setVisibility(View.GONE);
			statusImage.setImageResource(R.drawable.finish_plan);
		} else {
			doneButton.setVisibility(View.GONE);
			// 显示计时
			int time = (int) (studyState.getStudyTime() / 1000);
			int min = time / 60;
			int sec = time;
			if (min > 0) {
				sec = time % (min * 60);
			}
			
			String timeString;
			if (min == 0) {
				timeString = sec + "秒";
			} else {
				timeString = min + "分" + sec + "秒";
			}

			// Exactly 20, 40, 60 or 80 minutes shows a milestone title and hint; any other count
			// shows the elapsed time, focusing rest below 20 minutes and punch at or above it.
			switch (min) {
			case 20:
				titleText.setText(getResources()
						.getString(R.string.study_schedule_20));
				hintText.setText(getResources().getString(R.string.go_on));
				focusPunchButton();
				break;
			case 40:
				titleText.setText(getResources()
						.getString(R.string.study_schedule_40));
				hintText.setText(getResources()
						.getString(R.string.go_on_forty_minutes));
				focusPunchButton();
				break;
			case 60:
				titleText.setText(getResources()
						.getString(R.string.study_schedule_60));
				hintText.setText(getResources().getString(R.string.go_on_60));
				focusPunchButton();
				break;
			case 80:
				titleText.setText(getResources()
						.getString(R.string.study_schedule_80));
				hintText.setText(getResources().getString(R.string.go_on_80));
				focusPunchButton();
				break;
			default:
				titleText.setText("您刚才学习了" + timeString);
				if (min < 20) {
					focusRestButton();
				} else {
					focusPunchButton();
				}
				// Runs after the focus call, so the hint stays hidden even when focusPunchButton
				// made it visible.
				hintText.setVisibility(View.GONE);
				break;
			}
		}
		countText.setText("" + studyState.getStudiedCount()); // 显示左下角数字
		if (position == 0) {
			secondaryCountText.setText("" + studyState.getNewCount()); // 显示右下角数字
		} else {
			extraPanel.setVisibility(View.GONE);
			extraText.setVisibility(View.GONE);
		}

		// 为继续学习，休息，完成，帮助按钮添加监听
		punchButton.setOnClickListener(this);
		restButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		helpIcon.setOnClickListener(this);
	}

	/**
	 * 使打卡按钮获得焦点
	 */
	private void focusPunchButton() {
		hintText.setVisibility(View.VISIBLE);
		statusImage.setImageResource(R.drawable.finish_study_time);

		// Both buttons get focusable and focusable-in-touch-mode set, so requestFocus can move
		// focus in touch mode and the other button cannot keep it.
		punchButton.setFocusable(true);
		restButton.setFocusable(false);
		punchButton.setFocusableInTouchMode(true);
		restButton.setFocusableInTouchMode(false);
		punchButton.requestFocus();
	}

	/**
	 * 使休息按钮获得焦点
	 */
	private void focusRestButton() {
		statusImage.setImageResource(R.drawable.finish_study);

		punchButton.setFocusable(false);
		restButton.setFocusable(true);
		punchButton.setFocusableInTouchMode(false);
		restButton.setFocusableInTouchMode(true);
		restButton.requestFocus();
	}

	/** 绑定view */
	private void bindViews() {
		titleText = (TextView) rootView
				.findViewById(R.id.fragment_rest_titleText);
		countText = (TextView) rootView
				.findViewById(R.id.fragment_rest_countText);
		secondaryCountText = (TextView) rootView
				.findViewById(R.id.fragment_rest_countText2);
		hintText = (TextView) rootView
				.findViewById(R.id.fragment_rest_finishView1);
		punchButton = (Button) rootView
				.findViewById(R.id.fragment_rest_continueButton);
		restButton = (Button) rootView
				.findViewById(R.id.fragment_rest_restButton);
		studyState = StudyProgress.getInstance();
		statusImage = (ImageView) rootView
				.findViewById(R.id.fragment_rest_statusImage);
		panel = (RelativeLayout) rootView
				.findViewById(R.id.fragment_rest_panelView);
		dayCountText = (TextView) rootView
				.findViewById(R.id.fragment_rest_dayCountView);
		helpIcon = (ImageView) rootView
				.findViewById(R.id.fragment_rest_helpIcon);
		extraPanel = (RelativeLayout) rootView
				.findViewById(R.id.fragment_rest_extraPanel);
		extraText = (TextView) rootView
				.findViewById(R.id.fragment_rest_extraText);
		doneButton = (Button) rootView
				.findViewById(R.id.fragment_rest_doneButton);
	}

	// 补打卡上传结果的Handler
	private Handler uiHandler = new RestFragmentHandler(this);

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_rest_helpIcon:
			ShowRegularActivity.launch(examActivity, 0);
			break;
		// Not finished, or finished and already punched: exits the exam. Finished but not punched:
		// uploads a punch.
		case R.id.fragment_rest_continueButton:
			// 如果今天完成了学习量
			if (studyState.isPlanFinished()) {

				if (DbManager
						.getInstance(examActivity).isPunchedToday()) {
					// 今天已经打卡
					examActivity.exitExam();
				} else {
					// 进行补打卡操作
					DebugUtil.onPunchClicked(hostActivity);
					// Only logged-in users upload; otherwise RegisterActivity opens and the punch
					// is logged as failed with the reason "未登录".
					if (ExamDataLoader.getInstance(examActivity)
							.isLoggedIn()) {
						requestMakeupPunch();
					} else {
						// 未登陆则进入注册页面
						RegisterActivity.launch(examActivity, 0);

						DebugUtil.onPunchFailed(hostActivity, "未登录");

					}
				}
			} else {
				// 未完成学习量
				examActivity.exitExam();
			}
			break;
		case R.id.fragment_rest_restButton:
			// The rest button resumes the exam instead of leaving it.
			examActivity.resumeExam();
			break;
		case R.id.fragment_rest_doneButton:
			Logger.log("点击完成记录时间");
			examActivity.exitExam();
			break;
		default:
			break;
		}
	}

	/**
	 * 补打卡，保存补打卡的日期
	 */
	public void supplementPunch() {
		// 超过三点或今天开始学习则打卡到今天，否则打卡到昨天
		String punchedTime;
		// After today's three o'clock the date is today; before it, today only when the activity's
		// calendar is on the current date, else yesterday. E.g. at 01:30 with the activity
		// calendar on the previous date, yesterday is saved.
		Calendar currentTime = Calendar.getInstance();
		if (currentTime.after(CalendarUtil.getTodayThreeOClock())) {
			Logger.log("补打卡--学习时间超过三点");
			punchedTime = "" + CalendarUtil.getToday();
		} else if (isSameDay(currentTime)) {
			Logger.log("补打卡--是今天开始学习");
			punchedTime = "" + CalendarUtil.getToday();
		} else {
			Logger.log("补打卡--学习时间没超过三点");
			punchedTime = "" + CalendarUtil.getYesterday();
		}
		Logger.log("保存的补打卡时间："+punchedTime);
			SettingsHelper.setSupplementPunchTime(
					examActivity, punchedTime);
	}

	/**
	 * Compares only the year, month and day of the activity's calendar field with currentTime; the
	 * time of day is ignored.
	 */
	private boolean isSameDay(Calendar currentTime) {
		int currentYear = examActivity.calendar.get(Calendar.YEAR);
		int currentMonth = examActivity.calendar.get(Calendar.MONTH);
		int currentDay = examActivity.calendar.get(Calendar.DAY_OF_MONTH);
		int year = currentTime.get(Calendar.YEAR);
		int month = currentTime.get(Calendar.MONTH);
		int day = currentTime.get(Calendar.DAY_OF_MONTH);
		return currentYear == year && currentMonth == month && currentDay == day;
	}

	/**
	 * 请求补打卡
	 */
	protected void requestMakeupPunch() {
		// Sends message 0 to uiHandler before starting the upload; the same handler is then passed
		// to uploadPunch.
		uiHandler.sendMessage(uiHandler
				.obtainMessage(0));
		// 超过三点或今天开始学习则打卡到今天，否则打卡到昨天
		Calendar currentTime = Calendar.getInstance();
		// Uses the same three-way date rule as supplementPunch, mapped to CalendarDayView.TODAY or
		// YESTERDAY; both methods must change together so the uploaded day matches the saved one.
		if (currentTime.after(CalendarUtil.getTodayThreeOClock())) {
			Logger.log("补打卡--学习时间超过三点");
			PunchRecordManager.getInstance(hostActivity).uploadPunch(
					uiHandler, CalendarDayView.TODAY);
		} else if (isSameDay(currentTime)) {
			Logger.log("补打卡--是今天开始学习");
			PunchRecordManager.getInstance(hostActivity).uploadPunch(
					uiHandler, CalendarDayView.TODAY);
		} else {
			Logger.log("补打卡--学习时间没超过三点");
			PunchRecordManager.getInstance(hostActivity).uploadPunch(
					uiHandler, CalendarDayView.YESTERDAY);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored for the cast in onCreateView and as the context for the screen-height, reminder
		// and logging calls.
		hostActivity = activity;
	}
}
