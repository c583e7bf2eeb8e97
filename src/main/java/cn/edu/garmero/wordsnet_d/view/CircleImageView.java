/*
 * Draws its image clipped to a circle, with an optional ring border around it. Each image setter
 * turns the new image into a Bitmap and calls updateShader, and onSizeChanged calls it too.
 * updateShader builds a BitmapShader, derives the border and image radii from the view size and
 * borderWidth, and fits the bitmap with a center-crop matrix. onDraw then paints two concentric
 * circles with the prepared paints. Calls that arrive before init has run are recorded in
 * pendingUpdate and replayed by init.
 */
package cn.edu.garmero.wordsnet_d.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.edu.garmero.wordsnet_d.R;

@SuppressWarnings("unused")
public class CircleImageView extends ImageView {

    /**
     * The only scale type this view allows; getScaleType reports it no matter what, and
     * setScaleType rejects any other value.
     */
    private static final ScaleType defaultScaleType = ScaleType.CENTER_CROP;

    /**
     * Pixel format for bitmaps that toBitmap rasterizes from drawables that are not already
     * bitmaps.
     */
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    /**
     * imageBounds is viewBounds inset by borderWidth on every side; updateShader recomputes both
     * before they are used for the radii and the matrix.
     */
    private final RectF imageBounds = new RectF();
    private final RectF viewBounds = new RectF();

    private final Matrix shaderMatrix = new Matrix();

    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();

    private int borderColor = Color.BLACK;
    private int borderWidth = 0;

    /**
     * Source bitmap for the shader; its width and height are cached below for updateShaderMatrix.
     */
    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;

    /**
     * borderRadius is where the border stroke is centred, and imageRadius is the radius of the
     * filled image circle.
     */
    private float borderRadius;
    private float imageRadius;

    /**
     * initialized is set only by init; until then updateShader only records pendingUpdate.
     */
    private boolean initialized;
    private boolean pendingUpdate;

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defaultStyle, 0);

        // Styleable index 0 is read as a pixel size and becomes the border width (default 0), and
        // index 1 is read as the border colour (default black); the array is recycled right after.
        borderWidth = array.getDimensionPixelSize(0, 0);
        borderColor = array.getColor(1, Color.BLACK);

        array.recycle();

        init();
    }

    private void init() {
        // Calls the superclass directly, because this class's own setScaleType override never
        // applies a value.
        super.setScaleType(defaultScaleType);
        initialized = true;

        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return defaultScaleType;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Passing CENTER_CROP does nothing, and any other type throws IllegalArgumentException.
        if (scaleType != defaultScaleType) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }

        // The border is drawn first so the image circle lies inside it. Example: a 100x100 view
        // with border 4 gives borderRadius 48, so the stroke spans 46 to 50, and imageRadius 46,
        // which meets the stroke's inner edge.
        if (borderWidth != 0) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
        }
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, imageRadius, imagePaint);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The radii and the shader matrix depend on the view size, so they are rebuilt whenever it
        // changes.
        updateShader();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        // Returns early when the colour is unchanged, which avoids a redundant redraw.
        if (borderColor == this.borderColor) {
            return;
        }
        this.borderColor = borderColor;
        // Only the paint colour changes, so a redraw is enough and the shader is not rebuilt.
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }
        this.borderWidth = borderWidth;
        // Border width feeds both radii and the matrix offset, so this needs the full update.
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = toBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // The superclass loads the resource, so the resulting drawable is read back through
        // getDrawable before conversion.
        bitmap = toBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        bitmap = toBitmap(getDrawable());
        updateShader();
    }

    /**
     * A BitmapDrawable yields its own bitmap. A ColorDrawable is painted into a 1x1 bitmap, and
     * any other drawable is rasterized at its intrinsic size. The result is null for null input,
     * or when createBitmap runs out of memory or rejects the dimensions (for example an intrinsic
     * size of -1).
     */
    private Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                try {
                    if (drawable instanceof ColorDrawable) {
                        bitmap = Bitmap.createBitmap(1, 1, bitmapConfig);
                    } else {
                        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), bitmapConfig);
                    }

                    Canvas canvas = new Canvas(bitmap);
                    // The bounds must cover the whole bitmap, or the drawable would paint only
                    // part of it.
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                } catch (OutOfMemoryError e) {
                    bitmap = null;
                } catch (IllegalArgumentException e) {
                    bitmap = null;
                }
            }
        }

        return bitmap;
    }

    private void updateShader() {
        if (!initialized) {
            pendingUpdate = true;
            return;
        }

        // Without a bitmap the previous shader and paints stay as they are.
        if (bitmap == null) {
            return;
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        viewBounds.set(0, 0, getWidth(), getHeight());
        // Half the border width is taken off each side because the stroke is centred on the
        // radius; this keeps the ring inside the smaller view dimension.
        borderRadius = Math.min((viewBounds.height() - borderWidth) / 2, (viewBounds.width() - borderWidth) / 2);

        imageBounds.set(borderWidth, borderWidth, viewBounds.width() - borderWidth, viewBounds.height() - borderWidth);
        imageRadius = Math.min(imageBounds.height() / 2, imageBounds.width() / 2);

        // The matrix needs the bitmap size and imageBounds set above, so it must be computed after
        // them.
        updateShaderMatrix();
        invalidate();
    }

    /**
     * Center-crop fit. The aspect ratios are compared by cross-multiplying: a relatively wider
     * bitmap is scaled to the image height and centred horizontally, otherwise it is scaled to the
     * width and centred vertically. Example: a 200x100 bitmap in 92x92 bounds gives scale 0.92 and
     * dx -46.
     */
    private void updateShaderMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;

        // Resets to identity so that scales from earlier updates do not build up.
        shaderMatrix.set(null);

        if (bitmapWidth * imageBounds.height() > imageBounds.width() * bitmapHeight) {
            scale = imageBounds.height() / bitmapHeight;
            dx = (imageBounds.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = imageBounds.width() / bitmapWidth;
            dy = (imageBounds.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // The offset is rounded to whole pixels and shifted by borderWidth, because imageBounds
        // starts at borderWidth. Example: dx -46 becomes (int)(-45.5) = -45, plus 4 gives -41.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);

        shader.setLocalMatrix(shaderMatrix);
    }

}
