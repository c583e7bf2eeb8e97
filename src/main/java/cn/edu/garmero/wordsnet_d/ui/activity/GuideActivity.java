/*
 * Shows a full-screen pager of guide images and, on the last page, fades in either one start
 * button or a new-user panel holding guest and user buttons. Which one appears depends on whether
 * a word book or phrase book index has been stored. A click on any of the three buttons stores
 * that view in clickedView and subscribes to the application's appBackend stream behind a loading
 * dialog. Each item the stream emits calls handleClickedButton, which opens the main screen, book
 * selection or login depending on the stored view. Page selection and onResume decide when the
 * buttons appear, and hideButtons fades them out again.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.ZMApplication;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.LoginActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.SelectBookActivity;
import cn.edu.garmero.wordsnet_d.ui.view.PageControl;
import cn.edu.garmero.wordsnet_d.ui.view.PurchaseCallback;
import cn.edu.garmero.wordsnet_d.util.rx.RxUtils;

import com.umeng.analytics.MobclickAgent;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

/**
 * 引导Activity
 * 增加了loading画面，若用户在loading的过程中，就点击了按钮
 * 则将loading框显示出来
 */
public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener, PurchaseCallback {

	private ViewPager					viewPager;
	private PageControl pageControl;
	private Button startButton;
	private LinearLayout newUserLayout;
	private Button guestButton;
	private Button userButton;
	/**
	 * One drawable id per page. Its length sets the page count, the number of dots and the index
	 * treated as the last page.
	 */
	private int[] guideImages;
	private View clickedView;							// 在加载数据时用户点击的按钮
	public static void launch(Context context){
		context.startActivity(new Intent(context, GuideActivity.class));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature is requested before setContentView, since Android rejects feature
		// requests once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_full);
		initViews();
		initPager();
	}

	private void initViews() {
		viewPager		= (ViewPager) findViewById(R.id.flipper);
		pageControl		= (PageControl) findViewById(R.id.dot);
		startButton		= (Button) findViewById(R.id.startBtn);
		newUserLayout	= (LinearLayout) findViewById(R.id.newuser_layout);
		guestButton		= (Button) findViewById(R.id.guest_btn);
		userButton		= (Button) findViewById(R.id.user_btn);
	}

	private void initPager() {
		guideImages = new int[]{R.drawable.guide1, R.drawable.guide2};
		// With two images the start button stays hidden until the last page is selected. With one
		// image the first page is also the last, so the buttons show at once.
		if (guideImages.length > 1) {
			startButton.setVisibility(View.GONE);
		} else {
			showStartButton();
		}
		startButton.setOnClickListener(this);
		guestButton.setOnClickListener(this);
		userButton.setOnClickListener(this);

		// Each page is a new ImageView, and instantiateItem returns that view as the page key.
		// This lets isViewFromObject compare by identity and lets destroyItem remove the same
		// view.
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return guideImages.length;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(GuideActivity.this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setImageResource(guideImages[position]);
				container.addView(imageView);
				return imageView;
			}
		});

		pageControl.setPointCount(guideImages.length);
		pageControl.bindViewPager(viewPager, pageControl, this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen directly, whatever page is showing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Re-shows the buttons when the user returns to this screen while still on the last page
		// (index 1 for two images).
		if(viewPager.getCurrentItem() == guideImages.length - 1){
			showStartButton();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		if(v == startButton || v == guestButton || v == userButton){
			// Kept so the choice can be handled after loading completes. A second click before
			// then overwrites it.
			clickedView = v;
			ZMApplication app = ((ZMApplication)getApplication());
			// The navigation runs only inside the subscriber, so a click made while data is still
			// loading shows the loading dialog and waits instead of leaving at once.
			app.appBackend.compose(RxUtils.<Context>loadingDialog(GuideActivity.this, "正在加载数据，请稍候..."))
					.compose(RxUtils.<Context>applySchedulers())
					.subscribe(new Consumer<Object>() {
						@Override
						public void accept(@NonNull Object o) throws Exception {
							handleClickedButton();
						}
					});
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	@Override
	public void onPageSelected(int position) {
		// Only the last index (length - 1) shows buttons; every other page fades them out.
		if(position == guideImages.length - 1){
			showStartButton();
		}else{
			hideButtons();
		}
	}

	// 根据当前正在显示的页面来隐藏、显示底部的按钮
	private void showStartButton(){		// 显示启动按钮
		Animation anim = AnimationUtils.loadAnimation(GuideActivity.this, R.anim.fade_in);
		// An index of -1 for both books means none has been chosen yet, so the new-user entry
		// replaces the start button.
		if(UserPreferences.getWordBookIndex() == -1 &&
				UserPreferences.getPhraseBookIndex() == -1){		// 两者均为-1时显示新用户入口
			newUserLayout.startAnimation(anim);
			newUserLayout.setVisibility(View.VISIBLE);
			startButton.setVisibility(View.GONE);
		}else{
			startButton.startAnimation(anim);
			startButton.setVisibility(View.VISIBLE);
			newUserLayout.setVisibility(View.GONE);
		}
	}
	private void hideButtons(){			// 隐藏底部启动按钮以及进入方式
		// Each view is animated only when it is visible, so a page change does not replay the
		// fade-out on views that are already hidden.
		if(startButton.getVisibility() == View.VISIBLE){
			Animation anim = AnimationUtils.loadAnimation(GuideActivity.this, R.anim.fade_out);
			startButton.startAnimation(anim);
			startButton.setVisibility(View.GONE);
		}
		if(newUserLayout.getVisibility() == View.VISIBLE){
			Animation anim = AnimationUtils.loadAnimation(GuideActivity.this, R.anim.fade_out);
			newUserLayout.startAnimation(anim);
			newUserLayout.setVisibility(View.GONE);
		}
	}

	// 当数据加载完成之后，根据点击的按钮进行跳转
	private void handleClickedButton(){
		// Null until one of the three buttons has been clicked.
		if(clickedView != null){
			if(clickedView == startButton){
				MainActivity.start(this);
				// Only the start path turns the guide off. The guest and login paths leave it on
				// and do not finish this screen.
				UserPreferences.setShowGuide(false);
			}else if(clickedView == guestButton){
				// The book-change mode (2): once a book is chosen, the selection returns to the main screen.
				startActivity(new Intent(GuideActivity.this, SelectBookActivity.class).putExtra("startMode", 2));
			}else if(clickedView == userButton){
				Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
				// LoginActivity reads this flag and hands it on to LoginFragment.
				intent.putExtra("fromGuide", true);
				GuideActivity.this.startActivity(intent);
			}
		}
	}
}
