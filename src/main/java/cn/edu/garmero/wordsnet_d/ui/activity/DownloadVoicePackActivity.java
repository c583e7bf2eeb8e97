/*
 * Shows the voice-pack download screen as a ViewPager filled by VoicePackPagerAdapter and linked
 * to a TabPageIndicator, which opens on the first or second tab depending on a stored preference.
 * While it is alive, the screen publishes itself through a static field. It reports resume and
 * pause to the analytics agent and releases the adapter when destroyed.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.VoicePackPagerAdapter;
import cn.edu.garmero.wordsnet_d.datapersistent.AppPreference;
import cn.edu.garmero.wordsnet_d.ui.activity.base.BaseActivity2;
import cn.edu.garmero.wordsnet_d.ui.view.TabPageIndicator;
import cn.edu.garmero.wordsnet_d.util.Logger;

import com.umeng.analytics.MobclickAgent;

/**
 * 下载语音包Activity
 */
public class DownloadVoicePackActivity extends BaseActivity2{

    private ViewPager viewPager;

    private TabPageIndicator tabIndicator;

    private VoicePackPagerAdapter pagerAdapter;

    /**
     * Points at the most recently created instance; it is set in onCreate and cleared in
     * onDestroy.
     */
    public static DownloadVoicePackActivity activeInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_down_voice);
        // Set before the views are built, so the static reference is valid from onCreate onward.
        activeInstance = this;

        setTitleText("下载语音包");
        initViews();
        // initViews must run first, because setupPager dereferences both the pager and the
        // indicator it looks up.
        setupPager();
    }

    /**
     * 初始化控件
     */
    private void initViews(){
        tabIndicator = (TabPageIndicator) findViewById(R.id.voice_pack_indicator);
        viewPager = (ViewPager) findViewById(R.id.voice_pack_view_pager);
    }

    private void setupPager(){
        pagerAdapter = new VoicePackPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to two pages on each side of the current one attached, rather than destroyed,
        // while the user swipes.
        viewPager.setOffscreenPageLimit(2);

        tabIndicator.setViewPager(viewPager);
        Logger.logDebug("AppPreference = " + AppPreference.isFirstVoicePackTab(this));
        // A true preference opens index 0 and false opens index 1. Selecting through the indicator
        // after setViewPager keeps the tab highlight and the page in step.
        tabIndicator.setCurrentItem(AppPreference.isFirstVoicePackTab(this) ? 0 : 1);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pagerAdapter.release();
        // Compared with this so that a newer instance, created before this one is destroyed, keeps
        // its reference.
        if (activeInstance == this) {
            activeInstance = null;
        }
    }

    public static void start(Context context){
        Intent intent = new Intent(context, DownloadVoicePackActivity.class);
        context.startActivity(intent);
    }
}
