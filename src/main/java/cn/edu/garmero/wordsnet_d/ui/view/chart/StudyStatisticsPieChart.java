/*
 * Pie chart that hides its description, centre text and legend, allows rotation with slow drag
 * deceleration and fills its hole with the theme background colour. Its size is set from the
 * screen width, not from the layout.
 */
package cn.edu.garmero.wordsnet_d.ui.view.chart;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil2;
import cn.edu.garmero.wordsnet_d.util.ThemeUtil;

import com.github.mikephil.charting.charts.PieChart;

public class StudyStatisticsPieChart extends PieChart {

    public StudyStatisticsPieChart(Context context) {
        super(context);
    }

    public StudyStatisticsPieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StudyStatisticsPieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();

        // 设置描述
        setDescription("");

        // 设置拖动减速摩擦系数
        setDragDecelerationFrictionCoef(0.98f);

        // 不显示中心文字
        setDrawCenterText(false);

        // 设置初始旋转角度
        setRotationAngle(0);

        // 允许旋转
        setRotationEnabled(true);

        // 透明圆设为透明色
        setTransparentCircleColor(Color.TRANSPARENT);
        // 设置中心圆的颜色
        setHoleColor(ThemeUtil.Companion.getColor(getContext(), R.attr.main_bg_color, R.color.colorBgWhite));

        // 不显示图例
        getLegend().setEnabled(false);
    }

    /**
     * Ignores the parent's specs and measures an exact square whose side is 60% of the screen
     * width: a 1080-pixel-wide screen gives 648 by 648. Layout width and height therefore do not
     * change the chart's size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /**
         * 圆的宽和高设置为相同
         */
        int newWidth = (int) (ScreenUtil2.getScreenWidth() * 0.6f);
        int newHeight = newWidth;
        int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY);
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY);
        super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
    }
}
