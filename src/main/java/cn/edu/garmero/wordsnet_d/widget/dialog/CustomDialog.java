package cn.edu.garmero.wordsnet_d.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog that shows a caller-built view in the given theme. With fullWidth the window spans the
 * screen; otherwise it wraps the view. The int form gives the window width in pixels.
 */
public class CustomDialog extends Dialog {

    private final int windowWidth;

    public CustomDialog(Context context, View view, int theme, boolean fullWidth) {
        this(context, view, theme, fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public CustomDialog(Context context, View view, int theme, int width) {
        super(context, theme);
        this.windowWidth = width;
        setContentView(view);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = windowWidth;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }
}
