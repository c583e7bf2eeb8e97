/*
 * A placeholder slot in word matching that holds at most one word. setStr fills it, sets its
 * minimum width to zero and clears its background. A tap empties it through takeText and hands the
 * word back through the StringCallback. The empty flag records whether a word is held. The blank
 * look, a white background with a 30dp minimum width, is applied when the slot is built and again
 * on every take.
 */
package cn.edu.garmero.wordsnet_d.ui.view.chip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.callback.StringCallback;
import cn.edu.garmero.wordsnet_d.ui.view.FlowLayout;
import cn.edu.garmero.wordsnet_d.util.DensityUtil;

/**
 * 单词匹配中的占位单词小球
 * 点击时，将自己的单词交回，并恢复为空状态
 */
public class ReturnChipView extends AppCompatTextView implements View.OnClickListener {

    private boolean empty = true;
    private StringCallback callback;

    public ReturnChipView(Context context, StringCallback callback, boolean setParams) {
        super(context);
        this.callback = callback;
        styleChip(setParams);
    }

    private void styleChip(boolean setParams) {
        setOnClickListener(this);
        setBackgroundResource(R.drawable.bg_white);
        setMinWidth(DensityUtil.dp2px(30));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setTextColor(getResources().getColor(R.color.colorPrimary));
        setTypeface(null, Typeface.BOLD);

        // When true, attaches FlowLayout params with 10dp horizontal spacing; otherwise the layout
        // params are left to whatever adds the view.
        if (setParams) {
            FlowLayout.FlowLayoutParams layoutParams = new FlowLayout.FlowLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            layoutParams.setHorizontalSpacing(DensityUtil.dp2px(10));
            setLayoutParams(layoutParams);
        }
    }

    public boolean isEmpty() {
        return empty;
    }

    /**
     * 取走自己的字符串，并恢复为空状态
     */
    public String takeText() {
        // The text is read before it is cleared, so the caller gets the word the slot held; an
        // already empty slot yields an empty string.
        empty = true;
        String text = getText().toString();
        setText("");
        setBackgroundResource(R.drawable.bg_white);
        setMinWidth(DensityUtil.dp2px(30));
        return text;
    }

    public void returnToList() {
        // The slot is emptied before the callback runs, so the callback sees the slot already
        // free.
        callback.onResult(takeText());
    }

    @Override
    public void onClick(View v) {
        returnToList();
    }

    public void setStr(String str) {
        setText(str);
        // A zero minimum width lets the slot shrink to the word; takeText puts the 30dp back.
        setMinWidth(0);
        empty = false;
        setBackgroundColor(Color.TRANSPARENT);
    }
}
