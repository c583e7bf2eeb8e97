/*
 * Line chart that colours its grid, axes and border from the theme when it initialises, and plots
 * a fixed seven-point series. setChartData turns any input into seven whole-number values. It then
 * lowers the left axis floor to four fifths of the smallest value, builds one filled data set and
 * redraws. Only the left y axis and a bottom x axis are shown.
 */
package cn.edu.garmero.wordsnet_d.ui.view.chart;

import android.content.Context;
import android.util.AttributeSet;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.util.ChartLabelUtil;
import cn.edu.garmero.wordsnet_d.util.ThemeUtil;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;

/**
 * 改进曲线图，包括修改ui、自动调整y轴起始点
 */
public class ImproveLineChart extends LineChart {

    public ImproveLineChart(Context context) {
        super(context);
    }

    public ImproveLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImproveLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * super.init() runs first so the axes and defaults it sets up exist before they are restyled
     * here.
     */
    @Override
    protected void init() {
        super.init();

        // 设置表格背景样式
        setGridBackgroundColor(ThemeUtil.Companion.getColor(getContext(), R.attr.main_bg_color, R.color.colorBgWhite));
        // 设置网格线颜色
        int line_color = ThemeUtil.Companion.getColor(getContext(), R.attr.title_text_color, R.color.colorLineViewF0);
        getXAxis().setGridColor(line_color);
        // 设置字体颜色
        getXAxis().setTextColor(getResources().getColor(R.color.colorBlack2));
        // 设置y轴网格线颜色
        getAxisLeft().setGridColor(line_color);
        // 设置y轴字体颜色
        getAxisLeft().setTextColor(getResources().getColor(R.color.colorBlack2));
        // 设置边框颜色
        setBorderColor(line_color);
        // 显示表格背景
        setDrawGridBackground(true);
        // 设置描述
        setDescription("");
        // 启用高亮
        setHighlightEnabled(true);
        // enable touch gestures
        setTouchEnabled(true);
        // enable scaling and dragging
        setDragEnabled(true);
        setPinchZoom(true);
        // 不显示右边的轴线
        getAxisRight().setEnabled(false);
        // 设置x轴显示位置
        getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

    }

    /**
     * 填充数据
     */
    public void setChartData(float[] data) {

        // 这里只显示一周 7 个节点，如果传来的数据不是七个，低位补0
        float[] custom = new float[7];
        // Input that is not exactly seven long is right-aligned into seven slots, keeping the last
        // values: a, b, c becomes 0, 0, 0, 0, a, b, c; nine values keep data[2] to data[8]; an
        // empty array gives seven zeros. data must not be null.
        if (data.length != 7) {
            for (int i = 1; i <= 7; i++) {
                custom[7-i] = (data.length - i >= 0) ? data[data.length-i] : 0;
            }
            data = custom;
        }

        ArrayList<Entry> yVals = new ArrayList<>();
        // Starts at Integer.MAX_VALUE so the first value always replaces it; after the loop it
        // holds the smallest truncated value.
        float minTotal = Integer.MAX_VALUE;

        for(int i = 0; i < 7; i++) {
            // The cast drops the fraction, so 3.7 is plotted as 3.
            float total = (int) data[i];
            minTotal = Math.min(minTotal, total);
            yVals.add(new Entry(total, i));
        }

        YAxis yAxis = getAxisLeft();

        // Floor is 80% of the minimum: a minimum of 50 gives 40, and a minimum of 0 gives 0. This
        // leaves the lowest point a little above the bottom edge, and start-at-zero is switched
        // off so the axis does not begin at zero instead.
        yAxis.setAxisMinValue(minTotal - minTotal / 5);
        yAxis.setStartAtZero(false);

        LineDataSet dataSet = new LineDataSet(yVals, "经验值");

        // 不画虚线
        dataSet.disableDashedLine();

        dataSet.setColor(getResources().getColor(R.color.colorPrimary));
        dataSet.setLineWidth(1.5f);
        dataSet.setValueTextSize(9);
        dataSet.setValueTextColor(getResources().getColor(R.color.colorBlack2));
        dataSet.setDrawCircleHole(true);
        dataSet.setDrawCircles(true);
        dataSet.setCircleColor(getResources().getColor(R.color.colorPrimary));
        dataSet.setCircleSize(3f);
        dataSet.setCircleColorHole(getResources().getColor(R.color.colorPrimary));
        // 填充曲线下方区域
        dataSet.setDrawFilled(true);
        // 102 of 255, about 40% opacity for the area under the line.
        dataSet.setFillAlpha(102);
        dataSet.setFillColor(getResources().getColor(R.color.colorPrimary));

        ArrayList<LineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);

        // Each entry's index, 0 to 6, selects its x label from the list ChartLabelUtil returns.
        LineData lineData = new LineData(ChartLabelUtil.getLabels(), dataSets);

        setData(lineData);


        invalidate();


    }
}
