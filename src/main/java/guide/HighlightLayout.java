/*
 * Draws one guide step as a full-screen overlay: a mask in the item's colour with a hole around
 * the target view, plus the item's tip view placed beside the target. show() posts setupTarget to
 * the target's queue. setupTarget records the target's window position and size, places the tip
 * view once and sets attached, and onDraw uses the recorded bounds for the hole. Touches inside
 * the target can be passed through to the activity and reported through Callback. dismiss()
 * detaches the layout and fires the item's listener.
 */
package guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Has only a constructor taking the item, so it cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
final class HighlightLayout extends RelativeLayout {
    // 遮罩画刷
    private Paint maskPaint;
    // 清除区画刷
    private Paint clearPaint;
    // 目标项
    private GuideItem item;
    // 目标按钮的屏幕位置
    private int[] targetLocation;
    // 屏幕宽度
    private int screenWidth;
    // 目标按钮高度
    private int holeHeight;
    // 目标按钮宽度
    private int holeWidth;
    // Activity的DecorView
    private FrameLayout decorView;
    // 回调
    private Callback callback;
    // 提示视图是否已经布局
    private boolean laidOut = false;
    // 目标是否已经测量并完成初始化
    public boolean attached = false;

    /**
     * The context must be an Activity whose decor view is a FrameLayout, or the cast below throws.
     * The screen width read here feeds the ON_LEFT margin.
     */
    HighlightLayout(Context context, GuideItem item) {
        super(context);
        targetLocation = new int[2];

        this.item = item;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        maskPaint = new Paint();
        clearPaint = new Paint();

        // 设置画笔的属性
        maskPaint.setColor(item.getBackgroundColor());
        decorView = (FrameLayout) ((Activity) getContext()).getWindow().getDecorView();
    }

    private void placeTipView() {
        // laidOut makes this run at most once per layout, and nothing is placed without a tip
        // view.
        if (!laidOut && item.getTipView() != null) {
            RelativeLayout.LayoutParams layoutParams;

            // 如果没有则新建一个, 已经存在则取出
            if (item.getLayoutParams() == null) {
                // Params supplied by the item are changed in place by setMargins below.
                layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            } else {
                layoutParams = item.getLayoutParams();
            }

            int gravity = Gravity.START | Gravity.TOP;
            int bottomMargin = 0, rightMargin = 0, leftMargin = 0, topMargin = 0;

            // 获取当前屏幕尺寸
            int screenHeight = decorView.getHeight();
            // 计算状态栏的高度, 需要排除状态栏绘制的偏移
            int statusBarHeight = StatusBarHelper.getStatusBarHeight(getContext());

            // Margins count from the edge named by the gravity. For ON_LEFT on a 1080 px wide
            // screen with the target at x = 800, the right margin is 1080 - 800 = 280 plus the
            // item's right margin and left padding, so the tip ends left of the hole.
            switch (item.getPosition()) {
                case GuideItem.ON_LEFT:
                    gravity = Gravity.END;
                    rightMargin = screenWidth - targetLocation[0] + item.getMarginRight() + item.getPaddingLeft();
                    topMargin = targetLocation[1] + item.getMarginTop();
                    break;
                case GuideItem.ON_RIGHT:
                    gravity = Gravity.START;
                    leftMargin = targetLocation[0] + holeWidth + item.getMarginLeft() + item.getPaddingRight();
                    topMargin = targetLocation[1] + item.getMarginTop();
                    break;
                case GuideItem.ON_TOP:
                    gravity = Gravity.BOTTOM;
                    bottomMargin = screenHeight - targetLocation[1] + item.getMarginBottom() + item.getPaddingTop();
                    rightMargin = item.getMarginRight();
                    leftMargin = item.getMarginLeft();
                    break;
                case GuideItem.ON_BOTTOM:
                    gravity = Gravity.TOP;
                    topMargin = targetLocation[1] + holeHeight + item.getMarginTop() + item.getPaddingBottom() - statusBarHeight;
                    rightMargin = item.getMarginRight();
                    leftMargin = item.getMarginLeft();
                    break;

            }

            // RelativeLayout gravity positions children that have no alignment rules, so gravity
            // and margins together place the tip view.
            this.setGravity(gravity);
            layoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            // addView throws for a view that already has a parent, so such a tip view only gets
            // the new params.
            if (item.getTipView().getParent() != null) {
                item.getTipView().setLayoutParams(layoutParams);
            } else {
                addView(item.getTipView(), layoutParams);
            }
            laidOut = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (item == null) return;
        drawMask(canvas);
    }

    private void drawMask(Canvas canvas) {

        // 新建Bitmap
        Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        // 在离屏Bitmap上绘制, 以便用 DST_OUT 挖出透明区
        Canvas cvsTemp = new Canvas(mask);

        // 在Bitmap上绘制遮罩
        cvsTemp.drawRect(0, 0, getWidth(), getHeight(), maskPaint);

        // 新建 PorterDuffXfermode
        PorterDuffXfermode pdMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

        // 为 clearPaint 设置 PorterDuffXfermode
        clearPaint.setXfermode(pdMode);
        clearPaint.setAntiAlias(true);

        // 如果需要透明区, 则处理透明区
        if (item.hasHole()) {

            // 获取状态栏高度
            int statusBarHeight = StatusBarHelper.getStatusBarHeight(getContext());

            // 设置透明区域轮廓
            float left = targetLocation[0] - item.getPaddingLeft();
            float top = targetLocation[1] - item.getPaddingTop() - statusBarHeight;
            float right = targetLocation[0] + holeWidth + item.getPaddingRight();
            float bottom = targetLocation[1] + holeHeight + item.getPaddingBottom() - statusBarHeight;
            // Example: a target at (100, 300), 200 by 80 px, with every padding 10 and a 60 px
            // status bar, gives a hole from (90, 230) to (310, 330).
            RectF oval = new RectF(left, top, right, bottom);

            // 如果是圆形则画椭圆
            switch (item.getShape()) {
                case GuideItem.CIRCLE:
                    cvsTemp.drawOval(oval, clearPaint);
                    break;
                case GuideItem.ROUNDRECTANGLE:
                    cvsTemp.drawRect(oval, clearPaint);
                    break;
                default:
                    cvsTemp.drawOval(oval, clearPaint);
                    break;
            }
        }

        // Children, the tip view included, are drawn after onDraw and so appear above the mask.
        canvas.drawBitmap(mask, 0, 0, null);
    }

    /**
     * Returns false until the target has a nonzero size and a window position with x at least 0
     * and y above 0. The size and position are still recorded when the position test fails.
     */
    private boolean measureTarget() {
        View target = item.getTarget();
        if (target.getWidth() > 0 && target.getHeight() > 0) {
            target.getLocationInWindow(targetLocation);
            holeWidth = target.getWidth();
            holeHeight = target.getHeight();
            return targetLocation[0] >= 0 && targetLocation[1] > 0;
        }
        return false;
    }

    /**
     * 判断是否点击到目标上, 以便点击穿透
     * 即对应item的TouchOutsideDismiss属性
     *
     * @param event 触摸事件
     * @return 是否点击到目标上
     */
    private boolean isTouchOnTarget(MotionEvent event) {
        // Compares raw screen coordinates with the target's window location and measured size,
        // edges included.
        if (item != null && item.getTarget() != null) {
            int eventY = (int) event.getRawY();
            int eventX = (int) event.getRawX();
            View target = item.getTarget();

            int[] location = new int[2];
            target.getLocationInWindow(location);

            int left = location[0];
            int top = location[1];
            int right = left + target.getMeasuredWidth();
            int bottom = top + target.getMeasuredHeight();

            // 判断是否点击到目标上
            return eventY >= top && eventY <= bottom && eventX >= left && eventX <= right;
        }
        return false;
    }

    private void setupTarget() {
        boolean measured = measureTarget();

        // 目标测量完成且尚未初始化时, 放置提示视图
        if (!attached && measured) {
            placeTipView();

            // 背景设为透明, 遮罩由 onDraw 绘制
            setBackgroundColor(Color.TRANSPARENT);
            // Clearing the parent's background removes the colour showNextItem put on the
            // container to cover the switch between steps.
            if (getParent() != null && getParent() instanceof View) {
                View parent = (View) getParent();
                parent.setBackgroundColor(Color.TRANSPARENT);
            }
            // Tells GuideDialogFragment whether this layout must be dismissed before the next step
            // is shown.
            attached = true;
        }
    }

    /**
     * Every action of a gesture inside the target is forwarded, so the activity sees the whole
     * gesture. Touches elsewhere take the normal path and can reach the click listener set by
     * GuideDialogFragment.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 如果点击穿透, 并且点击到目标上
        if (item.isTouchOutsideDismiss() && isTouchOnTarget(ev)) {
            // 分发手动到Activity以便穿透
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).dispatchTouchEvent(ev);
            }

            // 只处理 ACTION_UP
            if (ev.getAction() == MotionEvent.ACTION_UP && callback != null) {
                callback.onTargetClick();
            }

            // 返回true以便不走下面的 super.dispatchTouchEvent(ev);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Removes the View.
     */
    public void dismiss() {
        // Removing the children frees the tip view from this layout, and the item listener fires
        // only after the layout is detached.
        removeAllViews();
        if (null != getParent() && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (item != null && item.getListener() != null) {
            item.getListener().onClick();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void show() {
        if (item.getTarget() == null) {
            return;
        }
        // Posting runs setupTarget after the target's pending layout pass, when its size and
        // window position are known.
        item.getTarget().post(new Runnable() {
            @Override
            public void run() {
                setupTarget();
            }
        });
    }

    /**
     * Callback for the layout events.
     */
    interface Callback {
        /**
         * Fired on ACTION_UP of a touch inside the target when the item passes touches through.
         */
        void onTargetClick();
    }

}
