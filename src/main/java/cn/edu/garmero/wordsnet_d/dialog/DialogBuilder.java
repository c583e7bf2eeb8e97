/*
 * Shows a common styled alert in a CenteredDialog, filling the dialog_common layout from values
 * collected through chained setters. show() picks between one centered button and a two-button
 * row, depending on whether a second button text is set. It keeps the resulting dialog in a field
 * so that dismiss() and the default button listeners can close it. showTip is separate: it shows a
 * one-button message whose dialog is not stored, so dismiss() cannot reach it.
 */
package cn.edu.garmero.wordsnet_d.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseActivity;
import cn.edu.garmero.wordsnet_d.util.StringUtils;

import androidx.appcompat.view.ContextThemeWrapper;

public class DialogBuilder {

    /**
     * This default title is shown unless setTitle replaces it.
     */
    private String title = "提示";
    private CenteredDialog dialog;
    private boolean canceledOnTouchOutside = false;
    private boolean cancelable = true;
    private CharSequence message;
    private String firstButtonText;
    private String secondButtonText;
    /**
     * Until setFirstButtonAction is called, a tap on the first or single button only closes the
     * dialog.
     */
    private View.OnClickListener firstClickListener = (v) -> dismiss();
    private View.OnClickListener secondClickListener = (v) -> dismiss();
    private int iconResId;
    private DialogInterface.OnDismissListener onDismissListener;
    private CompoundButton.OnCheckedChangeListener onCheckedListener;
    private DialogInterface.OnKeyListener onKeyListener;

    public DialogBuilder() {
    }

    /**
     * The dialog is dismissed and released only while it is showing. A dialog that is built but
     * hidden stays referenced.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public DialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    public DialogBuilder setIconResId(int iconResId) {
        this.iconResId = iconResId;
        return this;
    }

    public DialogBuilder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        this.onKeyListener = onKeyListener;
        return this;
    }


    /**
     * The dialog here is a local variable. It closes through its own button or an outside touch,
     * and never through dismiss().
     */
    public void showTip(Context context, String msg) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
        TextView msgTextView = dialogView.findViewById(R.id.dialog_common_msg_tv);
        msgTextView.setText(msg);

        TextView tvButton = dialogView.findViewById(R.id.dialog_common_btn_tv);
        tvButton.setVisibility(View.VISIBLE);
        // The two-button row is hidden, so only the single centered button is visible.
        dialogView.findViewById(R.id.dialog_common_btn_layout).setVisibility(View.GONE);
        CenteredDialog dialog = new CenteredDialog(context, dialogView, R.style.DefaultDialog, false);
        tvButton.setOnClickListener((v) -> dialog.cancel());
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * first button, also used for center button
     */
    public DialogBuilder setFirstButtonAction(ClickAction action, boolean dismiss) {
        // The dialog is dismissed before the action runs. The action can therefore open a new
        // dialog without this one still covering the screen.
        firstClickListener = (v) -> {
            if (dismiss) dismiss();
            action.perform();
        };
        return this;
    }

    /**
     * first button text
     */
    public DialogBuilder setFirstButtonText(String firstButtonText) {
        this.firstButtonText = firstButtonText;
        return this;
    }

    /**
     * second button
     */
    public DialogBuilder setSecondButtonAction(ClickAction action, boolean dismiss) {
        // Unlike the first button, the action runs before the optional dismiss.
        secondClickListener = (v) -> {
            action.perform();
            if (dismiss) dismiss();
        };
        return this;
    }

    /**
     * second button text
     */
    public DialogBuilder setSecondButtonText(String secondButtonText) {
        this.secondButtonText = secondButtonText;
        return this;
    }

    /**
     * A null context does nothing. Each call inflates a fresh view and replaces the stored dialog
     * reference.
     */
    public void show(Context mContext) {
        if (mContext != null) {
            if (!(mContext instanceof BaseActivity)) {
                // A context that is not a BaseActivity is wrapped in the app theme, so themed
                // attributes in dialog_common still resolve when inflated.
                mContext = new ContextThemeWrapper(mContext, R.style.Base_Theme_WordsNet);
            }
            View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_common, null);
            TextView titleTextView = dialogView.findViewById(R.id.dialog_common_title_tv);
            TextView msgTextView = dialogView.findViewById(R.id.dialog_common_msg_tv);
            ImageView iconView = dialogView.findViewById(R.id.dialog_common_icon_iv);
            CheckBox checkBox = dialogView.findViewById(R.id.dialog_common_cb);
            titleTextView.setText(title);
            msgTextView.setText(message);
            msgTextView.setGravity(Gravity.CENTER);
            // A resource id of 0 (the unset default) leaves the layout's own icon in place.
            if (iconResId > 0) {
                iconView.setImageResource(iconResId);
            }
            if (onCheckedListener != null) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setOnCheckedChangeListener(onCheckedListener);
            }
            // A blank second text gives the one-button form, and in that form the first text and
            // first listener go to the single button.
            if (!StringUtils.isBlank(secondButtonText)) {
                dialogView.findViewById(R.id.dialog_common_btn_layout).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.dialog_common_btn_tv).setVisibility(View.GONE);
                TextView firstButton = dialogView.findViewById(R.id.dialog_common_btn2_tv);
                firstButton.setText(firstButtonText);
                firstButton.setOnClickListener(firstClickListener);
                TextView secondButton = dialogView.findViewById(R.id.dialog_common_btn3_tv);
                secondButton.setText(secondButtonText);
                secondButton.setOnClickListener(secondClickListener);
            } else {
                TextView singleButton = dialogView.findViewById(R.id.dialog_common_btn_tv);
                singleButton.setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.dialog_common_btn_layout).setVisibility(View.GONE);
                singleButton.setText(firstButtonText);
                singleButton.setOnClickListener(firstClickListener);
            }

            dialog = new CenteredDialog(mContext, dialogView, R.style.DefaultDialog, false);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);
            dialog.setOnDismissListener(onDismissListener);
            // Without a key listener the dialog keeps its default key handling, such as back
            // closing it when cancelable.
            if (onKeyListener != null) dialog.setOnKeyListener(onKeyListener);
            dialog.show();
        }
    }

    public interface ClickAction {

        /**
         * Do click action
         */
        void perform();
    }

}
