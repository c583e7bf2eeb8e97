/*
 * Collects texts and actions in fields, and show builds a platform AlertDialog from them. The
 * negative button is added only when negativeText is non-null, gets no action, and closes the
 * dialog as platform buttons do.
 */
package cn.edu.garmero.wordsnet_d.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

/**
 * A title, a message and up to two buttons. The texts and actions are set first, then show(activity)
 * builds and shows the dialog. An action given with dismiss false leaves the dialog open.
 */
public class ConfirmDialog {

    private CharSequence title;
    private CharSequence message;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private Runnable positiveAction;
    /**
     * Defaults to true, so without setPositiveAction the positive button simply closes the dialog.
     */
    private boolean dismissOnPositive = true;
    private DialogInterface.OnDismissListener onDismissListener;
    private AlertDialog dialog;

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setPositiveText(CharSequence text) {
        this.positiveText = text;
    }

    public void setNegativeText(CharSequence text) {
        this.negativeText = text;
    }

    /** A single-button dialog: the one button closes it. */
    public void setButtonText(CharSequence text) {
        this.positiveText = text;
        this.negativeText = null;
    }

    public void setPositiveAction(Runnable action, boolean dismiss) {
        this.positiveAction = action;
        this.dismissOnPositive = dismiss;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public void show(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null) builder.setTitle(title);
        builder.setMessage(message);
        // The null listener is a placeholder. The real handler is set on the Button after show,
        // because getButton returns null before the dialog is shown and a builder listener would
        // always dismiss.
        builder.setPositiveButton(positiveText, null);
        if (negativeText != null) builder.setNegativeButton(negativeText, null);
        dialog = builder.create();
        dialog.setOnDismissListener(onDismissListener);
        dialog.show();
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setOnClickListener(v -> {
            if (positiveAction != null) positiveAction.run();
            if (dismissOnPositive) dialog.dismiss();
        });
    }
}
