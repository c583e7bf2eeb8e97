/*
 * Draws a circular progress ring. A thin background circle comes first, then a gradient arc that
 * starts at the top and runs clockwise in proportion to progress out of maxProgress, with a dot at
 * each end of the arc. Colours, stroke width and the maximum come from layout attributes.
 * onSizeChanged derives the geometry and shader that onDraw uses, and setProgress stores a clamped
 * value and requests a redraw.
 */
package cn.edu.garmero.wordsnet_d.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.util.DensityUtil;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;

public class MainRoundProgress extends View {

	private int progress = 0;

	private final Paint backgroundPaint;
	private final Paint progressPaint;

	private final int startColor;
	private final int middleColor;

	/**
	 * Width of the progress arc. The background ring uses half of it, and the end dots have this
	 * diameter.
	 */
	private final float strokeWidth;

	private final int maxProgress;

	private RectF arcBounds;
	private int radius;
	private int center;
	private Matrix gradientMatrix;
	private Shader progressShader;
	
	public MainRoundProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MainRoundProgress(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MainRoundProgress);
		int backgroundColor = ta.getColor(R.styleable.MainRoundProgress_backgroundColor, Color.argb(22, 0, 0, 0));
		int startColor = ta.getColor(R.styleable.MainRoundProgress_startColor, 0xFFFFFF00);
		int middleColor = ta.getColor(R.styleable.MainRoundProgress_middleColor, 0xFFFFFF00);
		float strokeWidth = ta.getDimension(R.styleable.MainRoundProgress_strokeWidth, DensityUtil.dp2px(8.0F));
        int maxProgress = ta.getInteger(R.styleable.MainRoundProgress_maxProgress, 100);
        ta.recycle();

		this.startColor = startColor;
		this.middleColor = middleColor;
		this.strokeWidth = strokeWidth;
		this.maxProgress = maxProgress;

		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setStrokeWidth(strokeWidth / 2);
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setColor(backgroundColor);
		
		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);

		gradientMatrix = new Matrix();
	}

	public int getProgress() {
		return progress;
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

		// backgroundPaint
        canvas.drawCircle(center, center, radius, backgroundPaint);
		
		// progressPaint
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setShader(progressShader);
        progressPaint.setStyle(Paint.Style.STROKE);
		// The sweep grows clockwise from -90 degrees, which is 12 o'clock. Progress 25 of 100
		// gives 90 degrees, so the arc ends at 3 o'clock.
		float sweep = (float) (progress * 360.0 / maxProgress);
		canvas.drawArc(arcBounds, -90, sweep, false, progressPaint);

		// progressPaint for Circles
        progressPaint.setStrokeWidth(0);
        // The same paint, switched to fill, draws dots of diameter strokeWidth on the ring so that
        // both ends of the arc look rounded.
        progressPaint.setStyle(Paint.Style.FILL);
        // End point of the arc: a 90 degree sweep gives an angle of 0 radians, which puts the dot
        // at (center + radius, center).
        double radian = (float) ((sweep - 90) * Math.PI / 180);
		float circleX = (float) (radius * Math.cos(radian) + center);
		float circleY = (float) (radius * Math.sin(radian) + center);
		canvas.drawCircle(circleX, circleY, strokeWidth / 2, progressPaint);

		// The second dot sits at the fixed start straight above the center, so it is drawn even at
		// progress 0.
		circleX = (float) (radius * Math.cos((float) (-Math.PI/2)) + center);
		circleY = (float) (radius * Math.sin((float) (-Math.PI/2)) + center);
		canvas.drawCircle(circleX, circleY, strokeWidth / 2, progressPaint);

    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measureMode = MeasureSpec.getMode(widthMeasureSpec);
		// The incoming measure specs are ignored and the view is forced to a square whose side is
		// 184/375 of the screen width. On a 1080 px wide screen that is 529 px.
		int v = (int) (ScreenUtil.getScreenWidth() * 184.0F / 375.0F);
		int viewLength = MeasureSpec.makeMeasureSpec(v, MeasureSpec.EXACTLY);

		super.onMeasure(viewLength, viewLength);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// The radius is pulled in by half the stroke so the arc stays inside the view. Width 529
		// with stroke 24 gives center 264 and radius 252.
		center = getWidth() / 2;
		radius = (int) (center - strokeWidth / 2);

		arcBounds = new RectF(center - radius, center - radius, center + radius, center + radius);

		updateShader();
	}

	private void updateShader() {
		// A SweepGradient starts at 3 o'clock, and the -90 degree rotation moves its start to 12
		// o'clock, where the arc begins. Repeating startColor at both ends hides the seam there,
		// and middleColor falls at 6 o'clock.
		progressShader = new SweepGradient(getWidth() / 2.0f, getHeight() / 2.0f,
				new int[]{startColor, middleColor, startColor},
				new float[]{0.0f, 0.5f, 1.0f});
		gradientMatrix.setRotate(-90, center, center);
		progressShader.setLocalMatrix(gradientMatrix);
	}

	public void setProgress(int progress) {
		// Negative values are rejected and values above maxProgress are clamped. Using
		// postInvalidate lets callers set progress from any thread.
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}

		if (progress > maxProgress) {
			progress = maxProgress;
		}
		this.progress = progress;
		postInvalidate();
	}
}
