/*
 * Presents a grid of bundled wallpapers to choose from. It sets a titled bar, fills the grid
 * through WallpaperAdapter and hands item clicks to WallpaperClickListener. It also reports the
 * screen's resume and pause to Umeng analytics.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.os.Bundle;
import android.widget.GridView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * 设置默认壁纸 
 */
public class DefaultWallpaperSelectActivity extends WordBaseActivity
{
    GridView gridView;

    /**
     * Eleven drawable resources offered as wallpaper choices.
     */
    int[] wallpaperResIds = {
            R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4,
            R.drawable.bg5, R.drawable.bg6, R.drawable.bg7, R.drawable.bg8,
            R.drawable.bg_yifang1, R.drawable.bg_yifang2, R.drawable.bg_yifang3
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitleBarStyle(1);
        setTitleText("推荐壁纸");
        setContentView(R.layout.activity_gridview);

        gridView = (GridView)findViewById(R.id.gridview);

        gridView.setAdapter(new WallpaperAdapter(this, this));

        gridView.setOnItemClickListener(new WallpaperClickListener(this));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Paired with MobclickAgent.onPause below, so the analytics session spans the time this
        // screen is in front.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
