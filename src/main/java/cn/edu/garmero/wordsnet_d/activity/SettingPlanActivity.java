/*
 * Lets the user confirm or change study plans, in one of two layouts chosen by the startMode
 * extra. In first-run mode (0) it shows the single StudyPlan passed in the intent. Confirming
 * saves that plan, then either starts an audio download or finishes the screen and opens
 * MainActivity. In in-app mode it loads separate word and phrase plans into two cards, whose
 * checkboxes drive the enabled flags, the totals and the confirm button. Card taps open book or
 * study-mode selection with request code 10, and onActivityResult swaps in the plan that comes
 * back. The shared wordsPerDay field carries each computed daily amount from the show and summary
 * helpers back to their callers.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;
import cn.edu.garmero.wordsnet_d.data.StudyPlan;
import cn.edu.garmero.wordsnet_d.data.data_word.WordDataManager;
import cn.edu.garmero.wordsnet_d.db.WordDatabase;
import cn.edu.garmero.wordsnet_d.download.DownloadManager;
import cn.edu.garmero.wordsnet_d.settings.AudioFileHelper;
import cn.edu.garmero.wordsnet_d.settings.SettingsHelper;
import cn.edu.garmero.wordsnet_d.util.CalendarUtil;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;
import cn.edu.garmero.wordsnet_d.view.CustomDialog;
import cn.edu.garmero.wordsnet_d.view.FakeCheckBox;

import java.util.Calendar;

/**
 * Implements OnClickListener so the four card views registered with this can share one routing
 * method.
 */
public class SettingPlanActivity extends WordBaseActivity implements OnClickListener {
	// UI controls
	private LinearLayout planLayout;
	private LinearLayout wordPlanLayout;
	private LinearLayout wordDetailLayout;
	private LinearLayout phrasePlanLayout;
	private LinearLayout phraseDetailLayout;
	private TextView wordPlanLabel;
	private TextView wordPlanText;
	private TextView wordValueText;
	private TextView wordValueUnit;
	private TextView wordForecastText;
	private TextView wordChangeText;
	private TextView phraseLabel;
	private TextView phrasePlanText;
	private TextView phraseValueText;
	private TextView phraseValueUnit;
	private TextView phraseForecastText;
	private TextView phraseChangeText;
	private ImageView wordIcon;
	private ImageView phraseIcon;
	private Button confirmButton;
	private TextView planBookText;
	private TextView planDetailText;
	private TextView totalWordsText;
	private TextView totalPhrasesText;
	private TextView planChangeButton;
	private Button planConfirmButton;
	private TextView bookNamesText;
	
	// Activity state
	private int startMode;  // 0 for first startup, 1 for in-app change
	private WordDatabase database;
	private DownloadManager downloader;
	/**
	 * Unlearned count of the first-run plan's book; shown as the first total and used to forecast
	 * the finish date.
	 */
	private int unlearnedCount;
	/**
	 * Scratch value: each show and summary helper overwrites it and its caller reads it right
	 * after. Per-card values must be copied out, as wordPlanPerDay is, before the next card is
	 * rendered.
	 */
	private int wordsPerDay;
	
	// Study plan state
	StudyPlan wordStudyPlan = null;
	StudyPlan phraseStudyPlan = null;
	/**
	 * Per-card figures cached when a card is rendered; refreshTotals adds them up only for enabled
	 * cards.
	 */
	private int wordPlanUnlearned = 0;
	private int phrasePlanUnlearned = 0;
	private int wordPlanPerDay = 0;
	private int phrasePlanPerDay = 0;
	/**
	 * Book names of the loaded plans; they stay null while a card has no plan, which
	 * refreshBookNames treats as not selected.
	 */
	private String wordBookName;
	private String phraseBookName;
	
	// Checkboxes of the word and phrase plan cards
	FakeCheckBox wordCheckBox;
	FakeCheckBox phraseCheckBox;
	/**
	 * True only when the card's checkbox is on and its plan is non-null. Both the render path and
	 * the click listener enforce this, so the style methods may read the plan's type whenever it
	 * is true.
	 */
	boolean wordPlanEnabled;
	boolean phrasePlanEnabled;
	
	// Launch helpers
	public static void launchWithPlan(Context ctx, int startMode, String bookTvStr, StudyPlan myStudyPlan) {
		// Supplies the studyPlan extra that first-run mode reads without a null check, so mode 0
		// must be started through this helper. bookTvStr is optional and replaces the shown book
		// name only when non-empty.
		Intent intent = new Intent(ctx, SettingPlanActivity.class);
		intent.putExtra("startMode", startMode);
		intent.putExtra("bookTvStr", bookTvStr);
		intent.putExtra("studyPlan", myStudyPlan);
		ctx.startActivity(intent);
	}

	public static void launchWithMode(Context context, int mode) {
		// Sets only startMode, which suits in-app mode (1), where plans are loaded from storage
		// instead of the intent.
		Intent intent = new Intent(context, SettingPlanActivity.class);
		intent.putExtra("startMode", mode);
		context.startActivity(intent);
	}

	/* --- Lifecycle --------------------------------------------------------- */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to first-run mode when the extra is absent.
		startMode = getIntent().getIntExtra("startMode", 0);
		initTitleBar(1);

		// The layout must be chosen before bindViews, since each layout holds a different set of
		// view ids.
		if (startMode == 0) {
			setContentView(R.layout.activity_setting_plan_firstrun);
			setTitleText("开始学习");
		} else {
			setContentView(R.layout.activity_setting_plan_inapp);
			setTitleText("更换学习计划");
			setRightButton("", R.drawable.help_btn,
					rightButtonListener);
		}

		// Views are bound before the managers because initManagers immediately fills them through
		// setupStartMode or loadStudyPlans.
		bindViews();
		initManagers();
	}

	/* --- Initialization ---------------------------------------------------- */

	private void bindViews() {
		// These two totals exist in both layouts. Every other field below is bound for one mode
		// only and stays null in the other, so mode-specific methods must not run in the wrong
		// mode.
		totalWordsText = (TextView) findViewById(R.id.plan_total_word_amount_view);
		totalPhrasesText = (TextView) findViewById(R.id.plan_total_phrase_amount_view);
		if (startMode == 0) {
			planLayout = (LinearLayout) findViewById(R.id.plan_layout);
			planBookText = (TextView) findViewById(R.id.plan_book_view);
			planDetailText = (TextView) findViewById(R.id.plan_detail_view);
			planConfirmButton = (Button) findViewById(R.id.plan_confirm_button);
			planChangeButton = (TextView) findViewById(R.id.plan_change_view);
		} else {
			bookNamesText = (TextView) findViewById(R.id.plan_book_names_view);
			wordPlanLayout = (LinearLayout) findViewById(R.id.plan_word_layout);
			wordDetailLayout = (LinearLayout) findViewById(R.id.plan_word_detail_layout);
			phrasePlanLayout = (LinearLayout) findViewById(R.id.plan_phrase_layout);
			phraseDetailLayout = (LinearLayout) findViewById(R.id.plan_phrase_detail_layout);
			wordPlanLabel = (TextView) findViewById(R.id.plan_word_label_view);
			wordPlanText = (TextView) findViewById(R.id.plan_word_book_view);
			phraseLabel = (TextView) findViewById(R.id.plan_phrase_label_view);
			phrasePlanText = (TextView) findViewById(R.id.plan_phrase_book_view);
			wordIcon = (ImageView) findViewById(R.id.plan_word_icon);
			wordValueText = (TextView) findViewById(R.id.plan_word_value_view);
			wordValueUnit = (TextView) findViewById(R.id.plan_word_value_unit_view);
			wordForecastText = (TextView) findViewById(R.id.plan_word_forcast_view);
			wordChangeText = (TextView) findViewById(R.id.plan_word_change_view);
			phraseIcon = (ImageView) findViewById(R.id.plan_phrase_icon);
			phraseValueText = (TextView) findViewById(R.id.plan_phrase_value_view);
			phraseValueUnit = (TextView) findViewById(R.id.plan_phrase_value_unit_view);
			phraseForecastText = (TextView) findViewById(R.id.plan_phrase_forcast_view);
			phraseChangeText = (TextView) findViewById(R.id.plan_phrase_change_view);
			confirmButton = (Button) findViewById(R.id.plan_submit_button);
			wordCheckBox = (FakeCheckBox) findViewById(R.id.plan_word_checkbox);
			phraseCheckBox = (FakeCheckBox) findViewById(R.id.plan_phrase_checkbox);
		}
	}

	private void initManagers() {
		database = WordDatabase.getInstance(this);
		downloader = new DownloadManager(this, handler);
		if (startMode == 0) {
			setupStartMode();
		} else {
			loadStudyPlans();
		}
	}

	private void setupStartMode() {
		// Reads the plan put into the intent by launchWithPlan.
		final StudyPlan plan = (StudyPlan) getIntent().getSerializableExtra("studyPlan");
		unlearnedCount = database.getUnlearnedCount(plan.getBookIndex());
		String book = getIntent().getStringExtra("bookTvStr");
		if (book != null && book.length() > 0) {
			planBookText.setText(book);
		}
		// Plan type 1 is a deadline plan, summarised as its date plus a computed daily amount. Any
		// other type is a fixed daily amount, summarised with its forecast finish date.
		if (plan.getPlanType() == 1) {
			planDetailText.setText(buildDeadlineSummary(plan));
			planLayout.setBackgroundResource(R.drawable.setting_plan_option_2_checked);
		} else {
			planDetailText.setText(buildDailySummary(plan, unlearnedCount));
			planLayout.setBackgroundResource(R.drawable.setting_plan_option_1_checked);
		}
		planChangeButton.setOnClickListener(new ChangePlanClickListener(this));
		// Both summary helpers set wordsPerDay before returning, so the second total shows this
		// plan's daily amount.
		totalWordsText.setText(unlearnedCount + "");
		totalPhrasesText.setText(wordsPerDay + "");
		planConfirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves first, so the plan is stored and marked enabled before any download starts
				// or the screen finishes.
				savePlan(plan);
				checkLoginAndDownload();
			}
		});
	}

	/* --- Plan helpers ------------------------------------------------------ */

	private void showPlanDate(StudyPlan plan, int type) {
		// Renders a deadline plan onto the word card for type 1, otherwise onto the phrase card.
		// The plan's month is shown with 1 added, as formatDate does for Calendar.MONTH.
		StringBuilder sb = new StringBuilder();
		// Recomputed from the book's current unlearned count, so with a fixed deadline the daily
		// amount changes as words get learned.
		wordsPerDay = calculateWordsPerDay(plan.getBookIndex(), plan.getYear(), plan.getMonth(), plan.getDay());
		sb.append(plan.getYear()).append("-").append(plan.getMonth() + 1).append("-").append(plan.getDay());
		if (type == 1) {
			wordValueText.setText(sb.toString());
			wordValueUnit.setText("截止");
			wordForecastText.setText("预计每日学习新词 " + wordsPerDay + " 个");
		} else {
			phraseValueText.setText(sb.toString());
			phraseValueUnit.setText("截止");
			phraseForecastText.setText("预计每日学习新词 " + wordsPerDay + " 个");
		}
	}

	private void showPlanCount(StudyPlan plan, int unlearnedNum, int type) {
		// Fixed-amount plans keep their stored daily amount; only the forecast finish date is
		// derived, from the unlearned count.
		wordsPerDay = plan.getWordsPerDay();
		if (type == 1) {
			wordValueText.setText(plan.getWordsPerDay() + "");
			wordValueUnit.setText("个/日");
			wordForecastText.setText("预计 " + formatDate(unlearnedNum, plan.getWordsPerDay()) + " 完成");
		} else {
			phraseValueText.setText(plan.getWordsPerDay() + "");
			phraseValueUnit.setText("个/日");
			phraseForecastText.setText("预计 " + formatDate(unlearnedNum, plan.getWordsPerDay()) + " 完成");
		}
	}

	private String buildDeadlineSummary(StudyPlan plan) {
		// Same computation as showPlanDate, but returned as one two-line text for the first-run
		// card.
		wordsPerDay = calculateWordsPerDay(plan.getBookIndex(), plan.getYear(), plan.getMonth(), plan.getDay());
		return plan.getYear() + "-" + (plan.getMonth() + 1) + "-" + plan.getDay()
				+ "截止\n预计每日学习新词" + wordsPerDay + "个";
	}

	private String buildDailySummary(StudyPlan plan, int unlearnedNum) {
		wordsPerDay = plan.getWordsPerDay();
		return plan.getWordsPerDay() + "个/日\n预计" + formatDate(unlearnedNum, plan.getWordsPerDay()) + "完成";
	}

	private int calculateWordsPerDay(int bookId, int year, int month, int day) {
		// Queries the book's current unlearned count and passes it with the deadline to
		// CalendarUtil, which yields the daily amount. The date parameters keep the plan's own
		// month numbering.
		int unlearn = database.getUnlearnedCount(bookId);
		int perDay = CalendarUtil.getWordsPerDay(unlearn, this, year, month, day);
		Logger.debug("unlearnNum=" + unlearn + ",wordsNumPerDay=" + perDay);
		return perDay;
	}

	private String formatDate(int unlearnedNum, int amountPerDay) {
		// CalendarUtil projects the finish day from the count and the daily rate. Calendar.MONTH
		// is zero-based, hence the +1, so January prints as month 1.
		Calendar date = CalendarUtil.getFinishDate(unlearnedNum, amountPerDay);
		return date.get(Calendar.YEAR) + "-" + (date.get(Calendar.MONTH) + 1) + "-" + date.get(Calendar.DAY_OF_MONTH);
	}

	/* --- Download & persistence -------------------------------------------- */

	protected void savePlan(StudyPlan plan) {
		// Handler messages 0 and 1 bracket the save; SettingPlanHandler decides what each one
		// does.
		handler.sendMessage(handler.obtainMessage(0));
		// The saved first-run plan is always marked enabled.
		plan.setEnabled(true);
		WordDataManager.getInstance().saveStudyPlan(this, plan);
		handler.sendMessage(handler.obtainMessage(1));
		// The settings flag is cleared only after the save has completed.
		SettingsHelper.setNeedSetPlan(this, false);
	}

	void checkLoginAndDownload() {
		// When audio is needed, only the download starts here and this method does not finish the
		// screen. Otherwise the screen finishes at once.
		if (AudioFileHelper.needDownload(this, false)) {
			downloader.startDownload();
		} else {
			finishWithResult();
		}
	}

	public void finishWithResult() {
		// Closes each earlier screen of the selection flow that is still registered through its
		// static instance field, then closes this one.
		if (SelectStudyModeActivity.instance != null) {
			SelectStudyModeActivity.instance.goBack();
		}
		if (SelectBookActivity.instance != null) {
			SelectBookActivity.instance.finishActivity();
		}
		if (LoginActivity.instance != null) {
			LoginActivity.instance.closeActivity();
		}
		if (RegisterActivity.currentInstance != null) {
			RegisterActivity.currentInstance.closeActivity();
		}
		SettingPlanActivity.this.finish();
		// Only first-run mode opens MainActivity; in-app mode returns to whatever screen lies
		// beneath.
		if (startMode == 0) {
			MainActivity.launch(SettingPlanActivity.this);
		}
	}

	/* --- In-app mode: load + render two plan cards ------------------------- */

	private void loadStudyPlans() {
		// Either plan may come back null, which renders its card as not needed and disabled.
		wordStudyPlan = StudyPlan.loadWordPlan(this);
		phraseStudyPlan = StudyPlan.loadPhrasePlan(this);
		updateWordPlanView();
		updatePhrasePlanView();
		// Totals are computed after both cards are rendered, because they read the per-card fields
		// those renders set.
		refreshTotals();
		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmPlans();
			}
		});
	}

	/** Refresh the totals and confirm-button enabled state. */
	final void refreshTotals() {
		refreshBookNames();

		// Example: a word card enabled with 300 unlearned at 20 a day and a disabled phrase card
		// give 300 and 20. Also enabling a phrase card with 100 unlearned at 10 a day makes the
		// totals 400 and 30.
		int totalWords = 0;
		int totalPhrases = 0;
		if (wordPlanEnabled) {
			totalWords += wordPlanUnlearned;
			totalPhrases += wordPlanPerDay;
		}
		if (phrasePlanEnabled) {
			totalWords += phrasePlanUnlearned;
			totalPhrases += phrasePlanPerDay;
		}
		totalWordsText.setText(totalWords + "");
		totalPhrasesText.setText(totalPhrases + "");

		updateConfirmButton();
	}

	final void refreshBookNames() {
		// Lists only books whose name is known and whose checkbox is on. With none selected it
		// shows 无, with one it shows 仅 followed by that name, and with two it joins both names
		// with a comma.
		StringBuilder bookNames = new StringBuilder();
		int selected = 0;
		boolean wordBookChecked = false;
		boolean phraseBookChecked = false;

		if (wordBookName != null && wordBookName.length() > 0 
				&& wordCheckBox.isChecked()) {
			wordBookChecked = true;
			selected++;
		}
		if (phraseBookName != null && phraseBookName.length() > 0 
				&& phraseCheckBox.isChecked()) {
			phraseBookChecked = true;
			selected++;
		}
		if (selected == 0) {
			bookNames.append("无");
		} else if (selected == 1) {
			bookNames.append("仅");
			if (wordBookChecked) {
				bookNames.append(wordBookName);
			} else if (phraseBookChecked) {
				bookNames.append(phraseBookName);
			}
		} else {
			bookNames.append(wordBookName);
			bookNames.append(",");
			bookNames.append(phraseBookName);
		}
		bookNamesText.setText(bookNames.toString());
	}

	private void updateWordPlanView() {
		// The initial checkbox state comes from the stored enabled flag; the label shows the book
		// name with its unlearned/total counts.
		if (wordStudyPlan != null) {
			// Switch checked / unchecked view as needed
			if (wordStudyPlan.isEnabled()) {
				wordDetailLayout.setVisibility(View.VISIBLE);
				wordCheckBox.setChecked(true);
			} else {
				wordDetailLayout.setVisibility(View.GONE);
				wordCheckBox.setChecked(false);
			}

			// Cached for refreshTotals as well as shown in the label.
			wordPlanUnlearned = database.getUnlearnedCount(wordStudyPlan.getBookIndex());
			wordBookName = database.getBookName(ScreenUtil.getBookKey(wordStudyPlan.getBookIndex()));
			wordPlanText.setText(wordBookName + "(" + wordPlanUnlearned + "/" + database.getTotalCount(wordStudyPlan.getBookIndex()) + ")");

			if (wordStudyPlan.getPlanType() == 1) {
				showPlanDate(wordStudyPlan, 1);
			} else {
				showPlanCount(wordStudyPlan, wordPlanUnlearned, 1);
			}
			Logger.debug("initWordStudyPlan()中,everyDayNum=" + wordsPerDay);
			// Must follow the show call, which has just overwritten wordsPerDay with this card's
			// daily amount.
			wordPlanPerDay = wordsPerDay;
		} else {
			wordDetailLayout.setVisibility(View.GONE);
			wordPlanText.setText("暂时不需要");
			wordCheckBox.setChecked(false);
		}
		// Listeners are reattached on every render. Setting a click listener replaces the previous
		// one, so repeated renders from onActivityResult do not stack listeners.
		wordPlanLayout.setOnClickListener(this);
		wordChangeText.setOnClickListener(this);
		// With a null plan the checkbox was just unchecked, so the flag starts false.
		wordPlanEnabled = wordCheckBox.isChecked();
		updateWordPlanStyle();
		wordCheckBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forces the box back off when the card has no plan, so wordPlanEnabled never
				// becomes true without a plan.
				wordPlanEnabled = wordCheckBox.isChecked() && wordStudyPlan != null;
				wordCheckBox.setChecked(wordPlanEnabled);
				updateWordPlanStyle();
				refreshTotals();
			}
		});
	}

	final void updateWordPlanStyle() {
		// The background is resolved from a theme attribute so it follows the active theme.
		// Deadline plans (type 1) get option 2, other plans get option 1, and a disabled card gets
		// option 2's unchecked look.
		if (wordPlanEnabled) {
			if (wordStudyPlan.getPlanType() == 1) {
				TypedValue typedValue = new TypedValue();
				getTheme().resolveAttribute(R.attr.setting_plan_option_2_checked, typedValue, true);
				wordPlanLayout.setBackgroundResource(typedValue.resourceId);
			} else {
				TypedValue typedValue = new TypedValue();
				getTheme().resolveAttribute(R.attr.setting_plan_option_1_checked, typedValue, true);
				wordPlanLayout.setBackgroundResource(typedValue.resourceId);
			}
			wordDetailLayout.setVisibility(View.VISIBLE);
			wordPlanLabel.setTextColor(Color.WHITE);
			wordPlanText.setTextColor(Color.WHITE);
			wordIcon.setImageResource(R.drawable.setting_plan_open_icon_orange);
		} else {
			TypedValue typedValue = new TypedValue();
			getTheme().resolveAttribute(R.attr.setting_plan_option_2_uncheck, typedValue, true);
			wordPlanLayout.setBackgroundResource(typedValue.resourceId);
			wordDetailLayout.setVisibility(View.GONE);
			wordPlanLabel.setTextColor(Color.parseColor("#666666"));
			wordPlanText.setTextColor(Color.parseColor("#666666"));
			wordIcon.setImageResource(R.drawable.setting_plan_add_icon);
		}
	}

	/**
	 * Mirrors updateWordPlanView for the phrase card, writing the phrase fields and using the
	 * non-1 side of the show helpers.
	 */
	private void updatePhrasePlanView() {
		if (phraseStudyPlan != null) {
			if (phraseStudyPlan.isEnabled()) {
				phraseDetailLayout.setVisibility(View.VISIBLE);
				phraseCheckBox.setChecked(true);
			} else {
				phraseDetailLayout.setVisibility(View.GONE);
				phraseCheckBox.setChecked(false);
			}

			phrasePlanUnlearned = database.getUnlearnedCount(phraseStudyPlan.getBookIndex());
			phraseBookName = database.getBookName(ScreenUtil.getBookKey(phraseStudyPlan.getBookIndex()));
			phrasePlanText.setText(phraseBookName + "(" + phrasePlanUnlearned + "/" + database.getTotalCount(phraseStudyPlan.getBookIndex()) + ")");

			if (phraseStudyPlan.getPlanType() == 1) {
				showPlanDate(phraseStudyPlan, 2);
			} else {
				showPlanCount(phraseStudyPlan, phrasePlanUnlearned, 2);
			}
			Logger.debug("initPhraseStudyPlan()中,everyDayNum=" + wordsPerDay);
			// Copied right after the show call, before anything else can overwrite wordsPerDay.
			phrasePlanPerDay = wordsPerDay;
		} else {
			phraseDetailLayout.setVisibility(View.GONE);
			phrasePlanText.setText("暂时不需要");
			phraseCheckBox.setChecked(false);
		}
		phrasePlanLayout.setOnClickListener(this);
		phraseChangeText.setOnClickListener(this);
		phrasePlanEnabled = phraseCheckBox.isChecked();
		updatePhrasePlanStyle();
		phraseCheckBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				phrasePlanEnabled = phraseCheckBox.isChecked() && phraseStudyPlan != null;
				phraseCheckBox.setChecked(phrasePlanEnabled);
				updatePhrasePlanStyle();
				refreshTotals();
			}
		});
	}

	final void updatePhrasePlanStyle() {
		// Same theme-based styling as the word card. It reads the plan type only when the card is
		// enabled, which implies the plan exists.
		if (phrasePlanEnabled) {
			if (phraseStudyPlan.getPlanType() == 1) {
				TypedValue typedValue = new TypedValue();
				getTheme().resolveAttribute(R.attr.setting_plan_option_2_checked, typedValue, true);
				phrasePlanLayout.setBackgroundResource(typedValue.resourceId);
			} else {
				TypedValue typedValue = new TypedValue();
				getTheme().resolveAttribute(R.attr.setting_plan_option_1_checked, typedValue, true);
				phrasePlanLayout.setBackgroundResource(typedValue.resourceId);
			}
			phraseDetailLayout.setVisibility(View.VISIBLE);
			phraseLabel.setTextColor(Color.WHITE);
			phrasePlanText.setTextColor(Color.WHITE);
			phraseIcon.setImageResource(R.drawable.setting_plan_open_icon_orange);
		} else {
			TypedValue typedValue = new TypedValue();
			getTheme().resolveAttribute(R.attr.setting_plan_option_2_uncheck, typedValue, true);
			phrasePlanLayout.setBackgroundResource(typedValue.resourceId);
			phraseDetailLayout.setVisibility(View.GONE);
			phraseLabel.setTextColor(Color.parseColor("#666666"));
			phrasePlanText.setTextColor(Color.parseColor("#666666"));
			phraseIcon.setImageResource(R.drawable.setting_plan_add_icon);
		}
	}

	final void updateConfirmButton() {
		// The button is disabled only when neither card is enabled, so whenever it is usable at
		// least one plan will be saved as enabled.
		if (!wordPlanEnabled && !phrasePlanEnabled) {
			confirmButton.setEnabled(false);
		} else {
			confirmButton.setEnabled(true);
		}
	}

	/* --- Click routing ----------------------------------------------------- */

	@Override
	public void onClick(View v) {
		// Book taps and change-text taps lead to different screens. All four use request code 10,
		// the only code onActivityResult accepts.
		if (v == confirmButton) {
			// Confirm the combined plan choice
			confirmPlans();
		} else if (v == wordPlanLayout) {
			openWordBookSelect();
		} else if (v == wordChangeText) {
			openWordStudyMode();
		} else if (v == phrasePlanLayout) {
			openPhraseBookSelect();
		} else if (v == phraseChangeText) {
			openPhraseStudyMode();
		}
	}

	private void openWordStudyMode() {
		Intent intent = new Intent(this, SelectStudyModeActivity.class);
		// bookType 1 selects the word side; the phrase variant passes 2, matching the getBookType
		// check in onActivityResult.
		intent.putExtra("bookIndex", wordStudyPlan.getBookIndex());
		intent.putExtra("startMode", 1);
		intent.putExtra("bookType", 1);
		startActivityForResult(intent, 10);
	}

	private void openPhraseStudyMode() {
		Intent intent = new Intent(this, SelectStudyModeActivity.class);
		intent.putExtra("bookIndex", phraseStudyPlan.getBookIndex());
		intent.putExtra("startMode", 1);
		intent.putExtra("bookType", 2);
		startActivityForResult(intent, 10);
	}

	final void openPhraseBookSelect() {
		// Reads no current plan, so book selection works even when the card shows no plan.
		Intent intent = new Intent(this, SelectBookActivity.class);
		intent.putExtra("startMode", 1);
		intent.putExtra("bookType", 2);
		startActivityForResult(intent, 10);
	}

	final void openWordBookSelect() {
		Intent intent = new Intent(this, SelectBookActivity.class);
		intent.putExtra("startMode", 1);
		intent.putExtra("bookType", 1);
		startActivityForResult(intent, 10);
	}

	/* --- Confirm + save both plans ----------------------------------------- */

	protected void confirmPlans() {
		// Same 0/1 handler bracket as in savePlan.
		handler.sendMessage(handler.obtainMessage(0));

		// Each existing plan is stored with its card's checkbox state, so unchecking a card
		// disables its plan rather than deleting it.
		if (wordStudyPlan != null) {
			wordStudyPlan.setEnabled(wordPlanEnabled);
			wordStudyPlan.save(this);
			Logger.debug("点击确定按钮,wordStudyPlan:" + wordStudyPlan.toString() + ",wordBookIsChecked=" + wordPlanEnabled);
		}
		if (phraseStudyPlan != null) {
			phraseStudyPlan.setEnabled(phrasePlanEnabled);
			phraseStudyPlan.save(this);
			Logger.debug("点击确定按钮,phraseStudyPlan:" + phraseStudyPlan.toString() + ",phraseBookIsChecked=" + phrasePlanEnabled);
		}
		// Reloaded after both saves, so WordDataManager picks up both plans together.
		WordDataManager.getInstance().reloadStudyPlans(this);

		handler.sendMessage(handler.obtainMessage(1));
	}

	/* --- Sub-flow results -------------------------------------------------- */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 100 carries the chosen plan; any other result leaves the cards unchanged.
		// bookType 1 replaces the word plan and any other type replaces the phrase plan, and that
		// card is re-rendered before the totals.
		if (requestCode == 10 && resultCode == 100) {
			StudyPlan plan = (StudyPlan) data.getSerializableExtra("studyPlan");
			if (plan.getBookType() == 1) {
				wordStudyPlan = plan;
				updateWordPlanView();
			} else {
				phraseStudyPlan = plan;
				updatePhrasePlanView();
			}
			refreshTotals();
		}
	}

	/* --- Help dialog ------------------------------------------------------- */

	OnClickListener rightButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showHelpDialog();
		}
	};

	protected void showHelpDialog() {
		View dialogView = LayoutInflater.from(SettingPlanActivity.this).inflate(R.layout.dialog_help, null);
		TextView textView = (TextView) dialogView.findViewById(R.id.dialog_help_tv);
		LinearLayout buttonsLayout = (LinearLayout) dialogView.findViewById(R.id.buttons_layout);
		// The stacked button row is hidden; the single button shown below only dismisses the
		// dialog.
		buttonsLayout.setVisibility(View.GONE);
		textView.setText("1. 可以为单词和词组分别设置学习计划，然后组合在一起学习。\n\n2. 原“单词+词组”书已下架。购买了这类组合的用户，现在可免费学习相应词组书，原先的学习进度我们已帮您智能保存和转换。");

		Button button = (Button) dialogView.findViewById(R.id.button);
		button.setVisibility(View.VISIBLE);

		final CustomDialog dialog = new CustomDialog(SettingPlanActivity.this, dialogView, R.style.MyDialog, false);
		// Taps outside the dialog also dismiss it.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Initialized at construction, before onCreate, which is why initManagers can already hand it
	 * to DownloadManager.
	 */
	private Handler handler = new SettingPlanHandler(this);
}
