/*
 * Builds a one- or two-button message dialog from the shared dialog_common layout, but does not
 * show it until show() is called. Title and message views are hidden when their text is empty.
 * Button labels come from items, and a tap reports the dialog and the button index (0 or 1) to the
 * caller's DialogButtonListener, which is responsible for dismissing. Outside touches do not close
 * it.
 */
package cn.edu.garmero.wordsnet_d.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.listener.DialogButtonListener;

public class MessageDialog {

    private Dialog mDialog; // 弹窗
    private TextView mTitleTextView;
    private TextView mMsgTextView;

    public MessageDialog(Context context, CharSequence[] items, DialogButtonListener listener, String title, String msg) {
        if (mDialog == null) {
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);

            mTitleTextView = dialogView.findViewById(R.id.dialog_common_title_tv);
            mMsgTextView = dialogView.findViewById(R.id.dialog_common_msg_tv);
            TextView tvButton1 = dialogView.findViewById(R.id.dialog_common_btn2_tv);
            TextView tvButton2 = dialogView.findViewById(R.id.dialog_common_btn3_tv);
            TextView tvButton = dialogView.findViewById(R.id.dialog_common_btn_tv);
            LinearLayout mLayoutButton = dialogView.findViewById(R.id.dialog_common_btn_layout);

            if (TextUtils.isEmpty(title)) {
                mTitleTextView.setVisibility(View.GONE);
            } else {
                mTitleTextView.setVisibility(View.VISIBLE);
                mTitleTextView.setText(title);
            }
            if (TextUtils.isEmpty(msg)) {
                mMsgTextView.setVisibility(View.GONE);
            } else {
                mMsgTextView.setVisibility(View.VISIBLE);
                mMsgTextView.setText(msg);
            }
            // items must hold at least one entry. One entry gives the single centered button; two
            // or more fill the pair, and any entries past index 1 are ignored.
            if (items.length < 2) {
                // tv_button
                tvButton.setVisibility(View.VISIBLE);
                mLayoutButton.setVisibility(View.GONE);
                tvButton.setText(items[0]);
                // mDialog is read at tap time, after the dialog has been assigned below, so the
                // listener receives the real Dialog.
                tvButton.setOnClickListener(v -> listener.onButtonClick(mDialog, 0));
            } else {
                tvButton.setVisibility(View.GONE);
                mLayoutButton.setVisibility(View.VISIBLE);
                tvButton1.setText(items[0]);
                tvButton1.setOnClickListener(v -> listener.onButtonClick(mDialog, 0));
                tvButton2.setText(items[1]);
                tvButton2.setOnClickListener(v -> listener.onButtonClick(mDialog, 1));
            }
            // The dialog uses its style's default window layout; unlike CenteredDialog, no size or
            // gravity is set here.
            mDialog = new Dialog(context, R.style.DefaultDialog);
            mDialog.setContentView(dialogView);
            mDialog.setCanceledOnTouchOutside(false);
        }
    }

    public void show() {
        mDialog.show();
    }
}
