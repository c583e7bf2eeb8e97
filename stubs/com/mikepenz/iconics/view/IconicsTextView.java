// Stand-in for iconics-views (com.mikepenz.iconics.view), which no registry serves: an AppCompat
// TextView whose start compound drawable can be an IconicsDrawable (iconics-core is served).
// Layout attributes of the real view (iiv_*) and {icon-name} text markup are not read.
package com.mikepenz.iconics.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.mikepenz.iconics.IconicsDrawable;

public class IconicsTextView extends AppCompatTextView {
    private IconicsDrawable iconicsDrawableStart;

    public IconicsTextView(Context context) {
        super(context);
    }

    public IconicsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconicsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public IconicsDrawable getIconicsDrawableStart() {
        return iconicsDrawableStart;
    }

    /** Puts the icon at the start, keeping the top, end and bottom compound drawables. */
    public void setIconicsDrawableStart(IconicsDrawable drawable) {
        iconicsDrawableStart = drawable;
        Drawable[] current = getCompoundDrawablesRelative();
        setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, current[1], current[2], current[3]);
    }
}
