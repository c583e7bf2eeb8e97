/*
 * Password reset request screen: the user types an email, which is checked with EmailValidator
 * before AccountService.requestPasswordReset is called. ForgetPwdHandler receives both the local
 * status messages and the service's replies, and EmailTextWatcher watches the input.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;
import cn.edu.garmero.wordsnet_d.service.AccountService;
import cn.edu.garmero.wordsnet_d.util.EmailValidator;
import cn.edu.garmero.wordsnet_d.view.EmailAutoCompleteTextView;

import com.umeng.analytics.MobclickAgent;

/**
 * Description: 忘记密码界面
 *
 */
public class ForgetPwdActivity extends WordBaseActivity implements View.OnClickListener {
    EmailAutoCompleteTextView emailInput;
    ImageView clearButton;
    Button submitButton;

    ProgressDialog progressDialog;

    Handler handler = new ForgetPwdHandler(this);

    TextWatcher emailWatcher = new EmailTextWatcher(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarStyle(1);
        setTitleText("忘记密码");

        setContentView(R.layout.activity_forget);
        emailInput = (EmailAutoCompleteTextView) findViewById(R.id.emailInput);
        clearButton = (ImageView) findViewById(R.id.clearButton);
        submitButton = (Button) findViewById(R.id.btnForgetSubmit);

        emailInput.addTextChangedListener(emailWatcher);
        clearButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Clearing empties the field and hides the clear button itself.
        case R.id.clearButton:
            emailInput.setText("");
            clearButton.setVisibility(View.GONE);
            break;
        case R.id.btnForgetSubmit:
            String username = emailInput.getText().toString();
            // An invalid address only sends message 10 to the handler, and no request is made.
            if (!EmailValidator.isValidEmail(username)) {
                handler.sendMessage(handler.obtainMessage(10));
            } else {
                requestReset();
            }
            break;
        }
    }

    private void requestReset() {
        // Message 0 is queued before the request starts, and the same handler is passed to the
        // service, so the service's results arrive through the handler that received this message.
        handler.sendMessage(handler.obtainMessage(0));
        AccountService.getInstance(this).requestPasswordReset(emailInput.getText().toString(), handler);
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
}
