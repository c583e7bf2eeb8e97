/*
 * Draws a fixed six-row table with two columns. A header row is followed by five rows, each
 * pairing a two-line label for a familiarity change with the same experience value. As in onDraw,
 * drawBackground must run first, because it sets the column widths and row height that the later
 * steps use. Colours branch on ThemeManager.isNightMode.
 */
package cn.edu.garmero.wordsnet_d.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.edu.garmero.wordsnet_d.util.ThemeManager;

@SuppressWarnings("unused")
public class ExperienceNumRegularView extends View {

    /**
     * Six rows including the header, and two columns.
     */
    private int rowCount = 5 + 1;
    private int columnCount = 2 ;

    private float leftColumnWidth;
    private float rightColumnWidth;
    private float rowHeight;

    private float originX = 0;
    private float originY = 0;
    
	private String[] headerCells = {"熟悉度变化", "产生经验值"};
    /**
     * Each label holds two lines joined by "\n"; drawTexts splits them and draws each line
     * separately.
     */
    private String[] leftCells = {"未学-->太简单\n(未学-->已掌握)", 
    							  "未学-->生词-熟悉度1\n(未学-->学习中-熟悉度1)", 
    							  "生词-熟悉度1-->生词-熟悉度2\n(学习中-熟悉度1-->学习中-熟悉度2)", 
    							  "生词-熟悉度2-->生词-熟悉度3\n(学习中-熟悉度2-->学习中-熟悉度3)", 
    							  "生词-熟悉度3-->熟词-熟悉度4\n(学习中-熟悉度3-->学习中-熟悉度4)", 
    							  };
    /**
     * The single value drawn in every data row of the right column.
     */
    private String rightCellsDefalutValue = "10";

    public ExperienceNumRegularView(Context context, AttributeSet attrs) {
        super(context, attrs);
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

		if (ThemeManager.isNightMode()) {
			p.setColor(Color.rgb(56, 59, 65));
		} else {
			p.setColor(Color.WHITE);
		}

		// 主体矩形
		RectF bigRectf = new RectF(originX + 2, originY + 2, originX + getWidth() - 2, originY + getHeight() - 2);
		canvas.drawRoundRect(bigRectf, 10, 8, p);

		if (ThemeManager.isNightMode()) {
			p.setColor(Color.rgb(67, 72, 85));
		} else {
			p.setColor(Color.rgb(244, 244, 244));
		}
		// 第一行底色
		RectF firstRowRect = new RectF(originX + 2, originY + 2, originX + getWidth() - 2, originY + rowHeight + 20);
		canvas.drawRoundRect(firstRowRect, 10, 8, p);

		if (ThemeManager.isNightMode()) {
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
        // Integer arithmetic: a 900 px width gives 600 and 300, while 100 px gives 66 and 33.
        leftColumnWidth = getWidth() * 2 / 3;
        rightColumnWidth = getWidth() * 1 / 3;
        rowHeight = getHeight() / 6;

        Paint p = new Paint();
        p.setAntiAlias(true);
        if (ThemeManager.isNightMode()) {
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
        
        if (ThemeManager.isNightMode()) {
            p.setColor(Color.rgb(31, 32, 35));
        }
//水平线
        for (int i = 1; i < rowCount; i++) {
            float x = originX;
            float y = originY + rowHeight * i;
            // Unlike the word-count table, every horizontal line spans the full width.
            canvas.drawLine(x, y, getWidth(), y, p);
        }
//数字竖线        
        for (int i = 0; i < columnCount - 1; i++) {
            // With two columns this draws a single divider, at leftColumnWidth.
            float x = originX + leftColumnWidth + rightColumnWidth * i;
            float y = originY;
            canvas.drawLine(x, y, x, originY + rowHeight * rowCount, p);
        }
    }

    private void drawTexts(Canvas canvas) {
        Paint p = createGridPaint();
        p.setTextSize(rightColumnWidth / 8);
        if (ThemeManager.isNightMode()) {
            p.setColor(Color.rgb(166, 175, 188));
        } else {
            p.setColor(Color.rgb(153, 153, 153));            
        }

        // 表头行
        for (int i = 0; i < columnCount; i++) {
        	// The first header sits 25 px from the left edge; the second is centred in the right
        	// column by its measured width.
        	float x = i == 0 ? originX + 25 : originX + leftColumnWidth + (this.rightColumnWidth - this.measureTextWidth(p, this.headerCells[i])) / 2;
            int textHeight = this.measureTextHeight(p, this.headerCells[i]);
            // Centres the text bounds vertically in the row. Example: rowHeight 100 and text
            // height 30 put the baseline at 65.
            float y = originY + (this.rowHeight - textHeight) / 2 + textHeight;
            canvas.drawText(this.headerCells[i], x, y, p);        	
        }
        
        for (int i = 0; i < rowCount - 1; i++) {
            String[] lines = leftCells[i].split("\n");
            float lineHeight = p.getFontSpacing();
            float x = originX + 25;
            // Centres the block of lines in the row. Example: rowHeight 100, line spacing 30 and
            // two lines give 20 px above the first line.
            float top = originY + rowHeight * (i + 1) + (rowHeight - lineHeight * lines.length) / 2;
            p.setTextSize(rightColumnWidth / 8);
            for (int j = 0; j < lines.length; j++) {
                // ascent is negative, so subtracting it moves each line from the top of its slot
                // down to the baseline.
                canvas.drawText(lines[j], x, top - p.ascent() + lineHeight * j, p);
            }
        }
        
		// Measured once, because the value and text size stay the same for every row.
		int rightTextHeight = this.measureTextHeight(p, this.rightCellsDefalutValue);
        for (int i = 0; i < rowCount - 1; i++) {
            float x = originX + leftColumnWidth + (this.rightColumnWidth - this.measureTextWidth(p, this.rightCellsDefalutValue)) / 2;
            float y = originY + rowHeight * (i + 1) + (rowHeight - rightTextHeight) / 2 + rightTextHeight;
            p.setTextSize(rightColumnWidth / 8);
            canvas.drawText(rightCellsDefalutValue, x, y, p);
        }
        
	}

	/**
	 * 测量text的宽
	 */
	private int measureTextWidth(Paint paint, String text){
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);
		
		return rect.right - rect.left;
	}
	
	/**
	 * 测量text的高
	 */
	private int measureTextHeight(Paint paint, String text){
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);
		
		return rect.bottom - rect.top;
	}
	
}
