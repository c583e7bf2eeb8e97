/*
 * Shows a message dialog with a single button in the TipDialog style. Back and outside touches do
 * not close it, so closing depends on the listener given to setButton. The message and button
 * views are looked up once when the content is inflated in the constructor, and the setters then
 * write to them directly.
 */
package cn.edu.garmero.wordsnet_d.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;

public class TipDialog extends Dialog {
    private TextView mMsgTv;
    private TextView mButtonTv;

    public TipDialog(Context context) {
        super(context, R.style.TipDialog);
        initView(context);
    }

    private void initView(Context context) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_fail_tip, null);
        mMsgTv = dialogView.findViewById(R.id.dialog_tip_msg_tv);
        mButtonTv = dialogView.findViewById(R.id.dialog_tip_ok_tv);
        // The dialog is non-cancelable; a button listener that dismisses is the caller's only way
        // to close it.
        this.setCancelable(false);
        this.setContentView(dialogView);
    }

    public void setButton(String text, View.OnClickListener onClickListener) {
        // Both views are assigned in the constructor, so these null checks only matter if the
        // layout lacks the ids.
        if (mButtonTv != null) {
            mButtonTv.setText(text);
            mButtonTv.setOnClickListener(onClickListener);
        }
    }

    public void setMessage(String msg) {
        if (mMsgTv != null) {
            mMsgTv.setText(msg);
        }
    }

}
