/*
 * Draws a stroked circular arc whose sweep is progress as a share of max. The arc starts at the
 * top of the view, rotated by an offset given in the same units as progress. Colour, stroke width
 * and max come from XML attributes once, in the constructor. setProgress and setMax later change
 * the state onDraw reads, and setProgress requests a redraw through postInvalidate so it can be
 * called off the UI thread.
 */
package cn.edu.garmero.wordsnet_d.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.util.ColorUtils;

/**
 * 环形进度条
 */
public class RoundProgressBar extends View {

	private final int color;
	private final float strokeWidth;

	/**
	 * Defaults to 100 from the max attribute; a value of 0 suppresses drawing, since onDraw
	 * divides by it.
	 */
	private int max;

	//设置起始弧度偏移量 默认0
	private int offset = 0;

	private final Paint paint= new Paint(); 
	private int progress;

	private final RectF rect;  //即用于圆弧绘制的矩形

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public synchronized int getMax() {
		return max;
	}

    public synchronized int getProgress() {
        return progress;
    }
      
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
  
        /**
         * 画最外层的大圆环
         */
        int centre = getWidth() / 2; //获取圆心的x坐标
        // Half the stroke is subtracted so the outer edge of the stroke stays inside the view
        // width; the vertical centre also uses width / 2.
        int radius = (int) (centre - strokeWidth / 2); //圆环的半径
        paint.setStrokeWidth(strokeWidth); //设置圆环的宽度
        paint.setColor(color);  //设置圆环的颜色
        paint.setAntiAlias(true);  //消除锯齿 
        rect.set(centre - radius, centre - radius, centre + radius, centre + radius); //用于定义的圆弧的形状和大小的界限
        paint.setStyle(Paint.Style.STROKE);
        if (max != 0) {
            // The -90 moves angle 0 from three o'clock to twelve o'clock. With max 100, offset 25
            // and progress 50, the start is 25*360/100-90 = 0 and the sweep is 180, so the right
            // half is drawn. Integer division truncates: progress 1 of max 3 sweeps exactly 120,
            // but progress 1 of max 7 sweeps 51.
            canvas.drawArc(rect, (offset*360)/max-90, (360 * progress) / max, false, paint);  //根据进度画圆弧
        }
    }
  
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     *  设置起始偏移量（与进度同单位）
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }
  
    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步
     * 刷新界面调用postInvalidate()能在非UI线程刷新
     * setProgress 是一个同步的方法
     * @param progress
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        // Values above the current max are clamped rather than rejected, so against that max the
        // sweep is at most 360.
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }

    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        ColorStateList colorStateList = a.getColorStateList(R.styleable.RoundProgressBar_roundColor);
        // Only the default colour of the roundColor list is used; without the attribute, the
        // colour resource fallback applies.
        this.color = colorStateList == null ? ColorUtils.INSTANCE.getColor(context, R.color.colorRoundColor) : colorStateList.getDefaultColor();
        // The fallback 5 is returned as is, as pixels.
        this.strokeWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
        this.max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
        a.recycle();
        rect = new RectF();
    }  
}
