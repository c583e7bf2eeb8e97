/*
 * Final step of password recovery: takes the login id and the verification code from the launching
 * Intent and lets the user set a new password. submitNewPassword checks the format with
 * EmailValidator, then posts what=0 to resultHandler and asks AccountService to reset the
 * password, with results coming back through the same handler. The text watcher, the touch
 * listener and the result handler are each built with this activity, and updateSubmitState decides
 * whether the submit button is enabled. Pressing Back opens the login page for the same login id.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;
import cn.edu.garmero.wordsnet_d.net.AccountService;
import cn.edu.garmero.wordsnet_d.util.EmailValidator;

import com.umeng.analytics.MobclickAgent;

/**
 * 忘记密码页面，重置新密码
 */
public class ChangePwdWithCodeActivity extends WordBaseActivity implements View.OnClickListener {

    EditText passwordInput;
    Button submitButton;
    TextView passwordTip;
    String loginId;
    String verifyCode;
    ProgressDialog progressDialog;

    Handler resultHandler = new PasswordResultHandler(this);
    View.OnTouchListener touchListener = new PasswordTouchListener(this);

    TextWatcher textWatcher = new PasswordTextWatcher(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleStyle(1);
        setTitleText("忘记密码");
        setContentView(R.layout.activity_change_password);
        setBackClickListener(new BackClickListener(this));
        // Both values are sent unchanged with the reset request; a missing extra leaves them null.
        loginId = getIntent().getStringExtra("loginId");
        verifyCode = getIntent().getStringExtra("code");
        passwordInput = (EditText) findViewById(R.id.et_password);
        passwordInput.addTextChangedListener(textWatcher);
        passwordTip = (TextView) findViewById(R.id.tv_password_tip_text);
        passwordTip.setOnTouchListener(touchListener);
        submitButton = (Button) findViewById(R.id.bt_submit);
        submitButton.setOnClickListener(this);
    }

    protected void submitNewPassword() {
        String password = passwordInput.getText().toString();
        // A password failing the format check shows a toast and makes no request.
        if (EmailValidator.isValidPassword(password)) {
            resultHandler.sendMessage(resultHandler.obtainMessage(0));
            AccountService.getInstance(this).resetPassword(loginId, verifyCode, password, resultHandler);
        } else {
            Toast.makeText(this, "密码格式错误，请输入6~16位数字或字母", Toast.LENGTH_SHORT).show();
        }
    }

    final void updateSubmitState() {
        // Disabled only when the field has focus and is empty; an empty field without focus keeps
        // the button enabled.
        boolean unabled = (passwordInput.hasFocus() && EmailValidator.isEmpty(passwordInput.getText().toString()));
        if (unabled) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_submit:
                submitNewPassword();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                LoginActivity.startWithUser(this, false, loginId);
                break;
            default:
                break;
        }
        // Returns false for every key, Back included, so no key is reported as consumed here, and
        // other keys never reach the base handling.
        return false;
    }
}
