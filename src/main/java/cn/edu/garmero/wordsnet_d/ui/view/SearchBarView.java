/*
 * Draws a curved panel with a search icon inside; callers set its height through setCurrentHeight,
 * which clamps it between zero and maxHeight. The panel switches to the focused colour only when
 * its height exactly equals maxHeight. Both paints and the icon are created on first use and then
 * cached.
 */
package cn.edu.garmero.wordsnet_d.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.edu.garmero.wordsnet_d.R;

public class SearchBarView extends View {

    public SearchBarView(Context context) {
        super(context);
    }

    private Paint paint;
    private Paint focusedPaint;
    private Drawable iconDrawable;

    private Paint getFocusedPaint() {
        if (focusedPaint == null) {
            focusedPaint = new Paint();
            focusedPaint.setStyle(Paint.Style.FILL);
            focusedPaint.setColor(getContext().getResources().getColor(R.color.searchbar_background_focused));
        }
        return focusedPaint;
    }

    private Drawable getIconDrawable() {
        if (iconDrawable == null) {
            iconDrawable = getContext().getResources().getDrawable(R.drawable.searchbar_icon);
            // MULTIPLY with black turns every visible pixel of the icon black and keeps its
            // transparency.
            iconDrawable.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY));
        }
        return iconDrawable;
    }

    private Paint getPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getContext().getResources().getColor(R.color.searchbar_background));
        }
        return paint;
    }

    /**
     * Upper bound for setCurrentHeight and the height that selects the focused paint; the default
     * leaves heights effectively unbounded.
     */
    private int maxHeight = Integer.MAX_VALUE;

    /**
     * The icon is a square whose side is one seventh of the view height, centred horizontally and
     * at one third of the height. For a 700 by 210 pixel view, the side is 30 and the rect is 335,
     * 55, 365, 85.
     */
    private Rect getSearchIconRect() {
        float size = getHeight() / 7f;
        return new Rect(
                (int) ((getWidth() - size) / 2),
                (int) (getHeight() / 3f - size / 2),
                (int) ((getWidth() + size) / 2),
                (int) (getHeight() / 3f + size / 2)
        );
    }

    /**
     * Clamps the height, then writes it into the layout params, creating LinearLayout params if
     * the view has none. With maxHeight 200, a height of 250 becomes 200 and -5 becomes 0.
     */
    public void setCurrentHeight(int height) {
        height = Math.min(Math.max(0, height), maxHeight);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        setLayoutParams(params);
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (height <= 0) {
            return;
        }
        Path path = new Path();
        path.moveTo(0, 0);
        // The quadratic curve runs from top-left to top-right with its control point at bottom
        // centre, so at mid-width it dips to only half the height. Filling the path closes it back
        // along the top edge.
        path.quadTo(width / 2, height, width, 0);
        canvas.drawPath(path, height == maxHeight ? getFocusedPaint() : getPaint());

        Rect searchIconRect = getSearchIconRect();
        getIconDrawable().setBounds(searchIconRect);
        getIconDrawable().draw(canvas);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }
}
