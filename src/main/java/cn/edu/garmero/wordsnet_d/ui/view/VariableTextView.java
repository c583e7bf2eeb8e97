/*
 * Draws one or two integers inside a square view, each followed by the "天" suffix, sizing the text
 * to fit a share of the width and a height cap derived from the view's width. setTexts stores the
 * values and mode flags and invalidates the view. onDraw then sets maxTextHeight and fits sizes
 * through fitTextSize, which relies on getTextHeight, measureTextWidth and that field. A single
 * Paint is shared by every draw, so its size, color and typeface carry over from one call or frame
 * to the next. onMeasure makes the view square at a fixed fraction of the screen width.
 */
package cn.edu.garmero.wordsnet_d.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.util.ThemeManager;
import cn.edu.garmero.wordsnet_d.util.DensityUtil;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;

public class VariableTextView extends View {
    private Paint paint;
    private String firstText; // 第一个显示文本
    private String secondText; // 第二个显示文本
    /**
     * Together with showSingle, picks the layout in onDraw: both true draws the two texts side by
     * side, and any other combination draws one text.
     */
    private boolean isFirstSelected;
    private float maxTextHeight; // 文本最大高度
    private int textColor; // 文本显示颜色
    private int lineColor; // 分割线及附加文字颜色
    /**
     * When true but isFirstSelected is false, onDraw shows firstText alone; when false, it shows
     * secondText alone.
     */
    private boolean showSingle = false;

    public VariableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        isFirstSelected = false;
        init(context);
    }

    /**
     * 获取文字高度
     *
     * @return 文字边界的高度
     */
    private float getTextHeight(Paint paint, String text) {
        // Null or empty text measures as zero height instead of being passed to getTextBounds.
        if (text == null || text.length() <= 0) {
            return 0;
        }
        Rect rect = new Rect();
        // The height is that of the tight ink bounds of these glyphs, so digits without descenders
        // measure shorter than the font's full line height.
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    /**
     * 获取文字宽度并返回字体尺寸使该文字宽度等于最大宽度
     *
     * @param paint 画笔
     * @param text  要测量的文字
     * @return 新的文字尺寸
     */
    private float fitTextSize(Paint paint, float maxWidth, String text) {
        // 用48px来测量该文字的宽度
        final int textSize = 48;
        // The starting size scales linearly from a 48px sample: if the text is 200px wide at 48px
        // and maxWidth is 100, the start size is 100 * 48 / 200 = 24.
        paint.setTextSize(textSize);

        // 按照比例计算出文字合适的字号
        // 计算原则：文字宽度= 最大宽度 * 默认尺寸 / 未知尺寸
        float newTextSize = maxWidth * textSize / measureTextWidth(paint, text);
        // 缩小字号直到文字高度不超过最大高度
        do {
            // The loop always removes at least one pixel, so 24 becomes 23 or less, then keeps
            // stepping down by 1 until the bounds height is within maxTextHeight, which must
            // already be set, as onDraw does first.
            newTextSize -= 1;
            paint.setTextSize(newTextSize);
        } while (getTextHeight(paint, text) > maxTextHeight);
        return newTextSize;
    }

    /**
     * 测量文字宽度
     *
     * @param paint 画笔
     * @param text  文字
     * @return 返回测量的宽度
     */
    private float measureTextWidth(Paint paint, String text) {
        if (text == null || text.length() <= 0) {
            return 0;
        }
        return paint.measureText(text);
    }

    private void init(Context context) {
        // 创建画笔并设置画笔属性
        paint = new Paint();
        paint.setAntiAlias(true);
        // Colors are chosen once at construction, so a later theme change only shows up in a newly
        // created view.
        if (ThemeManager.isNightMode()) {
            textColor = Color.parseColor("#a6afbc");
            lineColor = ContextCompat.getColor(context, R.color.choice_night_line);
        } else {
            textColor = Color.parseColor("#ffffff");
            lineColor = Color.parseColor("#b3e7d5");
        }
    }

    /**
     * 设置要显示的文字
     *
     * @param firstText  第一个文字
     * @param secondText 第二个文字
     */
    public void setTexts(boolean showSingle, boolean isFirstSelected, int firstText, int secondText) {
        // The integers are stored as decimal strings; invalidate makes onDraw run again with the
        // new values.
        this.showSingle = showSingle;
        this.isFirstSelected = isFirstSelected;
        this.firstText = "" + firstText;
        this.secondText = "" + secondText;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // All geometry comes from the width: with a width of 530 and a padding of 20px, viewHeight
        // is 510, maxTextHeight is 136 and viewWidth is about 470.8.
        float textAreaPadding = DensityUtil.dip2px(8);
        // 获取View宽度
        float viewHeight = getWidth() - textAreaPadding;
        maxTextHeight = viewHeight * 4 / 15;
        float viewWidth = viewHeight * 12 / 13;

        // Half the width serves as both the x and the y center, which relies on onMeasure giving
        // equal width and height.
        int contentCenterY = (int) (getWidth() / 2f);
        // 判断文字是否合法
        if (firstText == null || secondText == null || firstText.length() <= 0 || secondText.length() <= 0) {
            // Nothing is drawn until setTexts has supplied both strings.
            return;
        }
        if (showSingle && isFirstSelected) {
            float centerBettweentText = (viewWidth / 3);

            float textSize1 = fitTextSize(paint, centerBettweentText, firstText);
            float textSize2 = fitTextSize(paint, centerBettweentText, secondText);
            // Both numbers use the smaller fitted size, so they appear at the same scale.
            float newTextSize = Math.min(textSize1, textSize2);
            paint.setTextSize(newTextSize);
            float singleWidth = measureTextWidth(paint, firstText);
            float singleHeight = getTextHeight(paint, firstText);
            float doubleWidth = measureTextWidth(paint, secondText);
            float doubleHeight = getTextHeight(paint, secondText);
            float diagonal = viewWidth * viewWidth;
            // right and left are the legs of a right triangle whose hypotenuse is viewWidth and
            // whose other side is the text height; half of each offsets a text from the center.
            float right = (float) Math.sqrt(diagonal - singleHeight * singleHeight);
            float left = (float) Math.sqrt(diagonal - doubleHeight * doubleHeight);
            paint.setColor(textColor);
            // 显示第一个文本
            canvas.drawText(firstText, contentCenterY - (right / 2 + singleWidth) / 2, contentCenterY + singleHeight, paint);
            canvas.drawText(secondText, contentCenterY + (left / 2 - doubleWidth) / 2, contentCenterY + doubleHeight, paint);


            paint.setColor(lineColor);
            // 绘制分割线
            canvas.drawLine(contentCenterY, contentCenterY - singleHeight / 2, contentCenterY, contentCenterY + singleHeight, paint);
            // The suffix is fitted to a third of the gap between half of viewWidth and the text
            // share; the two labels then use 1.2 times that size.
            float fitTextSize = fitTextSize(paint, ((viewWidth / 2) - centerBettweentText) / 3, "天");
            paint.setTextSize(fitTextSize);
            canvas.drawText("天", contentCenterY - (right / 2 - singleWidth) / 2, contentCenterY + singleHeight, paint);
            canvas.drawText("天", contentCenterY + (left / 2 + doubleWidth) / 2, contentCenterY + doubleHeight, paint);
            paint.setTextSize(fitTextSize * 1.2f);
            float dc = measureTextWidth(paint, "单词");
            float cc = measureTextWidth(paint, "词组");
            canvas.drawText("单词", contentCenterY - (dc + right / 2) / 2, contentCenterY - singleHeight / 2, paint);
            canvas.drawText("词组", contentCenterY + (right / 2 - cc) / 2, contentCenterY - doubleHeight / 2, paint);
        } else {
            // With showSingle false this shows secondText; the number font set next stays on the
            // shared paint for every later draw.
            String newText = showSingle ? firstText : secondText;
            Typeface typeface = ResourcesCompat.getFont(getContext(), R.font.font_number);
            paint.setTypeface(typeface);
            float div = 1;
            // Because div is 1, the single number may take half of viewWidth.
            float centerBettweentText = viewWidth * div / 2;
            float textSize = fitTextSize(paint, centerBettweentText, newText);
            // 设置新的字号
            paint.setTextSize(textSize);

            // 获取文字的高度和宽度
            float textWidth = measureTextWidth(paint, newText);
            float textHeight = getTextHeight(paint, newText);

            // 显示文本
            paint.setColor(textColor);
            // Centers the text horizontally and puts its baseline half the text height below the
            // center, so the ink sits vertically centered.
            canvas.drawText(newText, contentCenterY - textWidth / 2, contentCenterY + textHeight / 2, paint);

            paint.setColor(lineColor);
            // The suffix gets a seventh of the remaining half width and is drawn right after the
            // number on the same baseline.
            float fitTextSize = fitTextSize(paint, (viewWidth - centerBettweentText) / 7, "天");
            paint.setTextSize(fitTextSize);
            canvas.drawText("天", contentCenterY + textWidth / 2, contentCenterY + textHeight / 2, paint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Uses 184/375 of the screen width for both dimensions, with the parent's width mode;
        // under an exact or at-most spec, a 1080px screen gives a 529 by 529 view (1080 * 184 /
        // 375 = 529.92, truncated).
        final float maxHeight = ScreenUtil.getScreenWidth() * 184f / 375;
        int height = (int) maxHeight;
        int smallSize = MeasureSpec.makeMeasureSpec(height, widthMode);
        super.onMeasure(smallSize, smallSize);
    }
}
