// Stand-in for iconics-views (com.mikepenz.iconics.view): the served iconics-views (4.0.2 at most)
// is built on iconics-core 4 and can't run on the app's iconics-core 5.3.0 (see the README). An
// AppCompat TextView whose start compound drawable can be an IconicsDrawable (iconics-core is
// served). Layout attributes of the real view (iiv_*) and {icon-name} text markup are not read.
package com.mikepenz.iconics.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.mikepenz.iconics.IconicsDrawable;

public class IconicsTextView extends AppCompatTextView {
    public IconicsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Puts the icon at the start, keeping the top, end and bottom compound drawables. */
    public void setIconicsDrawableStart(IconicsDrawable drawable) {
        Drawable[] current = getCompoundDrawablesRelative();
        setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, current[1], current[2], current[3]);
    }
}
