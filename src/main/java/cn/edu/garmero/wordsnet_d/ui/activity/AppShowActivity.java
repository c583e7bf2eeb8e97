/*
 * Full-screen introduction pager: four drawable images fill a ViewPager whose page dots come from
 * PageControl, and the button logs an analytics event and calls AppLauncher.openApp with
 * AppLauncher.listenPackage. The activity is passed to PageControl.bindViewPager as the
 * page-change listener, but its three page callbacks do nothing.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.ui.view.PageControl;
import cn.edu.garmero.wordsnet_d.util.AppLauncher;

import com.umeng.analytics.MobclickAgent;

public class AppShowActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private ViewPager viewPager;
	private PageControl pageControl;
	private int imageResIds[];
	private Button downloadButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView or Android throws; the full-screen
		// flag hides the status bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_show);
		bindViews();
		setupViewPager();
	}

	/**
	 * 绑定视图
	 */
	private void bindViews() {
		this.viewPager = (ViewPager) findViewById(R.id.app_show_viewpager);
		this.pageControl = (PageControl) findViewById(R.id.app_show_pagecontroler);
		this.downloadButton = (Button) findViewById(R.id.app_show_btn);
	}

	/**
	 * 设置 ViewPager
	 */
	private void setupViewPager() {
		// This array sets both the page count and the number of dots, so adding an image needs no
		// other change here.
		this.imageResIds = new int[] { R.drawable.lis1, R.drawable.lis2, R.drawable.lis3, R.drawable.lis4 };
		this.downloadButton.setOnClickListener(this);
		this.viewPager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so an identity
				// check is enough.
				return view == object;
			}

			@Override
			public int getCount() {
				return imageResIds.length;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages that leave the ViewPager's window are removed here and rebuilt by
				// instantiateItem when revisited.
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(AppShowActivity.this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setImageResource(imageResIds[position]);
				container.addView(imageView);
				return imageView;
			}
		});
		this.pageControl.setPointCount(imageResIds.length);
		this.pageControl.bindViewPager(viewPager, pageControl, this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onClick(View v) {
		// Only the download button is registered with this listener, so this is the only branch.
		if (v == this.downloadButton) {
			MobclickAgent.onEvent(this, "听力介绍页点击下载");
			AppLauncher.openApp(this, AppLauncher.listenPackage);
		}
	}
}
