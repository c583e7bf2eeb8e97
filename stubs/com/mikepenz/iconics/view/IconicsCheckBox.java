// Stand-in for iconics-views (com.mikepenz.iconics.view): the served iconics-views (4.0.2 at most)
// is built on iconics-core 4 and can't run on the app's iconics-core 5.3.0 (see the README). An
// AppCompat CheckBox; layout attributes of the real view (iiv_* checked/unchecked icons) are not
// read, so it shows the platform check mark.
package com.mikepenz.iconics.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class IconicsCheckBox extends AppCompatCheckBox {
    public IconicsCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
