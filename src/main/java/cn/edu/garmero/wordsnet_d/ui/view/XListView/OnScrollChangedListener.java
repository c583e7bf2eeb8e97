/*
 * A scroll listener that also implements this hears header and footer movement.
 */
package cn.edu.garmero.wordsnet_d.ui.view.XListView;

import android.view.View;

public interface OnScrollChangedListener {
    void onScrollChanged(View view);
}
