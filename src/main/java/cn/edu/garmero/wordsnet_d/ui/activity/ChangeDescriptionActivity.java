/*
 * Lets the user edit their signature, up to 20 characters, and send it to the server. init loads
 * the stored signature into the field. The text watcher keeps the save button, the clear button
 * and the "n/20" counter in step with the field. Saving closes at once when nothing changed;
 * otherwise it calls updateSign and stores the new text only after the server reports success.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.json.SimpleBean;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.RxUtils;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;

import io.reactivex.annotations.NonNull;

public class ChangeDescriptionActivity extends BaseToolbarActivity implements View.OnClickListener {

    private EditText input;
    private TextView counterView;
    private ImageView clearButton;
    private TextView saveButton;

    private InputMethodManager inputMethodManager;
    /**
     * The signature as it was when the screen opened; saving compares against it to skip the
     * network call.
     */
    private String originalDescription;

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Empty text disables save, so this button cannot send an empty signature.
            if (input.getText().length() > 0) {
                saveButton.setEnabled(true);
                clearButton.setVisibility(View.VISIBLE);
            } else {
                saveButton.setEnabled(false);
                clearButton.setVisibility(View.GONE);
            }
            // Typing "hello" shows "5/20"; the length filter keeps the count at 20 or below.
            counterView.setText(charSequence.length() + "/20");
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private void bindViews() {
        input = findViewById(R.id.et_change_description_input);
        counterView = findViewById(R.id.tv_change_description_counter);
        clearButton = findViewById(R.id.iv_change_description_clear);
        saveButton = findViewById(R.id.tv_change_description_save);
    }

    private void showKeyboard() {
        input.setFocusable(true);
        input.setFocusableInTouchMode(true);
        input.requestFocus();
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Shows the keyboard after a 500 ms pause on a separate thread, giving the field time to
        // take focus once the layout is up.
        new Thread(() -> {
            try {
                Thread.sleep(500);
                inputMethodManager.showSoftInput(input, 0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).start();
    }

    public static void startDescriptionEditor(Context context) {
        Intent start = new Intent(context, ChangeDescriptionActivity.class);
        context.startActivity(start);
    }

    private void init() {
        clearButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // Caps the input at 20 characters, the same limit as the counter's "/20".
        input.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(20)
        });
        input.addTextChangedListener(textWatcher);
        // This is the starting value. If a stored signature is set below, the watcher overwrites
        // it: a 7-character signature shows "7/20" and enables save.
        counterView.setText("0/20");
        originalDescription = UserPreferences.getSign();
        if (originalDescription.equals("")) {
            input.setHint("输入你的新签名");
        } else {
            input.setText(UserPreferences.getSign());
            // Puts the cursor after the last character.
            input.setSelection(input.getText().toString().length());
        }
        showKeyboard();
    }

    protected void saveDescription() {
        // Unchanged text closes the screen without sending a request.
        if (originalDescription.equals(input.getText().toString())) {
            finish();
        } else {
            // The request is tied to the activity lifecycle and shows the given progress message.
            // It runs on IO and delivers its result on the main thread.
            AppContainer.getInstance().api.updateSign(UserPreferences.getToken(), input.getText().toString())
                    .compose(RxUtils.bindLifecycle(this))
                    .compose(RxUtils.fetchWithCache(this, "正在修改签名..."))
                    .compose(RxUtils.ioToMainTransformer())
                    .subscribe(new CrashReportingObserver<SimpleBean>(true) {

                        @Override
                        public void onResult(@NonNull SimpleBean bean) {
                            if (bean.success) {
                                ToastUtils.showToastAsync("修改成功");
                                // The local copy changes only after the server accepts the new
                                // text.
                                UserPreferences.setSign(input.getText().toString());
                                ChangeDescriptionActivity.this.finish();
                            } else {
                                // On failure the screen stays open so the user can try again.
                                ToastUtils.showToastAsync("修改失败");
                            }
                        }
                    });
        }
    }

    @Override
    public void onClick(View view) {
        if (view == saveButton) {
            saveDescription();
        } else if (view == clearButton){
            // Clearing fires the watcher as well; the lines after it set the same state directly.
            input.setText("");
            clearButton.setVisibility(View.GONE);
            counterView.setText("0/20");
            saveButton.setEnabled(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_description);
        bindViews();
        init();
    }
}
