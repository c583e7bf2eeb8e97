/*
 * Shows a queue of guide steps one at a time in a full-screen transparent dialog. onCreateView
 * keeps the inflated root as the FrameLayout container, and onStart then shows the first step.
 * Each step is a HighlightLayout added to that container. next(), a click on the layout, or a tap
 * on the target removes that step and pops the next enabled item. When the queue runs out the
 * fragment dismisses itself, and onDismiss passes the event on to the optional listener.
 */
package guide;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.edu.garmero.wordsnet_d.R;

import java.util.ArrayList;
import java.util.List;

public class GuideDialogFragment extends DialogFragment {

    /**
     * Queue of pending steps. showNextItem removes from index 0, so the list handed to setItems is
     * emptied in place as steps are shown.
     */
    private List<GuideItem> items = new ArrayList<>();
    private DialogInterface.OnDismissListener dismissListener;
    private FrameLayout container;
    /**
     * Keeps a repeated onStart from showing another step while one is already up; dismiss resets
     * it.
     */
    private boolean started;
    private HighlightLayout currentView;
    private GuideItem currentItem;

    private void showNextItem() {
        if (currentView != null && currentView.attached) {
            // Paints the container in the outgoing step's mask colour so the screen stays dimmed
            // until the next layout measures its target and clears this background in setupTarget.
            container.setBackgroundColor(currentItem == null ? 0x00000000 : currentItem.getBackgroundColor());
            currentView.dismiss();
        }

        // 取出下一个启用的项, 没有则为 null
        do {
            if (items != null && !items.isEmpty()) {
                currentItem = items.remove(0);
            } else {
                currentItem = null;
            }
        } while (currentItem != null && !currentItem.isEnabled());

        // Reached when the queue is empty or holds only disabled items, which ends the guide.
        if (currentItem == null) {
            dismiss();
            return;
        }

        HighlightLayout view = new HighlightLayout(getContext(), currentItem);
        HighlightLayout layout = view;

        attachDismissOnClick(layout);
        // Target taps arrive here only through HighlightLayout.dispatchTouchEvent, and they
        // advance only when the item allows dismiss on touch.
        layout.setCallback(new HighlightLayout.Callback() {
            @Override
            public void onTargetClick() {
                if (currentItem != null && currentItem.isDismissOnTouch()) {
                    next();
                }
            }
        });

        // Added before show(), so setupTarget later finds this container as its parent and can
        // clear its background.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.show();

        currentView = layout;
    }

    /**
     * 判断是否在布局被点击的时候隐藏
     *
     * @param view 被点击的视图
     */
    private void attachDismissOnClick(View view) {
        // Without dismissOnClick the layout gets no click listener, and a tap on the mask does not
        // advance.
        if (currentItem != null && currentItem.isDismissOnClick()) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    next();
                }
            });
        }
    }

    @Override
    public void dismiss() {
        // 如果 activity 为空或正在结束, 或者 Dialog 已经不再显示则直接退出
        if (!(getContext() instanceof Activity)
                || ((Activity) getContext()).isFinishing()
                || getDialog() == null
                || !getDialog().isShowing()) {
            return;
        }

        // Clearing the current step means a later showNextItem has no stale view to dismiss.
        if (container != null) {
            container.removeAllViews();
            currentItem = null;
            currentView = null;
        }

        // reset started to false so we can restart the overlay later
        started = false;
        super.dismiss();
    }

    public void next() {
        showNextItem();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), R.style.GuideViewDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A full-screen transparent window leaves the dimming entirely to the mask drawn by each
        // HighlightLayout.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_guide_container, container, false);
        // The inflated layout's root must be a FrameLayout or this cast fails.
        this.container = (FrameLayout) view;
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window == null) {
            return;
        }
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!started) {
            started = true;
            showNextItem();
        }
    }

    public void setItems(List<GuideItem> items){
        // A null or empty list is ignored and the current queue is kept.
        if (items!=null && !items.isEmpty()) this.items = items;
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener){
        this.dismissListener = dismissListener;
    }

    public static class Builder {

        private boolean cancelable;
        private DialogInterface.OnDismissListener dismissListener;
        private List<GuideItem> items = new ArrayList<>();

        public Builder(){
        }

        public Builder addItem(GuideItem item){
            if (item==null) return this;
            items.add(item);
            return this;
        }

        /**
         * When no items were added, setItems ignores the empty list and the fragment keeps its own
         * empty queue.
         */
        public GuideDialogFragment build() {
            GuideDialogFragment dialogFragment = new GuideDialogFragment();
            dialogFragment.setItems(items);
            dialogFragment.setCancelable(cancelable);
            dialogFragment.setDismissListener(dismissListener);
            return dialogFragment;
        }

    }
}
