/*
 * Builds and immediately shows a bottom-anchored menu dialog whose rows are inflated one per entry
 * of items. The row at checkPosition uses the "check" row layout. Tapping a row reports the dialog
 * and the row index to the caller's DialogButtonListener, which decides whether to dismiss it. The
 * cancel text view dismisses the dialog itself. The window is pinned to the bottom and stretched
 * to at least the screen width.
 */
package cn.edu.garmero.wordsnet_d.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.listener.DialogButtonListener;
import cn.edu.garmero.wordsnet_d.util.DensityUtil;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;

public class BottomListDialog {

    private Dialog mDialog; // 弹窗

    /**
     * 底部弹窗，菜单列表
     * @param context Context
     * @param items 列表项
     * @param checkPosition 已选择项
     * @param listener 监听
     */
    public BottomListDialog(Context context, CharSequence[] items, int checkPosition, DialogButtonListener listener) {
        // The content view is inflated before the null check because both the rows and the cancel
        // button are found inside it.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_menu, null);
        if (mDialog == null) {
            LinearLayout layout = dialogView.findViewById(R.id.bottom_menu_itemlist_layout);
            for (int i=0; i<items.length; i++) {
                TextView textView;
                // Only one row can get the check layout, and only when checkPosition is a valid
                // index; a value such as -1 leaves every row unchecked.
                if (i == checkPosition) {
                    textView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_bottom_menu_check, null);
                } else {
                    textView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_bottom_menu, null);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Each row gets 10dp above and below, converted to pixels through DensityUtil, so
                // the rows are spaced the same on any screen density.
                params.setMargins(0, DensityUtil.dp2px(10), 0, DensityUtil.dp2px(10));
                textView.setLayoutParams(params);
                textView.setText(items[i]);
                // The lambda needs an effectively final copy of the loop counter; each row
                // captures its own index, so row 2 always reports 2.
                final int finalI = i;
                // mDialog is read when the row is tapped, not when the lambda is made, so the
                // callback gets the Dialog that is created further down.
                textView.setOnClickListener((View v) -> listener.onButtonClick(mDialog, finalI));
                layout.addView(textView);
            }
            TextView tvCancel = dialogView.findViewById(R.id.bottom_menu_cancel_tv);
            tvCancel.setOnClickListener((View v) -> {
                mDialog.dismiss();
                mDialog = null;
            });
            // A minimum width equal to the screen width makes the sheet span the whole bottom
            // edge, even when the row texts are short.
            dialogView.setMinimumWidth(ScreenUtil.getScreenWidth());

            mDialog = new Dialog(context, R.style.BottomDialog);
            Window dialogWin = mDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWin.getAttributes();
            lp.x = 0;
            lp.y = -1000;
            lp.gravity = Gravity.BOTTOM;
            // The modified window attributes, including BOTTOM gravity, are pushed to the dialog
            // before the content is set and the dialog is shown.
            mDialog.onWindowAttributesChanged(lp);
            mDialog.setContentView(dialogView);
        }
        mDialog.show();

    }

}
