/*
 * Holds the settings for one guide step: the target view to highlight, the tip view and its side,
 * margins, paddings, mask colour, hole shape, and the flags that decide how the step is left. An
 * item keeps a reference to the Builder it was built from and reads every value straight from it,
 * so setter calls on that builder after build() still change the item. HighlightLayout reads these
 * values to draw and place the step, and GuideDialogFragment reads the enabled and dismiss flags.
 */
package guide;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

public class GuideItem {

    /**
     * 圆形
     */
    public final static int CIRCLE = 0;

    /**
     * 矩形
     */
    public final static int ROUNDRECTANGLE = 1;

    /**
     * 在目标的左边
     */
    public final static int ON_LEFT = 1;

    /**
     * 在目标的右边
     */
    public final static int ON_RIGHT = 2;

    /**
     * 在目标的顶部
     */
    public final static int ON_TOP = 3;

    /**
     * 在目标的底部
     */
    public final static int ON_BOTTOM = 4;

    /**
     * 引导视图的配置项
     */
    private Builder config;

    /**
     * Private, so items are made only through Builder.build().
     */
    private GuideItem(@NonNull Builder builder) {
        this.config = builder;
    }

    /**
     * GuideDialogFragment skips disabled items without showing them.
     */
    public boolean isEnabled() {
        return config.enabled;
    }

    public Listener getListener() {
        return config.listener;
    }

    public View getTipView() {
        return config.tipView;
    }

    /**
     * Compared against ON_LEFT to ON_BOTTOM. The default 0 matches none of them, so the tip view
     * keeps top-left gravity and zero margins.
     */
    public int getPosition() {
        return config.position;
    }

    public int getMarginBottom() {
        return config.marginBottom;
    }

    public int getMarginLeft() {
        return config.marginLeft;
    }

    public int getMarginRight() {
        return config.marginRight;
    }

    public int getMarginTop() {
        return config.marginTop;
    }

    public RelativeLayout.LayoutParams getLayoutParams() {
        return config.layoutParams;
    }

    public int getBackgroundColor() {
        return config.backgroundColor;
    }

    /**
     * HighlightLayout cuts the hole with drawRect for ROUNDRECTANGLE and with drawOval for any
     * other value.
     */
    public int getShape() {
        return config.shape;
    }

    public View getTarget() {
        return config.target;
    }

    /**
     * Paddings widen the hole past the target's bounds and also push the tip view away from it.
     * They default to zero.
     */
    public int getPaddingBottom() {
        return config.paddingBottom;
    }

    public int getPaddingLeft() {
        return config.paddingLeft;
    }

    public int getPaddingRight() {
        return config.paddingRight;
    }

    public int getPaddingTop() {
        return config.paddingTop;
    }

    public boolean isDismissOnClick() {
        return config.dismissOnClick;
    }

    public boolean isDismissOnTouch() {
        return config.dismissOnTouch;
    }

    /**
     * Defaults to true. When false, the mask is drawn with no cut-out.
     */
    public boolean hasHole() {
        return config.hasHole;
    }

    /**
     * When true, touches inside the target's bounds go to the activity below instead of to the
     * guide layout.
     */
    public boolean isTouchOutsideDismiss() {
        return config.touchOutsideDismiss;
    }

    public static class Builder {
        private boolean enabled = true;
        private View target;
        private RelativeLayout.LayoutParams layoutParams;
        private int backgroundColor;
        private int paddingLeft, paddingRight, paddingTop, paddingBottom;
        private int shape;
        private int marginLeft, marginRight, marginTop, marginBottom;
        private Listener listener;
        private View tipView;
        private int position;
        private boolean dismissOnClick;
        private boolean touchOutsideDismiss;
        private boolean dismissOnTouch;
        private boolean hasHole = true;


        private static int defaultBackgroundColor = 0xD9000000;

        {
            // Runs before the constructor body, so every builder starts with dismiss on click and
            // on touch, a circular hole, and the default mask colour.
            dismissOnClick = true;
            dismissOnTouch = true;
            shape = CIRCLE;
            backgroundColor = defaultBackgroundColor;
        }

        public Builder() {

        }

        public GuideItem build() {
            return new GuideItem(this);
        }

        /**
         * 设置弹窗视图
         *
         * @param tipView 视图
         * @return This Builder
         */
        public Builder setTipView(View tipView) {
            this.tipView = tipView;
            return this;
        }

        /**
         * 设置弹窗的显示位置
         *
         * @param position 位置
         * @return This Builder
         */
        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        /**
         * 设置弹窗所有margin
         *
         * @param marginLeft   左边距
         * @param marginTop    顶部边距
         * @param marginRight  右边距
         * @param marginBottom 底部边距
         * @return This Builder
         */
        public Builder setMargins(int marginLeft, int marginTop, int marginRight, int marginBottom) {
            // Each position reads only some of these: ON_LEFT uses the right and top margins, and
            // ON_TOP uses the bottom, left and right ones.
            this.marginLeft = marginLeft;
            this.marginTop = marginTop;
            this.marginRight = marginRight;
            this.marginBottom = marginBottom;
            return this;
        }

        /**
         * 设置高亮的形状
         *
         * @param shape 形状
         * @return This Builder
         */
        public Builder setShape(int shape) {
            this.shape = shape;
            return this;
        }

        /**
         * 设置引导控件
         *
         * @param target 控件类型View
         * @return This Builder
         */
        public Builder setTarget(View target) {
            // Without a target, HighlightLayout.show returns early and the tip view is never
            // placed.
            this.target = target;
            return this;
        }
    }

    /**
     * Called from HighlightLayout.dismiss each time this item's step is removed.
     */
    public interface Listener {
        void onClick();
    }

}
