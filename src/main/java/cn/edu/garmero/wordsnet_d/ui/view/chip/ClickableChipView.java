/*
 * A tappable word chip for word matching: a tap hides it, marks it dismissed and hands its text to
 * the TextCallback, and restore makes it visible and tappable again. The two-argument constructor
 * builds a chip that cannot be tapped, with a golden background and no callback. The four-argument
 * one stores a colour index that applyColor uses later. hide sets its own hidden flag, which
 * restore does not clear.
 */
package cn.edu.garmero.wordsnet_d.ui.view.chip;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.callback.TextCallback;
import cn.edu.garmero.wordsnet_d.exam.dy.WordMatchFragment;
import cn.edu.garmero.wordsnet_d.util.DensityUtil;

import java.util.List;

/**
 * 可被点击的、提供答案的单词
 */
public class ClickableChipView extends AppCompatTextView implements View.OnClickListener {

    /** 记录单词颜色的索引值 */
    private int colorIndex;
    /** 当前单词小球是否被删除 */
    private boolean dismissed = false;
    /** 是否被隐藏 */
    private boolean hidden = false;
    /** 回调被【消失】的单词文本 */
    private TextCallback callback;

    public ClickableChipView(Context context, String text) {
        super(context);
        initView(text);
        // Must run after initView, because initView turns clicking on.
        setClickable(false);
        setBackgroundResource(R.drawable.bg_golden_fillet_20dp);
    }

    public ClickableChipView(Context context, String text, int index, TextCallback callback) {
        super(context);
        this.colorIndex = index;
        this.callback = callback;
        initView(text);
    }

    private void dismiss() {
        dismissed = true;
        // INVISIBLE keeps the chip's space in the layout, so the other chips do not shift.
        setVisibility(INVISIBLE);
        setClickable(false);
        callback.showMessage(getText().toString());
    }

    private void initView(String text) {
        int pixel8 = DensityUtil.dp2px(8f);
        setBackgroundResource(R.drawable.bg_fillet_20dp);
        setTextColor(Color.BLACK);
        setTextSize(20);
        setPadding(pixel8, pixel8, pixel8, pixel8);
        setOnClickListener(this);
        setText(text);
        setClickable(true);
    }

    public void applyColor() {
        // Picks a background by colorIndex modulo the list size, e.g. index 5 with 4 backgrounds
        // uses entry 1. An empty list throws ArithmeticException.
        List<Integer> colors = WordMatchFragment.optionIds;
        setBackgroundResource(colors.get(colorIndex % colors.size()));
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getTextString(){
        return getText().toString();
    }

    public void hide(){
        setVisibility(INVISIBLE);
        hidden = true;
    }

    /**
     * Clears dismissed but not hidden, so a chip hidden through hide still reports isHidden after
     * it is restored.
     */
    public void restore() {
        setClickable(true);
        dismissed = false;
        setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
