package cn.edu.garmero.wordsnet_d.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.util.DensityUtil;

/**
 * One prize of the arena (beans or one of the five tools): its picture above its name and count.
 */
public class PropView extends LinearLayout {
    /** Beans and the link game's five tools (ids 901 to 905), in the game's order. */
    public enum PropType {
        ZHIMI_BEAN(R.drawable.game_prop_bean, "知米豆"),
        PROP1(R.drawable.game_prop1, "道具1"),
        PROP2(R.drawable.game_prop2, "道具2"),
        PROP3(R.drawable.game_prop3, "道具3"),
        PROP4(R.drawable.game_prop4, "道具4"),
        PROP5(R.drawable.game_prop5, "道具5");

        final int icon;
        final String title;

        PropType(int icon, String title) {
            this.icon = icon;
            this.title = title;
        }
    }

    private final ImageView iconView;
    private final TextView textView;

    public PropView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // the prizes of a row share its width
        int margin = DensityUtil.dpToPx(context, 2);
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(margin, margin, margin, margin);
        setLayoutParams(params);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(DensityUtil.dpToPx(context, 40), DensityUtil.dpToPx(context, 40)));
        textView = new TextView(context);
        textView.setTextColor(0xFF5D4037);
        textView.setTextSize(12);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows the prize of this type and how many of it. */
    public void setProp(PropType type, int count) {
        iconView.setImageResource(type.icon);
        textView.setText(type.title + "×" + count);
    }
}
