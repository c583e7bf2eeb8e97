/*
 * Lets the user choose the lock-screen wallpaper from bundled defaults, a gallery picture or the
 * system wallpaper, and previews the current choice. setupOptions draws the preview from the
 * stored value, which is "default", "system" or an image URI string, and wires the three options.
 * The default and gallery options return through onActivityResult with request codes 3 and 2,
 * while the system option stores its choice at once. The static start method launches the screen.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.app.Activity;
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
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;
import cn.edu.garmero.wordsnet_d.util.ImageUtils;

public class LockWallpaperSelectActivity extends BaseToolbarActivity {

    private ImageView previewView;
    private TextView defaultOption;
    private TextView pickOption;
    private TextView systemOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_wallpaper_select);
        findViews();
        setupOptions();
    }

    private void findViews() {
        previewView = (ImageView) findViewById(R.id.lock_wallpaper_select_image_view_preview);
        defaultOption = (TextView) findViewById(R.id.lock_wallpaper_select_text_view_select_default);
        pickOption = (TextView) findViewById(R.id.lock_wallpaper_select_text_view_select_picture);
        systemOption = (TextView) findViewById(R.id.lock_wallpaper_select_text_view_select_system);
    }

    private void setupOptions() {
        String wallpaper = UserPreferences.getLockScreenWallpaper();
        // Any value other than the two keywords is parsed as a URI, so the stored preference must
        // hold one of them or a valid URI string.
        if (wallpaper.equals("default")) {
            previewView.setImageDrawable(ImageUtils.loadAssetDrawable(UserPreferences.getDefaultWallpaperImage()));
        } else if (wallpaper.equals("system")) {
            previewView.setImageDrawable(ImageUtils.getWallpaperDrawable(LockWallpaperSelectActivity.this, false));
        } else {
            Uri uri = Uri.parse(wallpaper);
            previewView.setImageURI(uri);
        }

        defaultOption.setOnClickListener(v -> startActivityForResult(
                new Intent(LockWallpaperSelectActivity.this, DefaultWallpaperSelectActivity.class), 3
        ));
        pickOption.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择壁纸"), 2);
        });
        // Choosing the system wallpaper needs no result screen: the preference is written and the
        // preview updated immediately.
        systemOption.setOnClickListener(v -> {
            UserPreferences.setLockScreenWallpaper("system");
            previewView.setImageDrawable(ImageUtils.getWallpaperDrawable(LockWallpaperSelectActivity.this, false));
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri == null) {
                        return;
                    }
                    try {
                        // The picked image is decoded and fitted to the screen; a null result
                        // shows the failure toast and leaves the stored wallpaper and preview
                        // unchanged.
                        Bitmap bmp = ImageUtils.fitBitmapToScreen(MediaStore.Images.Media.getBitmap(getContentResolver(), uri), LockWallpaperSelectActivity.this);
                        if (bmp != null) {
                            ImageUtils.saveAvatar(bmp, LockWallpaperSelectActivity.this);
                        } else {
                            Toast.makeText(LockWallpaperSelectActivity.this, "图像处理失败，请选择大小合适的图像", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // 强制刷新ImageView
                        uri = Uri.parse(UserPreferences.getLockScreenWallpaper());
                        previewView.setImageURI(null);
                        previewView.setImageURI(uri);
                    } catch (Exception | OutOfMemoryError e) {
                        Toast.makeText(LockWallpaperSelectActivity.this, "图像处理失败，请选择大小合适的图像", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    // The chooser screen is expected to have stored the selection, so only the
                    // preview is redrawn from the stored default image name.
                    previewView.setImageDrawable(ImageUtils.loadAssetDrawable(UserPreferences.getDefaultWallpaperImage()));
                }
                break;
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, LockWallpaperSelectActivity.class));
    }
}
