/*
 * Shows the current lock-screen wallpaper and lets the user replace it from the gallery, from a
 * system or colorful source, or with the default image, through three click-listener classes. The
 * stored setting is "default", "system" or a URI string, and loadWallpaper chooses how to display
 * it. A gallery pick comes back with request code 2: the image is scaled, saved through BitmapUtil
 * and shown again from the saved path. Request code 3 with RESULT_OK shows the default image.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;
import cn.edu.garmero.wordsnet_d.settings.SettingsHelper;
import cn.edu.garmero.wordsnet_d.util.BitmapUtil;

import com.umeng.analytics.MobclickAgent;

public class LockWallpaperSelectActivity extends WordBaseActivity {
	private TextView galleryButton, systemButton, defaultButton;
	ImageView wallpaperView;

	/**
	 * 启动活动
	 * 
	 * @param context
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, LockWallpaperSelectActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Request 2 handles a picked image: resultCode 0 is RESULT_CANCELED and does nothing, and -1
	 * is RESULT_OK. Request 3 with RESULT_OK shows the default wallpaper resource.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 2:
			switch (resultCode) {
			case 0:
				break;
			case -1:
				Uri uri = data.getData();
				if (uri != null) {
					try {
						Bitmap bitmap = MediaStore.Images.Media.getBitmap(
								this.getContentResolver(), uri);
						// A null result from scaleWallpaper means scaling failed; the toast is
						// shown and nothing is saved.
						bitmap = BitmapUtil.scaleWallpaper(bitmap, this);
						if (bitmap == null) {
							Toast.makeText(this, "图像处理失败，请选择大小合适的图像",
									Toast.LENGTH_SHORT).show();
							return;
						} else {
							BitmapUtil.saveWallpaper(bitmap, this);
							// The path shown is read back from settings after the save, not taken
							// from the picked URI.
							Uri setUri = Uri.parse(SettingsHelper.getLockWallpaper(this));
							// Clearing the URI first makes the ImageView reload even if the saved
							// path equals the one it already shows; setting the same URI again can
							// be skipped, leaving the old bitmap on screen.
							wallpaperView.setImageURI(null);
							wallpaperView.setImageURI(setUri);
						}
					} catch (Exception e) {
						Toast.makeText(this, "图像处理失败，请选择大小合适的图像",
								Toast.LENGTH_SHORT).show();
					} catch (java.lang.OutOfMemoryError e) {
						Toast.makeText(this, "图像处理失败，请选择大小合适的图像",
								Toast.LENGTH_SHORT).show();
					}

				}
				break;
			}
			break;
		case 3:
			if (resultCode == RESULT_OK)
				wallpaperView.setImageResource(SettingsHelper.getDefaultWallpaperRes(this));
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBarMode(1);
		setTitleText("锁屏壁纸更换");
		setContentView(R.layout.m_lock_wallpaper_select);

		initViews();
		loadWallpaper();
	}

	private void initViews() {
		wallpaperView = (ImageView) findViewById(R.id.wallpaper_selected);
		galleryButton = (TextView) findViewById(R.id.select_from_gallery);
		systemButton = (TextView) findViewById(R.id.select_colorful);
		defaultButton = (TextView) findViewById(R.id.select_default);
	}

	/**
	 * The listeners are attached here after the preview is set, so loadWallpaper must run after
	 * initViews has found the buttons.
	 */
	private void loadWallpaper() {
		String path = SettingsHelper.getLockWallpaper(this);
		if (path.equals("default")) {
			// 默认图片
			wallpaperView.setImageResource(SettingsHelper.getDefaultWallpaperRes(this));
		} else if (path.equals("system")) {
			// Passes false to getSystemWallpaper, where LockActivity passes true for the same
			// setting.
			wallpaperView.setImageDrawable(BitmapUtil.getSystemWallpaper(this, false));
		} else {

			Uri uri = Uri.parse(path);
			wallpaperView.setImageURI(uri);
		}

		galleryButton.setOnClickListener(new SelectGalleryListener(this));
		systemButton.setOnClickListener(new SelectColorfulListener(this));
		defaultButton.setOnClickListener(new SelectDefaultListener(this));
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
