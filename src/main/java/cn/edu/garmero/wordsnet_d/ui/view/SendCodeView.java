/*
 * A compound input for requesting a verification code: a phone field (or an email field when the
 * inputType attribute is 2), a code field, and a send button that doubles as a 120-second
 * countdown label. A text watcher on the active input enables the button only while that input
 * holds text. SendClickListener validates and sends, and SendResultCallback calls back
 * onSendSuccess or showSendFailure and records the address used. After a successful send, the
 * button stays disabled until the countdown runs out, because enableSendButton ignores calls while
 * countdown is below 120.
 */
package cn.edu.garmero.wordsnet_d.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.util.CryptoUtils.CryptoHelper;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class SendCodeView extends LinearLayout {
    private EditText telInput, codeInput;
    private TextView sendButton;
    private EmailAutoCompleteTextView emailInput;
    @Nullable
    private Disposable countdownDisposable;
    /**
     * 120 means idle; any lower value means a countdown is running, and enableSendButton then
     * keeps the button disabled.
     */
    private int countdown = 120;
    private Group inputGroup;
    /** 输入类型, 0、1 为手机号, 2 为邮箱 */
    private int inputType = 0;
    /**
     * Set by SendResultCallback to the email or phone text when a send succeeds; null before any
     * successful send.
     */
    String hasSendCodeAddress;

    /**
     * Read by SendClickListener on each click, in insertion order.
     */
    final List<Validator> validators = new ArrayList<>();

    public interface Validator {
        boolean validate();
    }

    public SendCodeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    final String createToken() {
        // The current millisecond time is prepended to the phone text, so each call encrypts a
        // different plaintext.
        String str = System.currentTimeMillis() + getTel();
        return CryptoHelper.getInstance().encrypt(str);
    }

    private void resetCountdown() {
        // countdown is reset before enableSendButton is called; otherwise its below-120 guard
        // would return without enabling the button.
        countdown = 120;
        cancelCountdown();
        enableSendButton();
        sendButton.setText("重新发送验证码");
    }

    private void initView(Context context, AttributeSet attrs) {
        LinearLayout.inflate(context, R.layout.view_send_code, this);
        if (attrs != null) {
            TypedArray set = context.obtainStyledAttributes(attrs, R.styleable.SendCodeView);
            // Index 0 of the SendCodeView styleable is read as the input type, defaulting to phone
            // (0).
            inputType = set.getInteger(0, 0);
            set.recycle();
        }
        telInput = findViewById(R.id.register_et_tel);
        emailInput = findViewById(R.id.register_et_email);
        inputGroup = findViewById(R.id.register_grp_input);
        codeInput = findViewById(R.id.register_et_code);
        sendButton = findViewById(R.id.register_tv_get_code);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0) {
                    enableSendButton();
                } else {
                    disableSendButton();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        // Email mode hides the phone group and watches the email field; otherwise the phone field
        // is watched.
        if (inputType == 2) {
            inputGroup.setVisibility(INVISIBLE);
            emailInput.setVisibility(VISIBLE);
            emailInput.addTextChangedListener(watcher);
        } else {
            telInput.addTextChangedListener(watcher);
        }
    }

    final void showSendFailure(String msg) {
        if (msg == null) {
            ToastUtils.showToastAsync("验证码发送失败");
        } else {
            ToastUtils.showToastAsync(msg);
        }
    }

    final void onSendSuccess() {
        ToastUtils.showToastAsync("验证码发送成功");
        disableSendButton();
        startCountdown();
    }

    private void disableSendButton() {
        sendButton.setEnabled(false);
    }

    private void enableSendButton() {
        // Stops the text watcher from re-enabling the button during a countdown.
        if (countdown < 120)  {return;}
        sendButton.setEnabled(true);
    }

    private void startCountdown() {
        countdown = 120;
        cancelCountdown();
        // The task runs on the main thread, first at once and then every second. It shows 120s,
        // 119s, and so on down to 1s. On the tick where countdown has reached 0, about 120 seconds
        // in, resetCountdown cancels this same task and re-enables the button.
        countdownDisposable = AndroidSchedulers.mainThread()
                .createWorker()
                .schedulePeriodically(() -> {
                    if (countdown <= 0) {
                        resetCountdown();
                    } else {
                        sendButton.setText("  " + countdown + "s后重发  ");
                        countdown--;
                    }
                }, 0, 1, TimeUnit.SECONDS);
    }

    private void cancelCountdown() {
        // The reference is kept after disposal; the isDisposed check makes repeated cancels
        // harmless.
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
    }

    public String getCode() {
        return codeInput.getText().toString();
    }

    public String getEmail() {
        return emailInput.getText().toString();
    }

    public String getHasSendCodeAddress() {
        return hasSendCodeAddress;
    }

    public String getTel() {
        return telInput.getText().toString();
    }

    public void addValidator(Validator validator) {
        validators.add(validator);
    }

    public void addTextWatcher(TextWatcher watcher) {
        // Attached only to the phone and code fields, not to the email field.
        telInput.addTextChangedListener(watcher);
        codeInput.addTextChangedListener(watcher);
    }

    public void setSendClickListener(int type, AdBannerListener listener) {
        // Changing inputType here does not switch the field chosen and watched in initView; type
        // also decides which request SendClickListener sends.
        inputType = type;
        sendButton.setOnClickListener(new SendClickListener(this, type, listener));
    }

    public void setTelHint(String hint) {
        telInput.setHint(hint);
    }
}
