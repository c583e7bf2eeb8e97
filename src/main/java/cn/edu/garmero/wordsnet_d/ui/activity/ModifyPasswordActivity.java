/*
 * Lets a signed-in user change their password from three inputs: the old password, the new one and
 * a repeat of the new one. A single TextWatcher and this activity's focus listener keep each
 * field's clear icon and the submit button in step with the typed text, and clicks on the icons or
 * the button arrive in onClick. Submitting checks the inputs in a fixed order, then encrypts the
 * login id and both passwords with DesKeyCipher and sends them through the app's API. The reply is
 * decrypted and parsed as a SimpleBean, and a success flag closes the screen.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.json.SimpleBean;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;
import cn.edu.garmero.wordsnet_d.util.StringUtils;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;
import cn.edu.garmero.wordsnet_d.util.crypto.DesKeyCipher;
import cn.edu.garmero.wordsnet_d.util.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.RxUtils;

import io.reactivex.annotations.NonNull;

public class ModifyPasswordActivity extends BaseToolbarActivity implements View.OnClickListener, View.OnFocusChangeListener {

    EditText oldPasswordInput;
    EditText newPasswordInput;
    EditText confirmPasswordInput;
    TextView submitButton;
    ImageView oldPasswordClearIcon;
    ImageView newPasswordClearIcon;
    ImageView confirmPasswordClearIcon;

    InputMethodManager inputMethodManager;

    /**
     * One watcher is shared by all three inputs, so any edit in any field reruns
     * updateSubmitEnabled; only onTextChanged does work, and the other two callbacks are left
     * empty.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSubmitEnabled();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Launches this screen with a plain intent and no extras; it reads what it needs from
     * UserPreferences and its own fields.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, ModifyPasswordActivity.class);
        context.startActivity(intent);
    }

    /**
     * Only the field that currently has focus is examined. It shows its clear icon when non-empty
     * and hides it when empty, and the button stays enabled only if all three fields hold text.
     * For example, with focus in the new-password field, old "abc", new empty and confirm "x", the
     * new field's icon is hidden and the button is disabled. If no field has focus, none of the
     * blocks run and the button ends up enabled.
     */
    void updateSubmitEnabled() {
        boolean enabled = true;
        if (oldPasswordInput.hasFocus()) {
            if (StringUtils.isEmpty(oldPasswordInput.getText().toString())) {
                oldPasswordClearIcon.setVisibility(View.GONE);
                enabled = false;
            } else {
                oldPasswordClearIcon.setVisibility(View.VISIBLE);
            }
            if (StringUtils.isEmpty(newPasswordInput.getText().toString()) ||
                    StringUtils.isEmpty(confirmPasswordInput.getText().toString())) {
                enabled = false;
            }
        }
        if (newPasswordInput.hasFocus()) {
            if (StringUtils.isEmpty(newPasswordInput.getText().toString())) {
                newPasswordClearIcon.setVisibility(View.GONE);
                enabled = false;
            } else {
                newPasswordClearIcon.setVisibility(View.VISIBLE);
            }
            if (StringUtils.isEmpty(oldPasswordInput.getText().toString()) ||
                    StringUtils.isEmpty(confirmPasswordInput.getText().toString())) {
                enabled = false;
            }
        }
        if (confirmPasswordInput.hasFocus()) {
            if (StringUtils.isEmpty(confirmPasswordInput.getText().toString())) {
                confirmPasswordClearIcon.setVisibility(View.GONE);
                enabled = false;
            } else {
                confirmPasswordClearIcon.setVisibility(View.VISIBLE);
            }
            if (StringUtils.isEmpty(newPasswordInput.getText().toString()) ||
                    StringUtils.isEmpty(oldPasswordInput.getText().toString())) {
                enabled = false;
            }
        }
        submitButton.setEnabled(enabled);
    }

    /**
     * 提交修改密码信息，发送请求修改密码
     */
    protected void submitPasswordChange() {
        String id = DesKeyCipher.getInstance().encrypt(UserPreferences.getLoginId());
        String oldPassword = DesKeyCipher.getInstance().encrypt(oldPasswordInput.getText().toString());
        String newPassword = DesKeyCipher.getInstance().encrypt(newPasswordInput.getText().toString());
        // The request passes through the RxUtils transformers, which are given this activity,
        // before subscribing; the observer receives the server reply as one encrypted string.
        AppContainer.getInstance().api.modifyPassword(id, oldPassword, newPassword)
                .compose(RxUtils.bindLifecycle(this))
                .compose(RxUtils.fetchWithCache(this, "正在修改密码..."))
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(new CrashReportingObserver<String>() {
                    @Override
                    public void onNext(@NonNull String s) {
                        // The reply has to be decrypted before Gson can parse it into a
                        // SimpleBean.
                        String json = DesKeyCipher.getInstance().decrypt(s);
                        SimpleBean bean = AppContainer.getInstance().gson.fromJson(json, SimpleBean.class);
                        // A false success flag is reported as a wrong old password and leaves the
                        // screen open for another try; success shows a toast and finishes the
                        // activity.
                        if (bean.success) {
                            ToastUtils.showToastAsync("修改成功");
                            ModifyPasswordActivity.this.finish();
                        } else {
                            Toast.makeText(ModifyPasswordActivity.this, "原密码输入错误", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.password_old_clear:
                oldPasswordInput.setText("");
                oldPasswordClearIcon.setVisibility(View.GONE);
                break;
            case R.id.password_new_clear:
                newPasswordInput.setText("");
                newPasswordClearIcon.setVisibility(View.GONE);
                break;
            case R.id.password_confirm_clear:
                confirmPasswordInput.setText("");
                confirmPasswordClearIcon.setVisibility(View.GONE);
                break;
            case R.id.submit:
                // Checks run in order and stop at the first failure: old-password format,
                // new-password format, then new and confirm being equal. Only a form that passes
                // all three reaches submitPasswordChange.
                if (StringUtils.isInvalidPassword(oldPasswordInput.getText().toString())) {
                    Toast.makeText(this, "原密码格式错误", Toast.LENGTH_SHORT).show();
                } else if (StringUtils.isInvalidPassword(newPasswordInput.getText().toString())) {
                    Toast.makeText(this, "密码格式错误，请输入6~16位数字或字母", Toast.LENGTH_SHORT).show();
                } else if (!StringUtils.isEqual(newPasswordInput.getText().toString(),
                        confirmPasswordInput.getText().toString())) {
                    Toast.makeText(this, "两次输入密码不同", Toast.LENGTH_SHORT).show();
                } else {
                    submitPasswordChange();
                    // The soft keyboard is hidden, using the window of the currently focused view,
                    // after the request has been started.
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pw);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        oldPasswordInput = findViewById(R.id.password_old);
        oldPasswordInput.setOnFocusChangeListener(this);
        newPasswordInput = findViewById(R.id.password_new);
        newPasswordInput.setOnFocusChangeListener(this);
        confirmPasswordInput = findViewById(R.id.password_confirm);
        confirmPasswordInput.setOnFocusChangeListener(this);

        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(this);

        oldPasswordClearIcon = findViewById(R.id.password_old_clear);
        newPasswordClearIcon = findViewById(R.id.password_new_clear);
        confirmPasswordClearIcon = findViewById(R.id.password_confirm_clear);
        oldPasswordClearIcon.setOnClickListener(this);
        newPasswordClearIcon.setOnClickListener(this);
        confirmPasswordClearIcon.setOnClickListener(this);

        oldPasswordInput.addTextChangedListener(textWatcher);
        newPasswordInput.addTextChangedListener(textWatcher);
        confirmPasswordInput.addTextChangedListener(textWatcher);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.password_old:
                if (!v.hasFocus() || StringUtils.isEmpty(oldPasswordInput.getText().toString())) {
                    oldPasswordClearIcon.setVisibility(View.GONE);
                } else {
                    oldPasswordClearIcon.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.password_new:
                if (!v.hasFocus() || StringUtils.isEmpty(newPasswordInput.getText().toString())) {
                    newPasswordClearIcon.setVisibility(View.GONE);
                } else {
                    newPasswordClearIcon.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.password_confirm:
                if (!v.hasFocus() || StringUtils.isEmpty(confirmPasswordInput.getText().toString())) {
                    confirmPasswordClearIcon.setVisibility(View.GONE);
                } else {
                    confirmPasswordClearIcon.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
