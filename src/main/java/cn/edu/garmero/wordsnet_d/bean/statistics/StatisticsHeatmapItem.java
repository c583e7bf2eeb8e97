/*
 * Draws a grid of daily counts, indexed counts[week][day], so the outer array gives the columns.
 * Colours are chosen again on each draw against the largest count. Only the WORD mode exists, and
 * it just supplies the title.
 */
package cn.edu.garmero.wordsnet_d.bean.statistics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.util.DensityUtil;

/**
 * Daily counts as a grid, a column a week and a row a weekday: an empty day grey, others green,
 * darker the closer the count comes to the largest.
 */
public class StatisticsHeatmapItem extends StatisticsItem {
    /** What the counts are; it names the block. */
    public enum Mode {
        /**
         * title is a string resource id that createView shows above the grid.
         */
        WORD(R.string.statistics_heatmap_word);

        final int title;

        Mode(int title) {
            this.title = title;
        }
    }

    private final Mode mode;
    private final int[][] counts;

    public StatisticsHeatmapItem(Context context, Mode mode, int[][] counts) {
        this.mode = mode;
        this.counts = counts;
    }

    @Override
    public View createView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(mode.title);
        layout.addView(title);
        Paint paint = new Paint();
        View grid = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                // max starts at 1, so an all-zero grid still divides by 1. Zero counts are painted
                // grey before any division.
                int max = 1;
                for (int[] week : counts) for (int c : week) max = Math.max(max, c);
                // Cells are square, sized by the tighter of width per week and height per weekday.
                // At width 800 with 20 weeks and height 154, the cell is min(40, 22) = 22.
                float cell = Math.min((float) getWidth() / counts.length, getHeight() / 7f);
                for (int week = 0; week < counts.length; week++) {
                    for (int day = 0; day < counts[week].length; day++) {
                        int c = counts[week][day];
                        // The alpha uses integer math. With max 10, a count of 1 gives 80 + 17 =
                        // 97, and a count of 10 gives 255, fully opaque.
                        paint.setColor(c == 0 ? Color.rgb(0xE0, 0xE0, 0xE0)
                                : Color.argb(80 + 175 * c / max, 0x2E, 0x7D, 0x32));
                        // Each cell is inset 2 pixels per side, which leaves a 4-pixel gap between
                        // neighbours.
                        canvas.drawRect(week * cell + 2, day * cell + 2, (week + 1) * cell - 2, (day + 1) * cell - 2, paint);
                    }
                }
            }
        };
        // Seven rows of 22 dp match the square-cell height used in onDraw.
        layout.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(7 * 22)));
        int pad = DensityUtil.dip2px(16);
        layout.setPadding(pad, pad, pad, pad);
        return layout;
    }
}
