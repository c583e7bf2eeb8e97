/*
 * Builds a titled block whose custom view draws the values as bars, finding the largest value
 * again on every draw. The array is kept as passed, not copied, so a change to it shows at the
 * next redraw.
 */
package cn.edu.garmero.wordsnet_d.bean.statistics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.util.DensityUtil;

/**
 * The study record as bars, one a value in order, each as tall as its share of the largest value.
 */
public class StatisticsBarItem extends StatisticsItem {
    private final float[] values;

    public StatisticsBarItem(float[] values) {
        this.values = values;
    }

    @Override
    public View createView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(R.string.statistics_record);
        layout.addView(title);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(context.getResources().getColor(R.color.colorPrimary));
        View bars = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                float max = 0;
                for (float v : values) max = Math.max(max, v);
                // Each value gets an equal slot of the width, and its bar fills the middle half.
                // With width 400 and four values a slot is 100, so the second bar spans x 125 to
                // 175.
                float slot = (float) getWidth() / values.length;
                for (int i = 0; i < values.length; i++) {
                    // The bar rises by value/max of the height, measured down from the top. With
                    // height 120, max 10 and value 5, top is 60. When no value is above 0, top
                    // equals the height and the bars are flat.
                    float top = max > 0 ? getHeight() * (1 - values[i] / max) : getHeight();
                    canvas.drawRect(i * slot + slot / 4, top, (i + 1) * slot - slot / 4, getHeight(), paint);
                }
            }
        };
        layout.addView(bars, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(120)));
        int pad = DensityUtil.dip2px(16);
        layout.setPadding(pad, pad, pad, pad);
        return layout;
    }
}
