/*
 * Draws an image masked to a clip path, then a translucent fill while pressed and a stroked border
 * on top. Layout builds both paths from the view size, drawing reads them, and subclasses change
 * the shape by overriding the two path builders. Touch handling flips a pressed flag and redraws,
 * and the drawable is taken off while the view is detached and put back on reattach.
 */
package cn.edu.garmero.wordsnet_d.ui.view.ImageView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import cn.edu.garmero.wordsnet_d.R;

public class BorderImageView extends AppCompatImageView {
    /**
     * FIT_XY stretches the drawable over the whole view, so the image fills the view-sized clip
     * path.
     */
    private static final ImageView.ScaleType  scaleType           = ScaleType.FIT_XY;
    // 遮罩模式
    private static final PorterDuffXfermode srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    private int         borderColor    = 0x44000000;   // 边框颜色
    private int         pressedColor   = 0x22000000;   // 按下颜色
    private Paint       strokePaint;
    private Path        borderPath;
    private Path        clipPath;
    private final RectF imageBounds    = new RectF();
    private boolean     pressed;
    private float       borderWidth    = 1.0f;
    /**
     * Holds the drawable taken off at detach; reset to null on each attach.
     */
    private Drawable    detachedDrawable;

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    private void setup(AttributeSet attrs) {
        if (null != attrs) {
            // Reads the colors and width by index within the RoundImageView styleable; attributes
            // that are not set keep the field defaults above.
            final TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RoundImageView);
            borderColor  = ta.getColor(0, borderColor);
            pressedColor = ta.getColor(2,
                    pressedColor);
            borderWidth  = ta.getDimension(3, borderWidth);
            ta.recycle();
        }

        this.borderPath = new Path();
        this.clipPath   = new Path();

        // One paint serves both the border and the pressed fill, so each draw method sets style
        // and color before using it.
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeWidth(borderWidth);

        super.setScaleType(scaleType);
    }

    /**
     * Insets by half the stroke width because a stroke is centered on its path: with width 4 the
     * rect runs from 2 to width minus 2, and the stroke covers 0 to 4, staying inside the view.
     */
    public void buildBorderPath(Path mBorderPath) {
        mBorderPath.reset();
        final float inset = borderWidth * 0.5f;
        mBorderPath.addRect(inset, inset, getWidth() - inset, getHeight() - inset, Path.Direction.CW);
    }

    /**
     * Covers the whole view with no inset; the same path is the image mask and the pressed fill
     * area.
     */
    public void buildClipPath(Path mClipPath) {
        mClipPath.reset();
        mClipPath.addRect(0.0f, 0.0f, getWidth(), getHeight(), Path.Direction.CW);
    }

    protected void drawBorder(Canvas canvas) {
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(borderColor);
        canvas.drawPath(borderPath, strokePaint);
    }

    protected void drawPressedOverlay(Canvas canvas) {
        if (isClickable() && pressed) {
            strokePaint.setStyle(Paint.Style.FILL);
            strokePaint.setColor(pressedColor);
            canvas.drawPath(clipPath, strokePaint);
        }
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores only when no drawable was set while detached, so a newer image is not replaced.
        if (detachedDrawable != null && getDrawable() == null) {
            setImageDrawable(detachedDrawable);
        }
        // Cleared in every case so the next detach stores a fresh reference.
        detachedDrawable = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaches the drawable while the view is off screen; it is set again on reattach.
        detachedDrawable = getDrawable();
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final Drawable drawable = getDrawable();

        // Masking needs a BitmapDrawable's paint; other drawables and the layout editor get a
        // plain draw with no border or overlay.
        if (!isInEditMode() && drawable instanceof BitmapDrawable) {
            final Paint drawablePaint    = ((BitmapDrawable) drawable).getPaint();
            final Rect  drawableBounds   = drawable.getBounds();  // where the image is in the drawable
            imageBounds.set(drawableBounds);
            // An offscreen layer keeps the SRC_IN blend below from seeing anything already on the
            // canvas, only the mask drawn into this layer.
            final int   saveCount        = canvas.saveLayer(imageBounds, null,
                    Canvas.ALL_SAVE_FLAG);
            // where the image is in the view (imageBounds)
            getImageMatrix().mapRect(imageBounds);


            // The bitmap paint belongs to the drawable, so its old xfermode is saved here and put
            // back after drawing.
            final Xfermode probeMode = drawablePaint.getXfermode();
            drawablePaint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0); // null操作
            drawablePaint.setColor(0xFFFFFFFF); // 255 不透明度 白色
            // Paints the clip shape opaque into the layer; this is the mask the bitmap is blended
            // against.
            canvas.drawPath(clipPath, drawablePaint); // 画裁剪路径

            // SRC_IN keeps bitmap pixels only where the mask is opaque, so the image takes the
            // clip shape.
            drawablePaint.setXfermode(srcInXfermode);
            super.onDraw(canvas);
            drawablePaint.setXfermode(probeMode);

            // Composites the masked layer onto the canvas; the overlay and border after it are
            // drawn unmasked on top.
            canvas.restoreToCount(saveCount); // 画layer

            drawPressedOverlay(canvas);
            drawBorder(canvas);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Paths are rebuilt only when the bounds change and stay empty until the first layout.
        if (changed) {
            buildClipPath(clipPath);
            buildBorderPath(borderPath);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final boolean handled = super.onTouchEvent(event);
        // Pressed state follows only events the base view handled, such as those on a clickable
        // view.
        if (handled) {
            // Masking drops the pointer index bits; secondary pointer actions fall through
            // unmatched.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    pressed = true;
                    postInvalidate();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    pressed = false;
                    postInvalidate();
                    break;
            }
        }
        return handled;
    }
}
