/*
 * Grid that, once setExpanded(true) has been called, measures to the full height of all its rows
 * and copies that height into its layout params. When not expanded, it measures like a normal
 * GridView.
 */
package cn.edu.garmero.wordsnet_d.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class WrapContentGridView extends GridView {
    boolean expanded = false;


    public WrapContentGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public boolean isExpanded() {
        return expanded;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Set the expanded flag
     *
     * @param expanded
     */
    public void setExpanded(boolean expanded) {
        // Only stores the flag; it takes effect on the next measure pass.
        this.expanded = expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isExpanded()) {
            // Calculate entire height by providing a very large height hint.
            // View.MEASURED_SIZE_MASK represents the largest height possible.
            int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK,
                    MeasureSpec.AT_MOST);
            // The parent's height spec is ignored here, so a limit from the parent cannot clip the
            // rows.
            super.onMeasure(widthMeasureSpec, expandSpec);
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
