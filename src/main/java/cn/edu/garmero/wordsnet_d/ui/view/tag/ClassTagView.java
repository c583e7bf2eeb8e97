/*
 * A category tag built from MySmallClassInfo.ClassTag that shows its tagName with an accent border
 * and a themed text colour. enable and disable switch the view's enabled state. A tap passes this
 * view to the ItemSelectListener, which can read the tag through getClassTag.
 */
package cn.edu.garmero.wordsnet_d.ui.view.tag;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.json.MySmallClassInfo;
import cn.edu.garmero.wordsnet_d.callback.ItemSelectListener;
import cn.edu.garmero.wordsnet_d.util.ColorUtils;

public class ClassTagView extends BaseTagView {

    private ItemSelectListener listener;
    private MySmallClassInfo.ClassTag classTag;

    /**
     * 显示类目标签
     * @param classTag  类目标签
     * @param listener  被点击时的回调
     * @param enabled   是否可使用
     */
    public ClassTagView(Context context, MySmallClassInfo.ClassTag classTag, ItemSelectListener listener, boolean enabled) {
        // tagName becomes the text in the base constructor; the styling below overrides the base
        // defaults.
        super(context, classTag.tagName);
        this.classTag = classTag;
        this.listener = listener;

        setBackgroundResource(R.drawable.bg_white_border_accent);
        setTextSize(16);
        setGravity(Gravity.CENTER);

        setTextColor(ColorUtils.INSTANCE.resolveThemeColor(context, R.attr.clsText, R.color.clsText));
        // Sets the starting enabled state from the constructor argument.
        if (enabled) enable();
        else disable();
    }

    public void enable() {
        setTvEnable(true);
    }

    public void disable() {
        setTvEnable(false);
    }

    public MySmallClassInfo.ClassTag getClassTag() {
        return classTag;
    }

    @Override
    public void onClick(View v) {
        listener.onItemClick(this);
    }
}
