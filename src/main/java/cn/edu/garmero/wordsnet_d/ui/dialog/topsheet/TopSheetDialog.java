/*
 * Dialog whose content hangs from the top of the screen. ensureContainer builds, once and on
 * demand, a FrameLayout holding a CoordinatorLayout with two children: a full-size view that
 * cancels on tap and a top sheet driven by TopSheetBehavior. Both setContentView overloads put the
 * content inside that sheet. The cancelable flags are mirrored into the behavior's hideable flag,
 * and a sheet dragged away cancels the dialog.
 */
package cn.edu.garmero.wordsnet_d.ui.dialog.topsheet;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import cn.edu.garmero.wordsnet_d.R;

/**
 * 从屏幕顶部展开的弹层 Dialog，对应 BottomSheetDialog：
 * 内容放在 CoordinatorLayout 中 id 为 design_bottom_sheet 的容器里，由 {@link TopSheetBehavior} 控制高度与拖动，
 * 可取消时，点击弹层外部或向上拖出屏幕则取消。
 */
public class TopSheetDialog extends AppCompatDialog {

    private FrameLayout container;
    private FrameLayout sheet;
    private TopSheetBehavior<FrameLayout> behavior;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;

    public TopSheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
        // Requested in the constructor because window features must be set before any content is
        // added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // A full-screen window lets the coordinator cover the screen, so taps outside the
            // sheet land on the outside view.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        // The container is passed only so the inflated root gets layout parameters; the view is
        // not attached to it.
        super.setContentView(wrapInTopSheet(getLayoutInflater().inflate(layoutResId, getContainer(), false)));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(wrapInTopSheet(view));
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        cancelable = flag;
        // A dialog that cannot be cancelled also cannot be dragged away.
        getBehavior().setHideable(flag);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        // A tap outside can only cancel a cancelable dialog, so enabling it turns cancelling and
        // hiding back on.
        if (cancel && !cancelable) {
            cancelable = true;
            getBehavior().setHideable(true);
        }
        canceledOnTouchOutside = cancel;
    }

    /**
     * 弹层的最外层容器，内含 id 为 design_bottom_sheet 的弹层
     */
    public FrameLayout getContainer() {
        ensureContainer();
        return container;
    }

    public TopSheetBehavior<FrameLayout> getBehavior() {
        ensureContainer();
        return behavior;
    }

    private void ensureContainer() {
        if (container != null) {
            return;
        }
        Context context = getContext();
        container = new FrameLayout(context);
        CoordinatorLayout coordinator = new CoordinatorLayout(context);
        container.addView(coordinator, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 弹层外部区域：点击时取消
        View touchOutside = new View(context);
        touchOutside.setOnClickListener(v -> {
            // All three checks must pass; isShowing keeps a dialog that is already closed from
            // being cancelled again.
            if (cancelable && canceledOnTouchOutside && isShowing()) {
                cancel();
            }
        });
        coordinator.addView(touchOutside, new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sheet = new FrameLayout(context);
        sheet.setId(R.id.design_bottom_sheet);
        // Wrapping the content's height makes it the sheet height the behavior works with, and top
        // gravity puts the expanded position at the top of the screen.
        CoordinatorLayout.LayoutParams sheetParams = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sheetParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        behavior = new TopSheetBehavior<>();
        // 向上拖出屏幕后关闭弹层
        behavior.setOnHiddenListener(this::cancel);
        sheetParams.setBehavior(behavior);
        coordinator.addView(sheet, sheetParams);
    }

    private View wrapInTopSheet(View view) {
        ensureContainer();
        // Old content is removed first, so setting content again replaces it.
        sheet.removeAllViews();
        if (view != null) {
            sheet.addView(view);
        }
        return container;
    }
}
