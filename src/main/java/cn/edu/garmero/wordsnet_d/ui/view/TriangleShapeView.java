/*
 * Fills a right triangle whose right angle sits near the lower-right corner. It is inset from the
 * edges by offset percent of each side, and its legs are percent of the remaining width and
 * height. Colour, percent and offset are read from attributes once.
 */
package cn.edu.garmero.wordsnet_d.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import cn.edu.garmero.wordsnet_d.R;

//用于在右下角绘制一个小三角形
public class TriangleShapeView extends View {
    private int color;
    private int percent;

    //自定义百分比
    private int offset;
    Paint paint;

    public TriangleShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TriangleShapeView);
        color = a.getColor(R.styleable.TriangleShapeView_fillColor, 0xffff0000);
        percent = a.getInteger(R.styleable.TriangleShapeView_percent, 100);
        offset = a.getInteger(R.styleable.TriangleShapeView_offset,0);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // For example, width 100, height 80, offset 10 and percent 50 give dif 10, difh 8, legs of
        // 40 and 32, and corners at (50,72), (90,72) and (90,40).
        int dif = (int) (getWidth() * offset * 1.0f / 100.0);
        int difh = (int) (getHeight() * offset * 1.0f / 100.0);

        int scaleWidth = (int) ((getWidth() - dif *2f)*1.0f*percent/100.0);
        int scaleHeight = (int) ((getHeight() - difh *2f)*1.0f*percent/100.0);

        Path path = new Path();
        path.moveTo(getWidth()-scaleWidth-dif,getHeight()-difh);
        path.lineTo(getWidth()-dif,getHeight()-difh);
        path.lineTo(getWidth()-dif,getHeight()-scaleHeight-difh);
        // The paint keeps its default fill style, which closes the path back to its start when
        // filling.
        canvas.drawPath(path,paint);
    }

}
