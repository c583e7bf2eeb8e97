/*
 * Shows a full-screen, swipeable introduction of three images with a dot indicator, and a start
 * button that hands off to ListenNavigator to open the listening app. onCreate sets up the window
 * and layout, then calls initViews before initPager, because initPager uses the pager and
 * page-control fields that initViews fills. The pageImageIds array drives both the adapter's page
 * count and the number of dots, so the two always match. Analytics resume and pause are reported
 * alongside the activity lifecycle.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.helper.listen.ListenNavigator;
import cn.edu.garmero.wordsnet_d.ui.activity.base.BaseActivity;
import cn.edu.garmero.wordsnet_d.ui.view.PageControl;

import com.umeng.analytics.MobclickAgent;

public class ShowListenApp extends BaseActivity {

    private int[] pageImageIds;

    private ViewPager pager;

    private PageControl pageControl;

    /**
     * Convenience launcher, so callers need only a Context to open this screen.
     */
    public static void start(Context c) {
        c.startActivity(new Intent(c, ShowListenApp.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("示例应用");
        // Hides the status bar for the introduction pages.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_show_listen_app);
        initViews();
        initPager();
    }

    private void initViews() {
        pager = (ViewPager) findViewById(R.id.flipper);
        pageControl = (PageControl) findViewById(R.id.dot);

        findViewById(R.id.start_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onStartClicked();
                    }
                });
    }

    private void initPager() {
        pageImageIds = createPageImageIds();

        pager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object o) {
                // instantiateItem returns the page view itself as its key, so an identity check is
                // enough.
                return view == o;
            }

            @Override
            public int getCount() {
                return pageImageIds.length;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the same view that instantiateItem added, which keeps the container from
                // growing as pages are swiped.
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The view is inflated with no parent and then added to the container by hand,
                // because the adapter must call addView itself.
                View view = LayoutInflater.from(ShowListenApp.this).inflate(R.layout.view_show_listen_app, null);

                ((ImageView) view.findViewById(R.id.image))
                        .setImageResource(pageImageIds[position]);

                container.addView(view);

                return view;
            }
        });

        // One dot per page, so dot index i lines up with pager position i.
        pageControl.setPointCount(pageImageIds.length);

        pageControl.bindViewPager(pager, pageControl, null);
    }

    private int[] createPageImageIds() {
        // Array order is display order: position 0 shows listen_introduction4, then 2, then 3.
        return new int[] { R.drawable.listen_introduction4,R.drawable.listen_introduction2,R.drawable.listen_introduction3 };
    }

    private void onStartClicked() {
        ListenNavigator.openListenApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
