/*
 * Builds a centered dialog listing items as radio buttons, each with an optional smaller assist
 * line under it and an optional note. Choosing a radio button reports its index to the
 * DialogButtonListener right away; the confirm button runs a separate View.OnClickListener
 * supplied through setConfirmButton and then dismisses. The short constructor passes no assists
 * and no note to the full one. The dialog is built in the constructor and shown only on show(); an
 * outside touch cancels it.
 */
package cn.edu.garmero.wordsnet_d.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.listener.DialogButtonListener;
import cn.edu.garmero.wordsnet_d.util.ColorUtils;
import cn.edu.garmero.wordsnet_d.util.DensityUtil;

import javax.annotation.Nullable;

public class SingleChoiceDialog {
    /**
     * This field is separate from the constructor's DialogButtonListener of the same name. It is
     * only filled by setConfirmButton and stays null otherwise.
     */
    private View.OnClickListener confirmClickListener;
    private CenteredDialog dialog;
    private final TextView confirmButton;

    public SingleChoiceDialog(Context context, String title, CharSequence[] items, int checkPos,
                              DialogButtonListener confirmClickListener) {
        this(context, title, items, null, checkPos, confirmClickListener, null);
    }

    public CenteredDialog getDialog() {
        return dialog;
    }

    /**
     * Until this is called, confirming only dismisses the dialog and keeps the layout's button
     * text.
     */
    public void setConfirmButton(String title, View.OnClickListener listener) {
        confirmButton.setText(title);
        confirmClickListener = listener;
    }

    /**
     * The listener goes straight to the built dialog, so it can be set before or after show().
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public SingleChoiceDialog(Context context, String title, CharSequence[] items,
                              @Nullable CharSequence[] assists, int checkPos,
                              DialogButtonListener confirmClickListener, String note) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_with_radio, null);
        TextView tv_title = dialogView.findViewById(R.id.dialog_common_title_tv);
        RadioGroup radioGroup = dialogView.findViewById(R.id.dialog_with_radio_rg);
        confirmButton = dialogView.findViewById(R.id.dialog_with_radio_confirm_tv);
        tv_title.setText(title);
        for (int i = 0; i < items.length; i++) {
            RadioButton radioButton = new RadioButton(context);
            // An empty StateListDrawable removes the default radio circle; the selector drawable
            // added on the left takes its place as the check mark.
            radioButton.setButtonDrawable(new StateListDrawable());
            Drawable drawable = context.getResources().getDrawable(R.drawable.selector_radiobutton);
            // Bounds are required because setCompoundDrawables draws the drawable with whatever
            // bounds it already has; here they come from the drawable's minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            radioButton.setCompoundDrawables(drawable, null, null, null);

            // The initial check is set before the group has a listener, because that listener is
            // attached after the loop; so the preselected item is not reported.
            radioButton.setChecked(checkPos == i);
            // The tag stores the item index so the group listener can map a checked view back to
            // its position, independent of the generated view id.
            radioButton.setTag(i);
            radioButton.setText(items[i]);
            radioButton.setTextColor(ColorUtils.INSTANCE.resolveThemeColor(context, R.attr.desc_text_color, R.color.desc_text_color));
            radioButton.setGravity(Gravity.CENTER_VERTICAL);
            radioButton.setPadding(DensityUtil.dp2px(3), DensityUtil.dp2px(10), 0, DensityUtil.dp2px(5));
            // A generated unique id is needed because RadioGroup tracks and reports the checked
            // child by view id.
            radioButton.setId(View.generateViewId());
            // The button is appended with MATCH_PARENT width and WRAP_CONTENT height.
            radioGroup.addView(radioButton, -1, -2);

            // An assist line is added only for indexes within assists, so a shorter array leaves
            // the later items without one.
            if (assists != null && assists.length > i) {
                TextView textView = new TextView(context);
                textView.setId(View.generateViewId());
                textView.setText(assists[i]);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                textView.setTextColor(ColorUtils.INSTANCE.resolveThemeColor(context, R.attr.sub_desc_text_color, R.color.sub_desc_text_color));
                textView.setPadding(DensityUtil.dp2px(26), 0, 0, 0);
                // The assist line sits in the group directly after its radio button; it is a plain
                // TextView, so it never becomes the checked child.
                radioGroup.addView(textView, -2, -2);
            }

        }
        // The callback fires on each change of selection, not on confirm; for example, tapping the
        // third item passes tag 2 and the dialog.
        radioGroup.setOnCheckedChangeListener((radioGroup1, i) -> {
            View cb = radioGroup1.findViewById(i);
            int selectPos = (Integer) cb.getTag();
            confirmClickListener.onButtonClick(getDialog(), selectPos);
        });

        confirmButton.setOnClickListener((v) -> {
            if (this.confirmClickListener != null) {
                this.confirmClickListener.onClick(v);
            }
            dialog.dismiss();
        });
        // The note view stays hidden unless the note is non-null and non-empty.
        if (note != null && !note.isEmpty()) {
            TextView textView = dialogView.findViewById(R.id.dialog_with_radio_note_tv);
            textView.setText(note);
            textView.setVisibility(View.VISIBLE);
        }
        // Passing false makes CenteredDialog size the window to 85% of the display width.
        dialog = new CenteredDialog(context, dialogView, R.style.DefaultDialog, false);
        dialog.setCanceledOnTouchOutside(true);
    }
}
