/*
 * Verification-code page of password recovery for the email passed in the Intent. A Timer runs a
 * CountdownTask one second after creation and every second after that, with countdownSeconds
 * starting at 30. Confirming posts what=0 to resultHandler and asks AccountService to check the
 * code, while resending requests a new code and disables the resend button. Both requests report
 * back through the same handler.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;
import cn.edu.garmero.wordsnet_d.net.AccountService;

import com.umeng.analytics.MobclickAgent;

import java.util.Timer;

/**
 * 输入验证码页面
 */
public class ConfirmCodeActivity extends WordBaseActivity implements View.OnClickListener {

    TextView emailView;
    EditText codeInput;
    Button confirmButton;
    Button resendButton;
    ProgressDialog progressDialog;

    Timer countdownTimer;
    CountdownTask countdownTask;
    String email;

    /**
     * Initial countdown length in seconds; the task built with this activity can read and change
     * it.
     */
    int countdownSeconds = 30;
    Handler resultHandler = new CodeResultHandler(this);

    TextWatcher textWatcher = new CodeTextWatcher(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleStyle(1);
        setTitleText("忘记密码");
        setContentView(R.layout.activity_confirm_code);
        emailView = (TextView) findViewById(R.id.tv_email);
        codeInput = (EditText) findViewById(R.id.et_code);
        confirmButton = (Button) findViewById(R.id.bt_confirm);
        resendButton = (Button) findViewById(R.id.bt_resend);
        email = getIntent().getStringExtra("email");
        emailView.setText(email);
        codeInput.addTextChangedListener(textWatcher);
        confirmButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);

        // 开始计时任务
        countdownTask = new CountdownTask(this);
        countdownTimer = new Timer();
        // First run after 1000 ms and then every 1000 ms, on the timer's own background thread.
        countdownTimer.schedule(countdownTask, 1000, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_confirm:
                submitCode();
                break;
            case R.id.bt_resend:
                // 重新发送验证码
                AccountService.getInstance(this).sendVerifyCode(email, resultHandler);
                // Disabled right after the request so that this click cannot send another; nothing
                // in this class turns it back on.
                resendButton.setEnabled(false);
                break;
            default:
                break;
        }
    }

    private void submitCode() {
        // The code is sent as typed, with no length or format check here.
        String code = codeInput.getText().toString();
        resultHandler.sendMessage(resultHandler.obtainMessage(0));
        AccountService.getInstance(this).checkVerifyCode(email, code, resultHandler);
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
