/*
 * Lets the user pick one of the bundled lock-screen wallpapers from a grid. The adapter serves the
 * names in WALLPAPERS and loads each one with Glide from the app's assets. Tapping a cell records
 * "default" as the wallpaper source and the chosen file name in UserPreferences, returns RESULT_OK
 * to the caller and closes the screen.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.config.glide.GlideRequestManagers;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;

public class DefaultWallpaperSelectActivity extends BaseToolbarActivity {

    private GridView gridView;

    /**
     * Asset file names. The grid position indexes straight into this array, both for display and
     * for the saved choice, so the order matters.
     */
    public static String[] WALLPAPERS = new String[] {"lock_screen_bg0.webp", "lock_screen_bg1.webp",
            "lock_screen_bg2.webp", "lock_screen_bg3.webp", "lock_screen_bg4.webp",
            "lock_screen_bg5.webp", "lock_screen_bg6.webp", "lock_screen_bg7.webp",
            "lock_screen_bg8.webp", "lock_screen_bg9.webp", "lock_screen_bg10.webp"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_wallpaper_select);
        gridView = (GridView)findViewById(R.id.gv_wallpapers);
        gridView.setAdapter(new WallpaperAdapter(this));
        gridView.setOnItemClickListener((parent, view, position, id) -> {

            // The source is set to "default" and then the file name is stored. The position is
            // always a valid index because the adapter reports WALLPAPERS.length items.
            UserPreferences.setLockScreenWallpaper("default");
            UserPreferences.setDefaultWallpaperImage(WALLPAPERS[position]);
            setResult(RESULT_OK);
            finish();
        });
    }

    class WallpaperAdapter extends BaseAdapter {

        Context context;

        public WallpaperAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return WALLPAPERS.length;
        }

        @Override
        public Object getItem(int position) {
            return WALLPAPERS[position];
        }

        @Override
        public long getItemId(int position) {
            // The list is fixed, so the position also serves as a stable id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A newly inflated cell gets a fresh holder, while a recycled cell reads back the
            // holder that an earlier call stored in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_default_wallpaper, null);
                holder = new ViewHolder();

            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.imageView = (ImageView)convertView.findViewById(R.id.iv_image);
            GlideRequestManagers.withFragmentActivity(DefaultWallpaperSelectActivity.this).load("file:///android_asset/" + DefaultWallpaperSelectActivity.WALLPAPERS[position])
                    .thumbnail(0.16f)
                    .centerInside()
                    .into(holder.imageView);
            // The holder is stored so that a later call that gets this view back as convertView
            // can reuse it.
            convertView.setTag(holder);
            return convertView;

        }
        private class ViewHolder {
            ImageView imageView = null;
        }
    }


}
