/*
 * Centers a Dialog with a given style around a caller-supplied content view. Callers choose one of
 * three sizing modes. The boolean constructor either wraps the content width or takes 85% of the
 * display width. The int constructors set an exact width and height. The three-argument form keeps
 * the window size from the style and only adds the dialog_anim window animation. Every sizing
 * constructor turns off cancel-on-outside-touch, and callers such as DialogBuilder may turn it
 * back on after construction.
 */
package cn.edu.garmero.wordsnet_d.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.edu.garmero.wordsnet_d.R;

public class CenteredDialog extends Dialog {

    public CenteredDialog(Context context, View contentView, int style, boolean fullWidth) {
        super(context, style);
        setContentView(contentView);
        Window window = getWindow();

        Display display = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        // When fullWidth is true the window wraps its content; when it is false the width is fixed
        // to the display share below.
        if (fullWidth) {
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            // For example, a 1080 px wide display gives (int)(1080 * 0.85) = 918 px.
            params.width = (int) (display.getWidth() * 0.85);
        }
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        // The attributes must be written back with setAttributes for the new size and gravity to
        // take effect on the window.
        window.setAttributes(params);
        this.setCanceledOnTouchOutside(false);
    }

    public CenteredDialog(Context context, View contentView, int style, int width) {
        // Only the width is fixed here; the height wraps the content.
        this(context, contentView, style, width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public CenteredDialog(Context context, View contentView, int style, int width, int height) {
        super(context, style);
        setContentView(contentView);
        Window window = getWindow();

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        params.height = height;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        this.setCanceledOnTouchOutside(false);
    }

    public CenteredDialog(Context context, View contentView, int style) {
        super(context, style);
        setContentView(contentView);
        // This constructor leaves gravity, size and cancel-on-outside-touch as the style and the
        // Dialog defaults set them.
        getWindow().setWindowAnimations(R.style.dialog_anim);
    }
}
