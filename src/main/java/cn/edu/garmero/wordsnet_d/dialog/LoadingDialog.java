/*
 * Shows a non-cancelable progress dialog with a custom dialog_progress layout in place of the
 * stock ProgressDialog content. Since that layout exists only after onCreate, a message given
 * earlier is held in pendingMessage. initView applies it when the dialog is first shown, and
 * onStart applies it again on each later show. showLoading is the one-call path: construct, show,
 * and return the instance so that the caller can dismiss it later.
 */
package cn.edu.garmero.wordsnet_d.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;

public class LoadingDialog extends ProgressDialog {

    /**
     * This field holds message text until the message view exists; it is applied in initView and
     * again in onStart.
     */
    private CharSequence pendingMessage;
    private TextView messageView;


    public LoadingDialog(Context context, CharSequence message) {
        super(context, R.style.DefaultDialog);
        pendingMessage = message;
    }

    public LoadingDialog(Context context) {
        super(context, R.style.DefaultDialog);
    }

    public static LoadingDialog showLoading(Context context, String message) {
        LoadingDialog dialog = new LoadingDialog(context, message);
        dialog.show();
        return dialog;
    }

    /**
     * This method runs from onCreate, so it runs once per dialog instance, on the first show.
     */
    private void initView() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_progress);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        messageView = findViewById(R.id.dialog_progress_message_tv);
        // A null pending message leaves whatever text the layout declares.
        if (pendingMessage != null) {
            messageView.setText(pendingMessage);
        }
    }

    /**
     * Before the first show, messageView is null, so the text is stored for later. A null message
     * is also stored rather than applied, which replaces any earlier pending text.
     */
    public void setMessage(String message) {
        if (messageView != null && message != null) {
            messageView.setText(message);
        } else {
            pendingMessage = message;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // This re-applies the pending text on every start, so text set before a later show() also
        // appears.
        if (messageView != null && pendingMessage != null) {
            messageView.setText(pendingMessage);
        }
    }
}
