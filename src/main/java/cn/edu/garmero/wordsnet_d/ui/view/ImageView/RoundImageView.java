/*
 * Gives the bordered image view rounded corners by overriding both path builders with rounded
 * rectangles of one configurable radius.
 */
package cn.edu.garmero.wordsnet_d.ui.view.ImageView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import cn.edu.garmero.wordsnet_d.R;

public class RoundImageView extends BorderImageView {
    private float cornerRadius = 10.0f;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The base constructor reads the border attributes first; this setup then reads the corner
        // radius, which is in place before any layout builds the paths.
        setup(attrs);
    }

    @Override
    public void buildBorderPath(Path mBorderPath) {
        mBorderPath.reset();

        float inset = getBorderWidth() * 0.5f;
        final int width = getWidth(), height = getHeight();
        // Clamps to half the shorter side, e.g. 80x40 with radius 30 gives 20. The clamped value
        // is kept local, so a later, larger layout uses the configured radius again.
        final float radius = Math.min(cornerRadius, Math.min(width, height) * 0.5f);
        mBorderPath
                .addRoundRect(new RectF(inset, inset, width - inset, height - inset), radius,
                        radius, Path.Direction.CW);
    }

    @Override
    public void buildClipPath(Path mClipPath) {
        mClipPath.reset();
        final int width = getWidth(), height = getHeight();
        // Uses the same clamp as the border path but no inset, so the mask fills the view while
        // the stroke sits half a width inside it.
        final float radius = Math.min(cornerRadius, Math.min(width, height) * 0.5f);
        mClipPath.addRoundRect(new RectF(0.0f, 0.0f, width, height), radius, radius,
                Path.Direction.CW);
    }

    protected void setup(AttributeSet attrs) {
        // Reads only the corner radius by index; the field default stays when the attribute is not
        // set.
        final TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        cornerRadius = ta.getDimension(1, cornerRadius);
        ta.recycle();
    }
}
