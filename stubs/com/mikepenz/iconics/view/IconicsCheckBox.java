// Stand-in for iconics-views (com.mikepenz.iconics.view), which no registry serves: an AppCompat
// CheckBox. Layout attributes of the real view (iiv_* checked/unchecked icons) are not read, so it
// shows the platform check mark.
package com.mikepenz.iconics.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class IconicsCheckBox extends AppCompatCheckBox {
    public IconicsCheckBox(Context context) {
        super(context);
    }

    public IconicsCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconicsCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
