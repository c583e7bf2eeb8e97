/*
 * Static bitmap helpers for the app. They decode images from assets, files, resources and URLs,
 * turn drawables and views into bitmaps, and crop the system wallpaper to the screen's aspect
 * ratio. They also produce a grayscale copy and write bitmaps to the screenshot directory, to
 * app-private storage as the avatar, or to the shared gallery through MediaStore. Most loaders
 * return null instead of throwing when decoding fails or memory runs out, so callers must
 * null-check.
 */
package cn.edu.garmero.wordsnet_d.util;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import cn.edu.garmero.wordsnet_d.app.ZMApplication;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.cache.CachePaths;

import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {

    /**
     * 缩放形变图像以适应屏幕大小(中部裁切)
     */
    public static Bitmap fitBitmapToScreen(Bitmap bitmap, Activity appCompatActivity) {
        // 1. 获取显示屏的宽度和高度
        Display display = appCompatActivity.getWindowManager().getDefaultDisplay();
        // tempW is the source width that would match the screen's aspect ratio at the source's
        // full height. For example, on a 1080x1920 screen a 2000x1500 bitmap gives tempW =
        // 1500*1080/1920 = 843.
        int screenH = display.getHeight();
        int screenW = display.getWidth();
        // 将原图转换成目标宽高比后的理想状态
        int tempW = bitmap.getHeight()*screenW/screenH;
        // 2. 对位图bitmap进行缩放和裁剪 以适应目标大小
        try {
            Bitmap wallpaper;
            // Wide case: with the 2000x1500 example, the crop starts at x = (2000-843)/2 = 578 and
            // takes 843x1500. It is then scaled by 1080/843 and 1920/1500, giving about 1080x1920.
            if (bitmap.getWidth() >= tempW) {
                // 2a. 如果原图原图宽比目标矩形框的宽还宽，则先形变到整个屏幕高宽，然后将图像高度缩放至屏幕高度，再从左右进行截图
                // 1. 生成变换矩阵
                Matrix matrix = new Matrix();
                matrix.postScale((float)screenW/tempW, (float)screenH/bitmap.getHeight());
                // 2. 对原图进行变换 获取缩放后图像
                wallpaper = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - tempW)/2, 0, tempW, bitmap.getHeight(), matrix, true);
            } else {
                // 2b. 如果原图原图宽比目标矩形框的宽窄，则先形变到整个屏幕高宽，然后将图像宽度缩放至屏幕宽度，再从上下进行截图
                // 1. 计算截取后长度
                int temp = bitmap.getWidth()*screenH/screenW;
                // 2. 生成变换矩阵
                Matrix m = new Matrix();
                // Tall case: on a 1080x1920 screen a 600x2000 bitmap gives temp = 600*1920/1080 =
                // 1066. The crop starts at y = (2000-1066)/2 = 467 and is scaled by 1.8 in both
                // directions, giving about 1080x1920.
                m.postScale((float)screenW/bitmap.getWidth(), (float)screenH/temp);
                // 3. 对原图进行变换 获取缩放后图像
                wallpaper = Bitmap.createBitmap(bitmap,0 , (bitmap.getHeight() - temp)/2, bitmap.getWidth(), temp, m, true);
            }
            return wallpaper;
        } catch (OutOfMemoryError e) {
            // Running out of memory during the scaled copy yields null instead of crashing.
            return null;
        }
    }

    /**
     * Reads through the application-wide ZMApplication instance, so no Context is needed. A
     * missing asset is logged and gives null, and undecodable data also comes back as null from
     * decodeStream.
     */
    public static Bitmap loadAssetBitmap(String path) {
        try {
            AssetManager am = ZMApplication.instance.getResources().getAssets();
            try (BufferedInputStream bis = new BufferedInputStream(am.open(path))) {
                return BitmapFactory.decodeStream(bis);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Fetches and decodes the image at the URL; null when it can't be fetched or decoded. */
    public static Bitmap downloadBitmap(String url) {
        java.net.HttpURLConnection connection = null;
        try {
            connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            try (BufferedInputStream in = new BufferedInputStream(connection.getInputStream())) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Disconnecting in finally releases the connection on success, on decode failure and
            // on IOException alike.
            if (connection != null) connection.disconnect();
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) return null;
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is returned as is, not copied.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        try {
            Bitmap bitmap;
            if (drawable instanceof ColorDrawable) {
                // A ColorDrawable has no intrinsic size, so a single pixel is enough to hold its
                // color.
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap.createBitmap(
                        drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888
                );
            }
            Canvas canvas = new Canvas(bitmap);
            // Bounds are set to the whole canvas so the drawable fills the bitmap. Only
            // OutOfMemoryError is caught, so an invalid intrinsic size from createBitmap
            // propagates.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap loadFileBitmap(String pathAndName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(pathAndName, options);
    }

    public static Bitmap loadResourceBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static Bitmap captureView(View view) {
        // Uses the view's current size, so the view must already be laid out with a width and
        // height above zero.
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        Drawable backgroundDrawable = view.getBackground();

        if (backgroundDrawable != null) {
            backgroundDrawable.draw(c);
        } else {
            // Views without a background get a fixed light fill so the capture is not transparent.
            c.drawColor(Color.parseColor("#f2eee9"));
        }
        view.draw(c);
        return bmp;
    }

    public static Bitmap viewToBitmap(View view, int w, int h) {
        return captureViewSized(view, w, h);
    }

    /**
     * w and h go to measure unchanged, so a plain pixel count arrives as an UNSPECIFIED spec
     * carrying that size. layout then forces exact w by h bounds before drawing.
     */
    public static Bitmap captureViewSized(View view,int w,int h){
        view.measure(w,h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        view.layout(0,0,w,h);
        view.draw(c);
        return bmp;
    }


    /**
     * 加载asset图片为drawable对象
     */
    public static Drawable loadAssetDrawable(String path) {
        Bitmap bitmap = ImageUtils.loadAssetBitmap(path);
        if (bitmap != null) {
            return new BitmapDrawable(ZMApplication.instance.getResources(), bitmap);
        } else {
            return null;
        }
    }

    public static Bitmap captureViewToScreen(View view) {
        int w = ScreenUtil.getScreenWidth();
        // The capture is full screen width but only 90% of screen height; for example, a 1920
        // pixel high screen gives 1728.
        int h = (int) (ScreenUtil.getScreenHeight() * 0.9f);

        view.measure(w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        view.layout(0, 0, bmp.getWidth(), bmp.getHeight());
        view.draw(c);
        return bmp;
    }

    public static BitmapDrawable getWallpaperDrawable(Activity appCompatActivity, boolean needMatchScreen) {
        // Requires the current wallpaper drawable to be a BitmapDrawable; any other type throws
        // ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) WallpaperManager.getInstance(appCompatActivity).getDrawable()).getBitmap();
        if (needMatchScreen) {
            // Cropping returns null on out of memory, and that result is wrapped here as is.
            return new BitmapDrawable(appCompatActivity.getResources(), ImageUtils.fitBitmapToScreen(bitmap, appCompatActivity));
        } else {
            return new BitmapDrawable(appCompatActivity.getResources(), bitmap);
        }
    }

    public static Bitmap loadGrayResourceBitmap(Context context, int resId) {
        return toGrayscale(ImageUtils.loadResourceBitmap(context, resId));
    }

    public static Bitmap toGrayscale(Bitmap bmpOriginal)
    {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ColorMatrix grayScale = new ColorMatrix();
        // Every output color channel becomes 0.32*(R+G+B) while alpha passes through. For example,
        // white (255,255,255) maps to about 245 on each channel, and pure red 255 maps to about 82
        // gray.
        final float red = 0.32f;
        final float green = 0.32f;
        final float blue = 0.32f;
        float grayScaleData[] =
                {
                        red, red, red, 0, 0,
                        green, green, green, 0, 0,
                        blue, blue, blue, 0, 0,
                        0, 0, 0, 1, 0
                };
        grayScale.set(grayScaleData);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(grayScale));
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }

    public static String saveBitmapToDir(Bitmap btp, String fileName) {
        if (btp == null) {
            return null;
        }
        // The file name is appended directly to the screenshot directory path from CachePaths.
        String filePath = CachePaths.getInstance().getScreenshotDirPath() + fileName;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            fos = new FileOutputStream(filePath);
            bos = new BufferedOutputStream(fos);
            // JPEG at quality 100. A write failure is only logged, and the path is still returned,
            // so only a null bitmap gives null.
            btp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 先关闭缓冲流，确保缓冲数据写入文件
            if (bos != null) {
                try {
                    bos.flush();
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return filePath;
    }

    public static void saveAvatar(Bitmap bitmap, Activity activity) {
        try (OutputStream out = activity.openFileOutput("avatar.jpg", Activity.MODE_PRIVATE)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } catch (OutOfMemoryError err) {
            Toast.makeText(activity, "图像处理失败，请选择大小合适的图像", Toast.LENGTH_SHORT).show();
        }
        UserPreferences.setLockScreenWallpaper("file://" + Uri.fromFile(new File(activity.getFilesDir(), "avatar.jpg")).getPath());
    }

    public static void saveBitmapToGallery(@NonNull FragmentActivity activity, final @NonNull Bitmap btp) {
        // Runs doSaveBitmapToGallery through PermissionHelper after asking for external storage
        // write permission.
        PermissionHelper.INSTANCE.requestPermissions(activity, new RxPermissions(activity), () -> doSaveBitmapToGallery(activity, btp), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void doSaveBitmapToGallery(@NonNull FragmentActivity activity, final @NonNull Bitmap btp) {
        // The current time in milliseconds keeps each saved image's name distinct across saves.
        String fileName = "cihuitong_" + System.currentTimeMillis();
        boolean succeed;
        String description = "词汇通背单词" + DateUtil.getTodayDateInt() + "统计数据";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, description);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/JPEG");
        values.put(MediaStore.MediaColumns.TITLE, fileName + ".jpg");

        // RELATIVE_PATH exists only from Android Q, so older versions insert without it and use
        // the default location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
        }


        ContentResolver resolver = activity.getContentResolver();
        Uri insertUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        OutputStream os = null;
        // A failed MediaStore insert marks the save as failed without writing anything.
        succeed = (insertUri != null);
        if (insertUri != null)
            try {
                os = resolver.openOutputStream(insertUri);
                btp.compress(Bitmap.CompressFormat.JPEG, 90, os);
                os.flush();
            } catch (IOException e) {
                succeed = false;
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        succeed = false;
                        e.printStackTrace();
                    }
                }
            }
        // The result toast is shown asynchronously, so this works from any thread.
        if (succeed) {
            ToastUtils.showToastAsync("保存成功");
        } else {
            ToastUtils.showToastAsync("保存失败");
        }
    }
}
