/*
 * Draws a seven-row table of word counts. A label column fills the left half, and two
 * quarter-width number columns follow: the current count and the change from the previous count,
 * both taken from SettingsHelper. In onDraw, drawBackground must run first, because it computes
 * the column and row sizes and text offsets that the header, grid and text steps read. Every
 * colour choice branches on ThemeUtil.isNightMode.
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

import cn.edu.garmero.wordsnet_d.data.SettingsHelper;
import cn.edu.garmero.wordsnet_d.util.ThemeUtil;

@SuppressWarnings("unused")
public class DywordCells extends View {

    /**
     * Seven rows (one header plus six data rows) and three columns; these serve only as loop
     * bounds below.
     */
    private int rowCount = 6 + 1;
    private int columnCount = 2 + 1;

    private float columnWidth;
    private float rowHeight;
    private float halfWidth;

    private float originX = 0;
    private float originY = 0;
    
	/**
	 * summaryCells are the header labels over the two number columns. rightCells, despite its
	 * name, fills the left label column, with one entry per row including the header.
	 */
	private String[] summaryCells = {"合计", "今天新增"};
    private String[] rightCells = {"短语", "已掌握（熟悉度5）", "熟练（熟悉度4）", "学习中-熟悉度3", "学习中-熟悉度2", "学习中-熟悉度1", "未学"};
    /**
     * Placeholders only, overwritten by drawBackground on every draw.
     */
    private float cellTextOffset = 15;
    private float textSpace = 15;
    
    private Context context;

    public DywordCells(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        drawHeaderBackground(canvas);
        drawGrid(canvas);
        drawTexts(canvas);
    }
    
	private void drawHeaderBackground(Canvas canvas) {
		Paint p = new Paint();
		p.setStyle(Paint.Style.FILL);
		p.setAntiAlias(true);

		if (ThemeUtil.isNightMode()) {
			p.setColor(Color.rgb(56, 59, 65));
		} else {
			p.setColor(Color.WHITE);
		}

		// 主体矩形
		RectF bigRectf = new RectF(originX + 2, originY + 2, originX + getWidth() - 2, originY + getHeight() - 2);
		// Inset by 2 px so the darker background from drawBackground shows as an outline.
		canvas.drawRoundRect(bigRectf, 10, 8, p);

		if (ThemeUtil.isNightMode()) {
			p.setColor(Color.rgb(67, 72, 85));
		} else {
			p.setColor(Color.rgb(244, 244, 244));
		}
		// 第一行底色
		RectF firstRowRect = new RectF(originX + 2, originY + 2, originX + getWidth() - 2, originY + rowHeight + 20);
		// This band runs 20 px past the bottom of the header row; the row-two rectangle below
		// paints over that overflow.
		canvas.drawRoundRect(firstRowRect, 10, 8, p);

		if (ThemeUtil.isNightMode()) {
			p.setColor(Color.rgb(56, 59, 65));
		} else {
			p.setColor(Color.WHITE);
		}
		// 第二行底色
		float fisrtRightX = originX + 2;
		float fisrtRightY = rowHeight + originY;
		float fisrtRightX2 = getWidth() - 2;
		float fisrtRightY2 = rowHeight * 2 + originY;
		canvas.drawRect(fisrtRightX, fisrtRightY, fisrtRightX2, fisrtRightY2, p);

	}
    
    private void drawBackground(Canvas canvas) {
        // The integer divisions run before conversion to float. Example: 800x700 gives halfWidth
        // 400, columnWidth 200, rowHeight 100, cellTextOffset 40 and textSpace about 54.5.
        halfWidth = getWidth() / 2;
        columnWidth = getWidth() / 4;
        rowHeight = getHeight() / 7;
        cellTextOffset = rowHeight / 5 * 2;
        textSpace = columnWidth / 11 * 3;
        Log.i("getWidth", getWidth() + "");
        Log.i("getHeight", getHeight() + "");


        Paint p = new Paint();
        p.setAntiAlias(true);
        if (ThemeUtil.isNightMode()) {
            p.setColor(Color.rgb(31, 32, 35));
        } else {
            p.setColor(Color.rgb(192, 192, 192));            
        }
        p.setStyle(Paint.Style.FILL);
        RectF rectf = new RectF(originX, originY, getWidth(), getHeight());
        canvas.drawRoundRect(rectf, 10, 8, p);
    }

    private Paint createGridPaint() {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStrokeWidth(0);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.rgb(192, 192, 192));
        return p;
    }
    
    private void drawGrid(Canvas canvas) {
        Paint p = createGridPaint();
        
        if (ThemeUtil.isNightMode()) {
            p.setColor(Color.rgb(31, 32, 35));
        }
//水平线
        for (int i = 1; i < rowCount; i++) {
            float x = originX;
            float y = originY + rowHeight * i;
            if (i > 3 && i < rowCount - 1) {
                canvas.drawLine(x, y, getWidth() - columnWidth, y, p);
            } else {
                canvas.drawLine(x, y, getWidth(), y, p);                
            }
        }
//数字竖线        
        for (int i = 0; i < columnCount - 1; i++) {
            // Produces vertical lines at halfWidth and at halfWidth plus one column width.
            float x = originX + halfWidth + columnWidth * i;
            float y = originY;
            canvas.drawLine(x, y, x, originY + rowHeight * rowCount, p);
        }
    }

    private void drawTexts(Canvas canvas) {
        Paint p = createGridPaint();
        p.setTextSize(columnWidth / 5);
        if (ThemeUtil.isNightMode()) {
            p.setColor(Color.rgb(166, 175, 188));
        } else {
            p.setColor(Color.rgb(51, 51, 51));            
        }
        for (int i = 1; i < columnCount; i++) {
            float x = originX + textSpace + halfWidth + columnWidth * (i - 1);
            float y = originY + rowHeight - cellTextOffset;
            // The second header label is pulled left by two thirds of textSpace.
            if (i == columnCount - 1) {
            	x -= textSpace/3*2;
            }
			canvas.drawText(summaryCells[i-1], x, y, p);
        }
        
        for (int i = 1; i <= rowCount; i++) {
            float x = originX + textSpace;
            float y = originY + rowHeight * i - cellTextOffset;
            
            // Row 1 keeps the header size and colour; rows 2 to 7 use a smaller size, and the
            // colour depends on the row.
            if (i != 1) {
                p.setTextSize(textSpace / 3 * 2);
            	if (i == 2) {
	                p.setColor(Color.rgb(23, 160,96));
            	} else if (i == 3) {
	                p.setColor(Color.rgb(85, 180, 202));
            	} else {
            		if (i >= 4 && i <= 6) {
		                p.setColor(Color.rgb( 222, 117, 92));	            			
            		} else if (i == 7){
		                p.setColor(Color.rgb(116, 177, 132));	            						            			
            		}
            	}
            }
            
            canvas.drawText(rightCells[i - 1], x, y, p);
        }
        
        if (ThemeUtil.isNightMode()) {
            p.setColor(Color.rgb(166, 175, 188));
        } else {
            p.setColor(Color.rgb(51, 51, 51));            
        }
        
        int total2 = 0;
        for (int i = 2; i <= rowCount; i++) {
        	float x = originX + textSpace + halfWidth;
            float y = originY + rowHeight * i - cellTextOffset;
            // The SettingsHelper key is 7 - i, so rows 2 to 7 read keys 5 down to 0.
            canvas.drawText(SettingsHelper.getWordCount(context, 7-i) + "", x, y, p);
        }
        int total1 = 0;
        float x = originX + textSpace + halfWidth + columnWidth;
        // Rows 2, 3 and 7 show their own change. Rows 4 to 6 (keys 3, 2, 1) are summed into total1
        // and total2 and shown once in the merged cell. Example: current 10, 8, 5 and previous 9,
        // 8, 7 give 23 - 24 = -1.
        for (int i = 2; i <= rowCount; i++) {
        	float y = originY + rowHeight * i - cellTextOffset;
        	if (i == 2 || i == 3) {
	        	int diff = SettingsHelper.getWordCount(context, 7-i) - SettingsHelper.getPreviousWordCount(context, 7-i);
	        	// The paint is changed in place, so this colour carries into later draws until it
	        	// is set again.
	        	p = applyTextColor(p, diff);
	            canvas.drawText(diff + "", x, y, p);
        	} else if (i == rowCount) {
	        	int dd = SettingsHelper.getWordCount(context, 7-i) - SettingsHelper.getPreviousWordCount(context, 7-i);
	        	p = applyTextColor(p, dd);
	            canvas.drawText(dd + "", x, y, p);
        	} else {
        		total1 += SettingsHelper.getWordCount(context, 7-i);
        		total2 += SettingsHelper.getPreviousWordCount(context, 7-i);
        	}
        }
        int total = total1 - total2;
    	p = applyTextColor(p, total);
        // Baseline at five eighths of the height, which falls inside the merged rows 4 to 6 (300
        // to 600 for a 700 px view).
        canvas.drawText(total + "", x, getHeight() / 8 * 5, p);
    }
    
    /**
     * Zero gets the theme's neutral text colour, positive values one colour and negative values
     * another. The same Paint is changed and returned.
     */
    public Paint applyTextColor(Paint p, int value) {
    	if (value == 0) {
            if (ThemeUtil.isNightMode()) {
                p.setColor(Color.rgb(166, 175, 188));
            } else {
                p.setColor(Color.rgb(51, 51, 51));            
            }
    	} else {
    		if (value > 0) {
	            p.setColor(Color.rgb(218, 107, 84));
    		} else {
	            p.setColor(Color.rgb(23, 160,96));
    		}
    	}
    	
    	return p;
    }

}
