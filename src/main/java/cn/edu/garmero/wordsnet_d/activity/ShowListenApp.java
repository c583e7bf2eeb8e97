/*
 * Shows a full-screen preview of a listening app as five swipeable images with a page indicator,
 * plus a button that hands off to that app through AppLauncher. onCreate sets the window flag and
 * the layout, binds the views, then builds the pager, whose adapter reads the pageImages array.
 * onResume and onPause report the screen to the analytics agent.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;
import cn.edu.garmero.wordsnet_d.ui.view.PageControl;
import cn.edu.garmero.wordsnet_d.util.AppLauncher;

import com.umeng.analytics.MobclickAgent;

public class ShowListenApp extends WordBaseActivity {
	
    //启动该活动
    public static void launch(Context ctx) {
        ctx.startActivity(new Intent(ctx, ShowListenApp.class));
    }

    //预览图翻页控件及页码指示器
    private ViewPager pager;
    private PageControl pageControl;
    //图片
    int[] pageImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarStyle(1);
        setTitleText("知米听力");

        // 全屏显示
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The fullscreen flag is set before the content view is attached.
        setContentView(R.layout.activity_show_listen_app);

        initViews();
        // Runs after initViews because it uses the bound pager and indicator.
        setupPager();
    }

    private void initViews() {
        //通过布局文件注册控件
    	pager = (ViewPager) findViewById(R.id.pager);
        pageControl = (PageControl) findViewById(R.id.page_control);
        //设置监听事件
        findViewById(R.id.btn_download).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadListenResources();
            }
        });
    }

    private void setupPager() {
        // Filled before the adapter is attached, since getCount and instantiateItem both read it.
        pageImages = getPageImages();
        pager.setAdapter(new MyPageAdapter());
        // The indicator gets one dot per image, five here.
        pageControl.setPointCount(pageImages.length);
        pageControl.bindViewPager(pager, pageControl, null);
    }

    private int[] getPageImages() {
        return new int[]{
                R.drawable.show_listen_app_1,
                R.drawable.show_listen_app_2,
                R.drawable.show_listen_app_3,
                R.drawable.show_listen_app_4,
                R.drawable.show_listen_app_5
        };
    }

    /**
     * 开始下载
     */
    final void downloadListenResources() {
        // Only opens the app through AppLauncher with its listen package name; this class does no
        // download itself.
        AppLauncher.openApp(this, AppLauncher.listenPackage);
    }

    /**
     * 顶部页面预览图 ViewPager 适配器类
     */
    private class MyPageAdapter extends PagerAdapter {

        @SuppressWarnings("deprecation")
		@Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page is a new ImageView built on demand and cropped to fill the page. It is
            // returned as the page's key object, so isViewFromObject can compare by identity.
            ImageView imageView = new ImageView(ShowListenApp.this);
            imageView.setImageResource(pageImages[position]);
            imageView.setScaleType(ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new ViewPager.LayoutParams());
            ViewPager vp = (ViewPager) container;
            vp.addView(imageView, 0);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewPager vp = (ViewPager) container;
            View view = (View) object;
            // Removes the same view that instantiateItem returned for this page.
            vp.removeView(view);
        }

        @Override
        public int getCount() {
            return pageImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, so the analytics session covers just the time this screen is in the
        // foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
