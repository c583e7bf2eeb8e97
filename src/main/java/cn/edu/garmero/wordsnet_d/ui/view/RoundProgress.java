/*
 * Draws a circular progress indicator as a square view whose sides are 5/9 of the screen width.
 * The constructor reads colors, sizes, max and style from attributes, then replaces the background
 * ring color according to the night-mode theme. onDraw paints a thin background circle and then
 * either a stroked arc from the top with dots at its start and end (style 0) or a filled wedge
 * (style 1). Only setProgress schedules a redraw; the other setters just store values.
 */
package cn.edu.garmero.wordsnet_d.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.util.ThemeManager;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;

public class RoundProgress extends View {

	private int circleProgressColor;
	private int cricleColor;
	private float textSize;
	private int textColor;
	private float roundWidth;

	private int max;
	private int progress = 0;
	private int style;
	
	private Paint paint = new Paint();
	/**
	 * Built on the first draw and reused afterwards.
	 */
	private RectF outerRect, innerRect;


	public RoundProgress(Context context) {
		this(context, null);
	}

	public int getCricleColor() {
		return cricleColor;
	}

	public int getCricleProgressColor() {
		return circleProgressColor;
	}

	public int getMax() {
		return max;
	}

	public int getProgress() {
		return progress;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public int getTextColor() {
		return textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Radius keeps the thick stroke inside the view. For example, a width of 540 and
		// roundWidth 16 give center 270 and radius 262.
		int center = getWidth() / 2;
		int radius = (int) (center - roundWidth / 2);
		if (outerRect == null)
			outerRect = new RectF(center - radius, center - radius, center + radius, center + radius);
		if (innerRect == null)
			innerRect = new RectF(
			center - radius + roundWidth, center - radius  + roundWidth,
			center + radius - roundWidth, center + radius  - roundWidth
		);

		paint.setAntiAlias(true);
		// The background circle uses a stroke one tenth of the ring width, so the progress arc
		// drawn over it looks thicker.
		paint.setStrokeWidth(roundWidth / 10);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(cricleColor);
		canvas.drawCircle(center, center, radius, paint);

		paint.setStrokeWidth(roundWidth);
		paint.setColor(circleProgressColor);
		switch (style) {
		case 0: {
			paint.setStyle(Paint.Style.STROKE);
			// Android arc angles are measured clockwise from three o'clock, so a start of -90
			// begins at twelve o'clock. For example, progress 25 of max 100 sweeps 90 degrees.
			float angle = (float) (360.0 * progress / max);
			
			canvas.drawArc(outerRect, -90, angle, false, paint);

			// 画出开始进度和结束进度
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			
			// 结束位置提示
			float x = (float) (radius * Math.cos((float) ((angle - 90) * Math.PI / 180)) + center);
			float y = (float) (radius * Math.sin((float) ((angle - 90) * Math.PI / 180)) + center);
			canvas.drawCircle(x, y, roundWidth/2, paint);
			

			// 开始位置提示
			float x2 = (float) (radius * Math.cos((float) ((- 90) * Math.PI / 180)) + center);
			float y2 = (float) (radius * Math.sin((float) ((- 90) * Math.PI / 180)) + center);
			canvas.drawCircle(x2, y2, roundWidth/2, paint);
			
			
			break;
		}
		case 1: {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// Style 1 fills a pie wedge from the top and skips drawing entirely at zero progress.
			if (progress != 0) {
				canvas.drawArc(outerRect, -90, (360 - 90 * 3) * progress / max,
						true, paint);
			}
			break;
		}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both dimensions get the same size and the width's measure mode. For example, a screen
		// width of 1080 gives 600.
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		// 宽高均取屏幕宽度的5/9
		int size = (int) ((float)ScreenUtil.getScreenWidth(getContext()) * 5 / 9);
		widthMeasureSpec = heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, mode);
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 设置进度的背景颜色
	 */
	public void setCricleColor(int cricleColor) {
		this.cricleColor = cricleColor;
	}

	/**
	 * 设置进度条的颜色
	 */
	public void setCricleProgressColor(int cricleProgressColor) {
		this.circleProgressColor = cricleProgressColor;
	}

	public void setMax(int max) {
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	/**
	 * 设置进度
	 * 刷新界面调用postInvalidate()能在非UI线程刷新
	 */
	public void setProgress(int progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		// Values above max are clamped, so 120 with max 100 stores 100; negative values throw.
		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
			postInvalidate();
		}

	}

	/**
	 * 设置圆环的宽度
	 */
	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

	/**
	 * 设置文字的颜色
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/**
	 * 设置字体大小
	 */
	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public RoundProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RoundProgress);

		// 获取自定义属性和默认值
		cricleColor = mTypedArray.getColor(2, Color.argb(22, 0, 0, 0));
		circleProgressColor = mTypedArray.getColor(1, Color.YELLOW);
		textColor = mTypedArray.getColor(6, Color.BLACK);
		mTypedArray.getColor(4, context.getResources().getColor(R.color.word_grasp_knew_24kt));
		textSize = mTypedArray.getDimension(7, 15);
		roundWidth = mTypedArray.getDimension(0, ScreenUtil.dpToPx(8.0F));
		max = mTypedArray.getInteger(3, 100);
		style = mTypedArray.getInt(5, 0);

		mTypedArray.recycle();

		// The theme choice replaces whatever ring color came from the attributes, so only a later
		// setCricleColor call can change it.
		if (ThemeManager.isNightMode()) {
			cricleColor = ContextCompat.getColor(context, R.color.word_grasp_unknown_alpha50);
		} else {
			cricleColor = Color.parseColor("#b3e7d5");
		}
	}

}
