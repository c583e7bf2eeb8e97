/*
 * A single-line tag chip with a themed text colour, a white bordered background and 7dp padding.
 * By default a tap opens SmallClassListActivity for the tag type, using the tag's text. Subclasses
 * override onClick and restyle the view after calling this constructor.
 */
package cn.edu.garmero.wordsnet_d.ui.view.tag;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.ui.activity.small_classes.SmallClassListActivity;
import cn.edu.garmero.wordsnet_d.util.ColorUtils;
import cn.edu.garmero.wordsnet_d.util.DensityUtil;

/**
 * 标签基类
 */
public class BaseTagView extends AppCompatTextView
        implements View.OnClickListener {

    protected Context context;

    public BaseTagView(Context context, String str) {
        super(context);
        this.context = context;
        initView(str);
    }

    private void initView(String str) {
        int pixel7 = DensityUtil.dp2px(7f);
        setGravity(Gravity.CENTER);
        setSingleLine();
        // Long text ends in an ellipsis instead of wrapping.
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(1);
        setBackgroundResource(R.drawable.bg_white_border);

        setTextColor(ColorUtils.INSTANCE.resolveThemeColor(context, R.attr.res, R.color.res));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        setPadding(pixel7, pixel7, pixel7, pixel7);

        setOnClickListener(this);
        setText(str);
    }

    @Override
    public void onClick(View v) {
        // Uses the text shown at the moment of the tap, so a later setText changes which tag is
        // opened.
        SmallClassListActivity.start(context, SmallClassListActivity.SmallClassType.typeTag, getText().toString());
    }

    /** 设置自己的可用状态 */
    public void setTvEnable(boolean enabled) {
        super.setEnabled(enabled);
    }
}
