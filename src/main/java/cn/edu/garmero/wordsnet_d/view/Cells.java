/*
 * Draws a seven-row card of word counts: a label column half the width, then a total column and a
 * today-change column, each a quarter wide. onDraw calls drawFrame first because it computes the
 * row height, cell width, padding and text offset that the background, grid and label passes use.
 * Counts come from SettingsHelper by number keys, and today's change is the current count minus
 * the count saved at the start of the day. In the last column, the three 生词 rows share one merged
 * cell.
 */
package cn.edu.garmero.wordsnet_d.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import cn.edu.garmero.wordsnet_d.settings.SettingsHelper;
import cn.edu.garmero.wordsnet_d.util.ThemeUtil;

public class Cells extends View {

	private float rowHeight, cellWidth, halfWidth;
	/**
	 * Row 0 holds the header labels and rowLabels[0]; rowLabels[j] sits in row j.
	 */
	private int rowCount = 7, columnCount = 3;
	private float originX = 0, originY = 0;
	private String[] headerLabels = { "合计", "今天新增" };
	private String[] rowLabels = { "单词", "太简单（熟悉度5）", "熟词（熟悉度4）", "生词-熟悉度3", "生词-熟悉度2", "生词-熟悉度1", "未学" };
	private float textOffset = 15, padding = 15;
	private Context context;

	public Cells(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawFrame(canvas);
		drawCardBackground(canvas);
		drawGridLines(canvas);
		drawLabels(canvas);
	}

	private void drawCardBackground(Canvas canvas) {
		Paint p = new Paint();
		p.setStyle(Paint.Style.FILL);
		p.setAntiAlias(true);
		if(ThemeUtil.isNightMode()){
			p.setColor(Color.rgb(56, 59, 65));
		}else{
			p.setColor(Color.WHITE);
		}

		canvas.drawRoundRect(new RectF(originX + 2, originY + 2, originX + getWidth() - 2, originY + getHeight() - 2),
				10, 8, p);

		if(ThemeUtil.isNightMode()){
			p.setColor(Color.rgb(67, 72, 85));
		}else{
			p.setColor(Color.rgb(244,244,244));
		}
		// A lighter band covers the header row and 20 px more, so its rounded bottom falls inside
		// the next row, where the rectangle below squares it off.
		canvas.drawRoundRect(new RectF(originX + 2, originY + 2, originX + getWidth() - 2, originY + rowHeight + 20),
				10, 8, p);
		
        //这里用Rect没有特殊含义，是让Rect直角衔接处不倒角
		if(ThemeUtil.isNightMode()){
			p.setColor(Color.rgb(56, 59, 65));
		}else{
			p.setColor(Color.WHITE);
		}
		canvas.drawRect(originX + 2, originY + rowHeight, getWidth() - 2,
				originY + rowHeight * 2, p);
	}

	private void drawFrame(Canvas canvas) {
		// Integer division happens before the float conversion, e.g. an 800 x 702 view gives
		// halfWidth 400, cellWidth 200, rowHeight 100, textOffset 40 and padding about 54.5.
		halfWidth = getWidth() / 2;
		cellWidth = getWidth() / 4;
		rowHeight = (float) (getHeight() / 7);
		textOffset = (float) (rowHeight / 5 * 2);
		padding = cellWidth / 11 * 3;
        Log.i("getWidth",""+(getWidth()));
        Log.i("getHeight",""+(getHeight()));
		// draw frame
		Paint p = new Paint();
		p.setAntiAlias(true);
		if(ThemeUtil.isNightMode()){
			p.setColor(Color.rgb(31, 32, 35));
		}else{
			p.setColor(Color.rgb(192, 192, 192));
		}
		p.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(
				new RectF(originX, originY, getWidth(), getHeight()), 10, 8, p);
	}

	private Paint createGridPaint() {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStrokeWidth(0);
		p.setStyle(Paint.Style.STROKE);
		p.setColor(Color.rgb(192, 192, 192));
		return p;
	}

	private void drawGridLines(Canvas canvas) {
		Paint p = createGridPaint();
		if(ThemeUtil.isNightMode()){
			p.setColor(Color.rgb(31, 32, 35));
		}
		// 画网格-横线
		for (int i = 1; i < rowCount; i++) {
			float x = originX;
			float y = originY + rowHeight * i;
			if (i > 3 && i < rowCount - 1) {
				canvas.drawLine(x, y, getWidth() - cellWidth, y, p);
			} else {
				canvas.drawLine(x, y, getWidth(), y, p);
			}

		}

		// 画网格-竖线
		for (int i = 0; i < columnCount - 1; i++) {
			float x = originX + halfWidth + cellWidth * i;
			float startY = originY;
			float endY = originY + rowHeight * rowCount;
			canvas.drawLine(x, startY, x, endY, p);
		}
	}

	private void drawLabels(Canvas canvas) {
		Paint p = createGridPaint();
		p.setTextSize(cellWidth / 5);

		// draw header labels
		if(ThemeUtil.isNightMode()){
			p.setColor(Color.rgb(166,175,188));
		}else{
			p.setColor(Color.rgb(51,51,51));
		}
		for (int col = 1; col < columnCount; col++) {
			float x = originX + padding + halfWidth + cellWidth * (col - 1);
			float y = originY + rowHeight - textOffset;
			if (col == columnCount - 1) {
				x -= (padding / 3) * 2;
			}
			canvas.drawText(headerLabels[col - 1], x, y, p);
		}

        // draw row labels
        for (int j = 1; j <= rowCount; j++) {
            float x = originX + padding;
            float y = originY + rowHeight * j - textOffset;
            if (j != 1) {
                // Rows after the first use a smaller size, two thirds of the padding, and a color
                // per row; that size stays in place for the count texts below.
                p.setTextSize(padding / 3 * 2);
                if (j == 2) {
	                p.setColor(Color.rgb(23, 160, 96));
                }else if(j==3){
	                p.setColor(Color.rgb(85, 180, 202));
                } else if (j >= 4 && j <= 6) {
                    p.setColor(Color.rgb(222, 117, 92));
                } else if (j == 7) {
                    p.setColor(Color.rgb(116, 177, 132));
                }
            }
            canvas.drawText(rowLabels[j - 1], x, y, p);
        }

		// total data settings.
		if(ThemeUtil.isNightMode()){
			p.setColor(Color.rgb(166,175,188));
		}else{
			p.setColor(Color.rgb(51,51,51));
		}
		for (int j = 1; j <= rowCount-1; j++) {
			float x = originX + halfWidth + padding;
			float y = originY + rowHeight * (j+1) - textOffset;
			// Row j reads count key 6 for j=1, 5 for j=2, 4 plus 3 for j=3, then 2, 1 and 0 for
			// j=4 to 6.
			if(j==3){
				canvas.drawText(""+(SettingsHelper.getWordCount(context,(4))+SettingsHelper.getWordCount(context, (3)))+"", x, y,p);
			}else{
				if(j>3){
					canvas.drawText(""+SettingsHelper.getWordCount(context, (7-(j+1)))+"", x, y,p);
				}else {
					canvas.drawText(""+SettingsHelper.getWordCount(context, (8-(j+1)))+"", x, y,p);
				}
			}
		}

		// today new data settings.
		int dayw,daywO,up=0,upO=0;
		float x = originX + padding + halfWidth + cellWidth;
		for (int j = 1; j <= rowCount-1; j++) {
			float y = originY + rowHeight * (j+1) - textOffset;
			// The 未学 row (j=6) uses key 0, and rows j=1 and 2 use keys 6 and 5; e.g. 12 now and 9
			// at day start shows 3.
			if(j==rowCount-1){//未学
				int sum=SettingsHelper.getWordCount(context, (7-(j+1)))-SettingsHelper.getWordCountAtDayStart(context, (7-(j+1)));
				p = pickCountColor(p, sum);
				canvas.drawText(""+(sum)+"", x, y, p);
			}else{
				if(j==1||j==2){//太简单、熟词
					int sb=SettingsHelper.getWordCount(context, (8-(j+1)));
					int sc=SettingsHelper.getWordCountAtDayStart(context, (8-(j+1)));
					int sum=sb-sc;
					p = pickCountColor(p, sum);
					canvas.drawText(""+sum+"", x, y,p);
				}else{//生词，三行合计后合并显示
					// Rows j=3 to 5 add keys 3, 2 and 1 into up and upO, and j=3 also adds key 4,
					// so the merged change covers keys 4 down to 1.
					up+=SettingsHelper.getWordCount(context, (7-(j+1)));
					upO+=SettingsHelper.getWordCountAtDayStart(context, (7-(j+1)));
					if(j==3){//生词-熟悉度3这一行还要加上上一级的数量
						dayw=SettingsHelper.getWordCount(context, (8-(j+1)));
						daywO=SettingsHelper.getWordCountAtDayStart(context, (8-(j+1)));
                        up+=dayw;
                        upO+=daywO;
					}
				}
			}
		}
		int sum=up-upO;
		p = pickCountColor(p, sum);
		// The merged value is drawn once after the loop, at five eighths of the height (integer
		// division), which falls inside the merged cell.
		canvas.drawText(""+(sum)+"", x, getHeight() / 8 * 5, p);
	}

    /**
     * Sets the color on the given paint and returns that same paint: zero gets the normal text
     * color, a rise a red tone and a drop a green tone.
     */
    public Paint pickCountColor(Paint p, int num) {
        if (num == 0) {
        	if(ThemeUtil.isNightMode()){
        		p.setColor(Color.rgb(166,175,188));
        	}else{
        		p.setColor(Color.rgb(51,51,51));
        	}
        } else if (num > 0) {
            p.setColor(Color.rgb(218, 107, 84));
        } else {
        	p.setColor(Color.rgb(23, 160, 96));
        }
        return p;
    }
}
