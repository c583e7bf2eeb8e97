package cn.edu.garmero.wordsnet_d.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

/**
 * Bitmaps of views for sharing: a view captured at the screen's width, two captures stacked, and
 * a capture saved to the screenshot folder.
 */
public class BitmapUtil {

    /** Lays the view out at the screen's width and its own height first, so a fresh view can be captured. */
    public static Bitmap captureView(View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(ScreenUtil.getScreenWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        return ImageUtils.captureView(view);
    }

    /** The top bitmap above the bottom one, as wide as the wider of the two, on white. */
    public static Bitmap merge(Bitmap top, Bitmap bottom) {
        Bitmap result = Bitmap.createBitmap(Math.max(top.getWidth(), bottom.getWidth()),
                top.getHeight() + bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(top, 0, 0, null);
        canvas.drawBitmap(bottom, 0, top.getHeight(), null);
        return result;
    }

    /** Saves as JPEG in the screenshot folder and returns the file's path. */
    public static String save(Bitmap bitmap, String fileName) {
        return ImageUtils.saveBitmapToDir(bitmap, fileName);
    }
}
