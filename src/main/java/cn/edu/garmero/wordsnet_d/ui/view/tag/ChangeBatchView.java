/*
 * A single-line "换一批" button with a leading cycle icon, and a tap calls the Dismissible's
 * onDismiss. Gravity is left and there is no horizontal padding, so the icon and text start at the
 * left edge. onDraw then shifts the canvas so that icon and text sit centred together.
 */
package cn.edu.garmero.wordsnet_d.ui.view.tag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.callback.Dismissible;
import cn.edu.garmero.wordsnet_d.util.ColorUtils;
import cn.edu.garmero.wordsnet_d.util.DensityUtil;

public class ChangeBatchView extends AppCompatTextView
        implements View.OnClickListener{

    private Dismissible listener;
    private Context context;

    public ChangeBatchView(Context context, Dismissible listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        // The leading space is part of the text and adds a gap after the icon.
        initView(" 换一批");
    }

    private void initView(String text) {
        setGravity(Gravity.LEFT);
        setMaxLines(1);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        int pixel7 = DensityUtil.dp2px(7f);
        setBackgroundResource(R.drawable.bg_white_border);
        setTextColor(ColorUtils.INSTANCE.resolveThemeColor(context, R.attr.res, R.color.res));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Zero horizontal padding keeps the content at x = 0, which the centring shift in onDraw
        // relies on.
        setPadding(0, pixel7, 0, pixel7);
        setOnClickListener(this);
        setText(text);
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cycle_accent_24dp, 0, 0, 0);
    }

    @Override
    public void onClick(View v) {
        listener.onDismiss();
    }

    /** 让图标和文字作为整体水平居中 */
    @Override
    protected void onDraw(Canvas canvas) {
        // The shift is half the unused width. With a width of 200, text of 60, an icon of 24 and
        // padding 0, the used width is 84, so the shift is (200 - 84) / 2 = 58 px.
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            Drawable leftDrawable = drawables[0];
            Drawable rightDrawable = drawables[2];
            if (leftDrawable != null || rightDrawable != null) {
                // Measures the whole string, leading space included.
                float bodyWidth = getPaint().measureText(getText().toString());
                float drawableWidth;
                float drawablePadding = getCompoundDrawablePadding();
                // Only one icon width is counted: the left one if present, otherwise the right
                // one.
                if (leftDrawable != null) {
                    drawableWidth = leftDrawable.getIntrinsicWidth();
                } else {
                    drawableWidth = rightDrawable.getIntrinsicWidth();
                }
                float bodyWidth2 = bodyWidth + drawableWidth + drawablePadding;
                canvas.translate((getWidth() - bodyWidth2) / 2, 0);
            }
        }
        super.onDraw(canvas);
    }
}
