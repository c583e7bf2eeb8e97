/*
 * Lets the user page through the phrase books from WordDao, see each book's new, learning, review
 * and mastered counts, pick one book with a daily count, and start the phrase exam. onCreate loads
 * the books and builds the views and dialogs. onResume reads the stored book id from
 * UserPreferences and puts the pager on it. Each page change goes through the handler, which
 * reloads the counts and refreshes the screen. The exam launches directly only from the stored
 * book's page; another page first goes through a switch confirm dialog and the daily-count dialog.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.ImageChoicePagerAdapter;
import cn.edu.garmero.wordsnet_d.adapter.WordListAdapter;
import cn.edu.garmero.wordsnet_d.bean.review.WordBook;
import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.dialog.CenteredDialog;
import cn.edu.garmero.wordsnet_d.logic.StudyPlanManager;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;
import cn.edu.garmero.wordsnet_d.ui.view.MyViewPager;
import cn.edu.garmero.wordsnet_d.util.DateUtil;
import cn.edu.garmero.wordsnet_d.util.DensityUtil;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DyWordActivity extends BaseToolbarActivity implements View.OnClickListener {
	// view
	private TextView bookNameText;// 短语书名
	private TextView totalText;// 短语总数
	private TextView keywordButton;// 关键词按钮
	private TextView setCountButton;// 设置个数按钮
	private TextView startButton;// 进入学习测试
	private TextView countText;// 自定义设置的数量
	private TextView selectedBookNameText;// 当前选择的短语名
	private ProgressBar masteredBar;// 已掌握进度条
	private ProgressBar reviewBar;// 待复习进度条
	private ProgressBar learningBar;// 学习中进度条
	private ProgressBar newBar;// 新词进度条
	private TextView reviewCountText;//待复习词数
	private TextView learningCountText;// 学习中词数
	private TextView newCountText;// 新词词数
	private TextView percentText;// 已掌握百分比
	private TextView indexText;// 序列
	private ScrollView scrollView;
	private LinearLayout layoutPanel;
	private FrameLayout topFrame;
	private ImageView prevButton;
	private ImageView nextButton;
	private MyViewPager viewPager;
	// dialog
	private Dialog keywordDialog;// 关键词对话框
	private Dialog settingDialog;// 设定每日学习短语对话框
	// view
	private View keywordView;// 对话框视图
	private View settingView;// 对话框视图
	private TextView sceneTitle;
	private SeekBar countSeekBar;// 拖动条
	private TextView confirmButton;// 确定按钮
	private TextView cancelButton;// 取消按钮
	private ListView keywordList;
	// data
	private ImageChoicePagerAdapter pagerAdapter;
	/**
	 * Daily count being edited in the setting dialog. The seek bar keeps it within 1..50, and a
	 * stored -1 from UserPreferences is replaced by 5 before use.
	 */
	private int setCount;// 设置的数量
	/**
	 * Position in wordBooks of the page on screen. -1 means no book, which loadWordCounts and
	 * refreshUi show as an empty screen.
	 */
	private int currentIndex;
	/**
	 * Id of the book at currentIndex, kept in step by the handler and onResume. Every WordDao
	 * count and keyword query is made with it.
	 */
	private int currentBookId;
	/**
	 * -1 when the stored id matches no book. It is mirrored into pagerAdapter.selectedIndex
	 * whenever it changes.
	 */
	private int selectedIndex; // 已选图标的索引
	private int selectedBookId;// 已选短语书id
	private int totalCount;
	private int newCount;
	private int learningCount;
	private int reviewCount;
	private int masteredCount;
	/**
	 * Set by updateStartButton when today's learnable count is 0. Start must then check the
	 * remaining content and open a new study day before launching.
	 */
	private boolean allLearned;
	private List<WordBook> wordBooks = new ArrayList<>();// 短语书列表
	private final List<Integer> bookDrawableIds = new ArrayList<>();
	private List<WordBean> keywords = new ArrayList<WordBean>();// 关键词集合
	private WordDao manager;

	/**
	 * Builds one drawable id per book, named dybook_<id>, in the same order as wordBooks so pager
	 * positions match book indexes.
	 */
	private void loadDrawableIds() {
		for (int i = 0; i < wordBooks.size(); i++) {
			String resName = "dybook_" + wordBooks.get(i).getId();
			int id = this.getDrawableId(resName);
			this.bookDrawableIds.add(id);
		}
	}

	/**
	 * Finds the screen's views and builds both dialogs. The keyword dialog is sized here to 80% by
	 * 60% of the screen, e.g. 1080x2000 gives 864x1200; the setting dialog is placed later in
	 * setupViews.
	 */
	private void initViews() {
		scrollView = findViewById(R.id.activity_dy_word_scroll_view);
		LinearLayout linearLayout = findViewById(R.id.ll_content_parent);
		LinearLayout dyKeyword = findViewById(R.id.ll_dyword_key_word);
		setCountButton = findViewById(R.id.tv_dyword_set);//每日设置按钮
		layoutPanel = findViewById(R.id.ll_dyword_word_amount);//词数量
		topFrame = findViewById(R.id.fl_dyword_top_frame);
		prevButton = findViewById(R.id.tv_choice_image_prev);
		nextButton = findViewById(R.id.tv_choice_image_next);
		viewPager = findViewById(R.id.vp_dy_word_list);
		bookNameText = findViewById(R.id.tv_dyword_name);//短语书名称
		totalText = findViewById(R.id.tv_word_amount_total);//短语数量
		keywordButton = findViewById(R.id.tv_dyword_key);//关键词
		reviewBar = findViewById(R.id.pb_dyword_progress_review);
		learningBar = findViewById(R.id.pb_dyword_progress_learning);
		newBar = findViewById(R.id.pb_dyword_progress_new);
		masteredBar = findViewById(R.id.pb_dyword_progress_mastered);
		reviewCountText = findViewById(R.id.tv_dyword_amount_review);
		learningCountText = findViewById(R.id.tv_dyword_amount_learning);
		newCountText = findViewById(R.id.tv_dyword_amount_new);
		percentText = findViewById(R.id.tv_dyword_progress_percent);//学会数量占短语总数的百分比
		indexText = findViewById(R.id.tv_choice_image_index);
		startButton = findViewById(R.id.activity_dy_word_start_button);
		selectedBookNameText = findViewById(R.id.tv_selected_book_name);//选择的短语书名
		// 关键词对话框
		keywordView = LayoutInflater.from(this).inflate(R.layout.dialog_keyword, null);
		keywordDialog = new Dialog(this, R.style.Theme_AppCompat_Light_Dialog_Alert); // 创建自定义对话框
		keywordDialog.setContentView(keywordView);
		Window dialogWindow = keywordDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		int screenHeight = ScreenUtil.getScreenHeight();
		int screenWidth = ScreenUtil.getScreenWidth();

		lp.width = (int) (screenWidth * 0.8);
		lp.height = (int) (screenHeight * 0.6);
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
		keywordList = keywordView.findViewById(R.id.lv_dyword_keywords);
		// 每日学习设定对话框
		settingView = LayoutInflater.from(this).inflate(R.layout.dialog_day_dyword_set, null);
		settingDialog = new Dialog(this, R.style.Dialog_No_Border); // 创建自定义对话框
		countSeekBar = settingView.findViewById(R.id.sb_dyword_count);
		countText = settingView.findViewById(R.id.tv_dyword_every_set_count);
		confirmButton = settingView.findViewById(R.id.TV_dialog_coonfirm);//确定按钮
		cancelButton = settingView.findViewById(R.id.TV_dialog_cancel);//取消按钮
	}

	/*
		计算新词、学习中、待复习、总数和已掌握的个数
	 */
	private void loadWordCounts() {
		// Counts come from four WordDao queries on the current book, and mastered is what is left.
		// For example, total 100, new 60, learning 20 and review 5 give mastered 15.
		if(this.currentIndex != -1) {
			this.newCount = this.manager.getDyNewCount(this.currentBookId);
			this.learningCount = this.manager.getDyLearningCount(this.currentBookId);
			this.reviewCount = this.manager.getDyReviewCount(this.currentBookId);
			this.totalCount = this.manager.getDyTotalCount(this.currentBookId);
			this.masteredCount = this.totalCount - this.newCount - this.learningCount - this.reviewCount;
		} else {
			this.newCount = 0;
			this.learningCount = 0;
			this.reviewCount = 0;
			this.masteredCount = 0;
			this.totalCount = 0;
		}
	}

	/**
	 * Must run after initViews, because it sizes and wires the views found there. It also builds
	 * the pager adapter over bookDrawableIds, so loadDrawableIds must already have run.
	 */
	private void setupViews() {
		//设置各部分的布局，topFrame的大小，viewpager的大小，layoutPanel的大小等
		ViewGroup.LayoutParams params = topFrame.getLayoutParams();
		// Heights are fractions of screen height: with 2000 px, the top frame gets 450 and the
		// pager 800, and the panel gets a quarter of the height less 50 dp.
		params.height = (int) (ScreenUtil.getScreenHeight() * 0.9f / 4);
		topFrame.setLayoutParams(params);
		params = viewPager.getLayoutParams();
		params.height = (int) (ScreenUtil.getScreenHeight() * 1.6f / 4);
		viewPager.setLayoutParams(params);
		params = layoutPanel.getLayoutParams();
		params.height = (int) ((ScreenUtil.getScreenHeight() - DensityUtil.dp2px(50.0F)) * 1.0f / 4);
		layoutPanel.setLayoutParams(params);
		// Posted so the scroll runs after layout, when the main content has a measured height to
		// scroll past.
		this.scrollView.post(() -> this.scrollView.scrollTo(0, DyWordActivity.this
				.findViewById(R.id.dy_word_main_content_layout).getMeasuredHeight()));
		// 加载关键词、每日设定、开始学习及翻页按钮点击事件
		startButton.setOnClickListener(this);
		keywordButton.setOnClickListener(this);
		setCountButton.setOnClickListener(this);
		this.prevButton.setOnClickListener(this);
		this.nextButton.setOnClickListener(this);
		// The adapter shares this activity's handler, so its messages reach the same switch as
		// page changes.
		this.pagerAdapter = new ImageChoicePagerAdapter(this, bookDrawableIds, handler);
		this.viewPager.setAdapter(this.pagerAdapter);
		this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Page changes are routed through handler message 1, so selection, arrows, counts
				// and UI are all updated in one place.
				Message message = DyWordActivity.this.handler.obtainMessage(1);
				message.arg1 = position;
				DyWordActivity.this.handler.sendMessage(message);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		sceneTitle = keywordView.findViewById(R.id.tv_dialog_title);
		sceneTitle.setText("场景关键词");
		//seekbar改变
		countSeekBar.setMax(50);
		countSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 0 is raised to 1, so the daily count always lies between 1 and the seek
				// bar max of 50.
				if (progress == 0) {
					progress = 1;
				}
				setCount = progress;
				countText.setText(setCount + "");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		// 每日学习设定对话框
		int dialogWidth = ScreenUtil.getScreenWidth();
		settingView.setMinimumWidth(dialogWidth);
		Window mWindow = settingDialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.x = 0;
		// The setting dialog sits at the bottom of the screen at full screen width. Touching
		// outside does not close it, so the user must press Confirm or Cancel.
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		settingDialog.onWindowAttributesChanged(lp);
		settingDialog.setContentView(settingView);
		settingDialog.setCanceledOnTouchOutside(false);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	/**
	 * With a stored book, chooses the Start label from today's learnable count and records
	 * allLearned; with none, disables Start. refreshUi, which runs after this in onResume,
	 * re-enables Start for any page shown.
	 */
	private void updateStartButton() {
		if (UserPreferences.getDybookId() != -1) {// 如果选择了短语书
			if (this.manager.getDyTodayLearnCount() > 0) {// 若还有可学词
				this.allLearned = false;
				this.startButton.setText("开始学习短语");
			} else {
				this.allLearned = true;
				this.startButton.setText("学有余力，再学一组");
			}
		} else {
			this.startButton.setText("开始学习短语");
			this.startButton.setEnabled(false);
		}
	}

	/*
		刷新ui
	 */
	private void refreshUi() {
		if(this.currentIndex != -1) {
			// 设置短语总数和进度等
			this.bookNameText.setText(this.wordBooks.get(this.currentIndex).getName());
			this.totalText.setText("(总共" + this.totalCount + "条)");
			this.reviewBar.setMax(this.totalCount);
			this.learningBar.setMax(this.totalCount);
			this.newBar.setMax(this.totalCount);
			this.masteredBar.setMax(this.totalCount);
			this.keywordButton.setEnabled(true);
			this.keywordButton.setTextColor(Color.parseColor("#ffffff"));
			// Set-count only works on the page of the stored book. Start on any other page must go
			// through showConfirmDialog first.
			if(this.currentIndex == this.selectedIndex) {
				this.setCountButton.setEnabled(true);
				this.setCountButton.setTextColor(Color.parseColor("#ffffff"));
				this.startButton.setEnabled(true);
			} else {
				this.setCountButton.setEnabled(false);
				this.setCountButton.setTextColor(Color.parseColor("#a7e3cf"));
				this.startButton.setEnabled(true);
			}
			// The selected-book label and the set-count text follow the stored book, not the page
			// on screen.
			if(this.selectedIndex != -1) {
				this.selectedBookNameText.setText(this.wordBooks.get(this.selectedIndex).getName());
				this.setCountButton.setText("设置个数:" + UserPreferences.getDybookEveryDayNumber());
			} else {
				this.selectedBookNameText.setText("无");
				this.setCountButton.setText("设置个数");
			}
		} else {
			this.bookNameText.setText("未选择短语书");
			this.totalText.setText("(总共0条)");
			this.keywordButton.setEnabled(false);
			this.keywordButton.setTextColor(Color.parseColor("#a7e3cf"));
			this.setCountButton.setEnabled(false);
			this.setCountButton.setTextColor(Color.parseColor("#a7e3cf"));
			this.startButton.setEnabled(false);
		}
		// 设置已掌握短语数和各种进度
		float masteredPercent = 0;
		// The percent is truncated, e.g. 2 of 3 mastered shows 66%. A total of 0 keeps it at 0%
		// instead of dividing by zero.
		if(this.totalCount > 0) {
			masteredPercent = (float) (this.masteredCount * 1.0 / this.totalCount);
		}
		this.reviewCountText.setText(this.reviewCount + "");
		this.learningCountText.setText(this.learningCount + "");
		this.newCountText.setText(this.newCount + "");
		this.percentText.setText((int) (masteredPercent * 100) + "%");
		this.reviewBar.setProgress(this.reviewCount);
		this.learningBar.setProgress(this.learningCount);
		this.newBar.setProgress(this.newCount);
		this.masteredBar.setProgress(this.masteredCount);
		// Shows a 1-based position, e.g. the third of ten books reads 3/10.
		this.indexText.setText((this.currentIndex + 1) + "/" + this.wordBooks.size());

		// Each refresh resets the setting dialog to the stored daily count, or to 5 when none is
		// stored.
		this.setCount = UserPreferences.getDybookEveryDayNumber();
		if (this.setCount == -1) {
			this.setCount = 5;
		}
		this.countSeekBar.setProgress(this.setCount);
		this.countText.setText(this.setCount + "");
	}

	/**
	 * Wraps the view's current text in a new SpannableString on each call, so the two calls in
	 * showConfirmDialog colour two ranges of one message.
	 */
	private void highlightText(TextView t, int size, int start, int end, int color) {//设置文本高亮色
		Spannable word = new SpannableString(t.getText());
		ForegroundColorSpan span = new ForegroundColorSpan(color);
		// 33 即 Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
		word.setSpan(span, start, end, 33);
		t.setText(word);
	}

	/**
	 * Starts this screen with no extras; all its state comes from WordDao and UserPreferences.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, DyWordActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Message 0 opens the daily-count dialog when its arg1 differs from the stored book's index.
	 * Message 1 makes arg1 the current page and refreshes everything.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// Runs only for a book other than the stored one. The dialog is preset to the
					// stored count, or to 5.
					if(DyWordActivity.this.selectedIndex != msg.arg1) {
						DyWordActivity.this.setCount = UserPreferences.getDybookEveryDayNumber();//获取每日短语数量
						if (DyWordActivity.this.setCount == -1) {
							DyWordActivity.this.setCount = 5;
						}
						DyWordActivity.this.countSeekBar.setProgress(DyWordActivity.this.setCount);
						DyWordActivity.this.countText.setText(DyWordActivity.this.setCount+""); // 设置默认的文字对于的设置数量
						DyWordActivity.this.settingDialog.show();
					}
					break;
				case 1:
					DyWordActivity.this.currentIndex = msg.arg1;
					if(DyWordActivity.this.currentIndex != -1) {
						DyWordActivity.this.currentBookId = DyWordActivity.this.wordBooks.get(DyWordActivity.this.currentIndex).getId();
					} else {
						DyWordActivity.this.currentBookId = -1;
					}
					// Both arrows are shown first and then hidden at the ends, so prev and next
					// never move outside 0..size-1.
					DyWordActivity.this.prevButton.setVisibility(View.VISIBLE);
					DyWordActivity.this.nextButton.setVisibility(View.VISIBLE);
					if(DyWordActivity.this.currentIndex == 0) {
						DyWordActivity.this.prevButton.setVisibility(View.GONE);
					}
					if(DyWordActivity.this.currentIndex == DyWordActivity.this.wordBooks.size() - 1) {
						DyWordActivity.this.nextButton.setVisibility(View.GONE);
					}
					DyWordActivity.this.loadWordCounts();
					DyWordActivity.this.refreshUi();
				default:
					break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			//选择关键词
			case R.id.tv_dyword_key:
					// Keywords are fetched fresh for the page on screen on each press. A null or
					// empty result shows a toast instead of the dialog.
					keywords = manager.getDyBookKeywords(currentBookId);
					if (keywords == null || keywords.size() == 0) {
						Toast.makeText(this, "本书暂无关键词", Toast.LENGTH_SHORT).show();
					} else {
						// The cast requires getDyBookKeywords to return an ArrayList.
						WordListAdapter adapter = new WordListAdapter(this, (ArrayList<WordBean>) keywords);
						keywordList.setAdapter(adapter);
						keywordDialog.setCanceledOnTouchOutside(true);
						keywordDialog.show();
					}
					break;
				// 每日设定
				case R.id.tv_dyword_set:
					setCount = UserPreferences.getDybookEveryDayNumber();
					if (setCount == -1) {
						setCount = 5;
					}
					countSeekBar.setProgress(setCount);
					countText.setText(setCount + "");
					settingDialog.show();
					break;
			//确认每日设定
			case R.id.TV_dialog_coonfirm:
				// Saves the plan for the page on screen and marks today as the learn date. If that
				// page was not the stored book, it becomes the selected one, and the pager and
				// counts are refreshed.
				StudyPlanManager.getInstance().addPhrase(currentBookId, setCount);
				updateStartButton();
				UserPreferences.setDybookLearnDate(DateUtil.getTodayDateInt());
				setCountButton.setText("设置个数:"+setCount);
				if(selectedIndex != currentIndex) {
					selectedIndex = currentIndex;
					pagerAdapter.selectedIndex = selectedIndex;
					pagerAdapter.notifyDataSetChanged();
					if(selectedIndex != -1) {
						selectedBookId = wordBooks.get(selectedIndex).getId();
					} else {
						selectedBookId = -1;
					}
					loadWordCounts();
					refreshUi();
				}
				settingDialog.dismiss();
				// Only the switch confirm dialog sets pendingExam. A plain count change therefore
				// just closes the dialog, while a book switch goes on to the exam with the same
				// checks as Start.
				if(pendingExam) {
					pendingExam = false;
					if(allLearned) {
						if(manager.getDyAvailableCount(UserPreferences.getDybookId()) == 0) {
							Toast.makeText(this, "当前短语书今日已没有可学内容", Toast.LENGTH_SHORT).show();
							return;
						}
						StudyPlanManager.getInstance().startStudyDay();
					}
					ExamDYActivity.launch(this);
				}
				break;
			// 取消设定
			case R.id.TV_dialog_cancel:
				// Cancel drops any pending exam, so a later Confirm from the set-count button will
				// not launch one.
				pendingExam = false;
				settingDialog.dismiss();
				break;
			//开始学习
			case R.id.activity_dy_word_start_button:
				// From any page other than the stored book, Start first asks to switch books
				// instead of launching.
				if(currentIndex != selectedIndex) {
					showConfirmDialog();
					return;
				}
				// When today's set is done, another set starts only if the stored book still has
				// available content.
				if(allLearned) {
					if(manager.getDyAvailableCount(UserPreferences.getDybookId()) == 0) {
						Toast.makeText(this, "当前短语书今日已没有可学内容", Toast.LENGTH_SHORT).show();
						return;
					}
					StudyPlanManager.getInstance().startStudyDay();
				}
				ExamDYActivity.launch(this);
				break;
			case R.id.tv_choice_image_prev:
				// Arrows are hidden at the ends, so the index stays in range. setCurrentItem then
				// fires onPageSelected, which refreshes through the handler.
				this.currentIndex--;
				this.viewPager.setCurrentItem(this.currentIndex);
				break;
			case R.id.tv_choice_image_next:
				this.currentIndex++;
				this.viewPager.setCurrentItem(this.currentIndex);
				break;
			default:
				break;
		}
	}

	/**
	 * Order matters: books must load before their drawable ids, and views must be found before
	 * setupViews uses them. Selection and counts are left to onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_ac_layout_dy_word);//设置布局
		this.manager = WordDao.getInstance();
		this.wordBooks = this.manager.getDyBookList();
		this.loadDrawableIds();
		this.initViews();
		this.setupViews();
	}

	@Override
	public boolean onCreateOptionsMenu(@NotNull Menu menu) {
		boolean res = super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_dyword, menu);
		return res;

	}

	@Override
	public boolean onOptionsItemSelected(@NotNull MenuItem item) {
		if(item.getItemId () == R.id.searchMenu) {
			DywordsBookActivity.launch(this);
		}
		return super.onOptionsItemSelected(item);
	}

	@NotNull
	@Override
	public BarStyle getBarStyle() {
		return BarStyle.PRIMARY;
	}

	/**
	 * Reads the stored book id on each resume and puts the pager on that book. With no match, it
	 * falls back to page 0 with selectedIndex -1. It requires a non-empty book list, since page 0
	 * is read first.
	 */
	@Override
	public void onResume() {
		super.onResume();
		this.selectedBookId = UserPreferences.getDybookId();
		this.selectedIndex = -1;
		currentIndex = 0;
		this.currentBookId = this.wordBooks.get(0).getId();
		for(int i = 0; i < this.wordBooks.size(); i++) {
			if(this.wordBooks.get(i).getId() == this.selectedBookId) {
				this.selectedIndex = i;
				currentIndex = i;
				this.currentBookId = this.wordBooks.get(i).getId();
				break;
			}
		}
		// The adapter gets the selection before the pager moves. The arrows are set here because
		// setCurrentItem to the page already shown does not fire onPageSelected.
		this.pagerAdapter.selectedIndex = this.selectedIndex;
		this.pagerAdapter.notifyDataSetChanged();
		this.viewPager.setCurrentItem(this.currentIndex);
		if(this.currentIndex == 0) {
			this.prevButton.setVisibility(View.GONE);
		}
		if(this.currentIndex == this.wordBooks.size() - 1) {
			this.nextButton.setVisibility(View.GONE);
		}
		this.updateStartButton();
		this.loadWordCounts();
		this.refreshUi();
	}

	//图片资源的索引号获取
	public int getDrawableId(String resName) {
		return this.getResources().getIdentifier(resName, "drawable", "cn.edu.garmero.wordsnet_d");
	}

	/**
	 * True from the switch confirm until the setting dialog's Confirm or Cancel. It tells Confirm
	 * to launch the exam after saving.
	 */
	private boolean pendingExam = false;

	//确认选择短语书
	protected void showConfirmDialog() {
		View dialogView = LayoutInflater.from(this).inflate(R.layout.activity_ac_dialog_two_button,null);
		TextView contentTv = dialogView.findViewById(R.id.tv_content);
		LinearLayout centerLayout = dialogView.findViewById(R.id.ll_center_service);
		centerLayout.setVisibility(View.VISIBLE);
		String info1 = "是否选择当前短语书\n" + this.bookNameText.getText().toString() + "\n进行学习";
		String info2 = "您已经选择\n" + this.selectedBookNameText.getText().toString() + "\n是否切换至当前短语书\n"
				+ this.bookNameText.getText().toString() + "\n进行学习";
		// info1 is used when no book is stored and info2 when switching from another book. The
		// empty string covers the page already being the stored book.
		String info = this.selectedBookId == -1 ? info1 : this.currentIndex != this.selectedIndex ? info2 : "";
		contentTv.setText(info);
		// Offsets follow the fixed prefixes: info1's first line plus its newline is 10 characters,
		// so the name spans 10 to 10+len. In info2 the selected name starts at 6, and the current
		// name starts 12 characters after it ends, e.g. a 4-character selected name puts the
		// current name at 22.
		if(this.selectedBookId == -1) {
			highlightText(contentTv , 13, 10, this.bookNameText.getText().toString().length() + 10,
					Color.parseColor("#05bf8d"));
		} else if(this.currentIndex != this.selectedIndex) {
			highlightText(contentTv , 13, 6, this.selectedBookNameText.getText().toString().length() + 6,
					Color.parseColor("#05bf8d"));
			highlightText(contentTv , 13, this.selectedBookNameText.getText().toString().length() + 6 + 12,
					this.selectedBookNameText.getText().toString().length() + 6 + 12
							+ this.bookNameText.getText().toString().length(), Color.parseColor("#05bf8d"));
		}
		contentTv.setGravity(Gravity.CENTER);
		dialogView.findViewById(R.id.tv_title).setVisibility(View.GONE);
		TextView confirmButton = dialogView.findViewById(R.id.tv_comfirm);
		confirmButton.setText("确定");
		TextView cancelButton = dialogView.findViewById(R.id.tv_cancel);
		CenteredDialog dialog = new CenteredDialog(this, dialogView, R.style.Theme_AppCompat_Light_Dialog_Alert, false);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		confirmButton.setOnClickListener(v -> {
			this.pendingExam = true;
			this.settingDialog.show();
			dialog.dismiss();
		});
		cancelButton.setOnClickListener(v -> {
			dialog.dismiss();
		});
	}
}
