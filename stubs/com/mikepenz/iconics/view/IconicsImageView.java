// Stand-in for iconics-views (com.mikepenz.iconics.view): the served iconics-views (4.0.2 at most)
// is built on iconics-core 4 and can't run on the app's iconics-core 5.3.0 (see the README). An
// AppCompat ImageView that shows an IconicsDrawable (iconics-core is served). Layout attributes of
// the real view (iiv_*) are not read.
package com.mikepenz.iconics.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.mikepenz.iconics.IconicsDrawable;

public class IconicsImageView extends AppCompatImageView {
    public IconicsImageView(Context context) {
        super(context);
    }

    public IconicsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcon(IconicsDrawable icon) {
        setImageDrawable(icon);
    }
}
