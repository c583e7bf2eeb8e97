/*
 * Provides an administrator login form that takes an ID in the email field plus a password, and
 * submits them through AccountService. Login first posts a start message (what 0) to loginHandler.
 * It then starts an asynchronous request that is handed the same handler, and keeps the returned
 * session so onDestroy can cancel it. A second handler drives a data sync through SyncController
 * in the same way. Clear buttons for the two fields appear only while a field is focused and
 * non-empty.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.network.AccountService;
import cn.edu.garmero.wordsnet_d.session.ApiSession;
import cn.edu.garmero.wordsnet_d.sync.SyncController;
import cn.edu.garmero.wordsnet_d.sync.SyncController.SyncSource;
import cn.edu.garmero.wordsnet_d.ui.activity.base.LoginWeixinBaseActivity;
import cn.edu.garmero.wordsnet_d.ui.view.EmailAutoCompleteTextView;
import cn.edu.garmero.wordsnet_d.util.StringUtils;

import com.umeng.analytics.MobclickAgent;

/**
 * 管理员登录Activity
 */
public class LoginBackDoorActivity extends LoginWeixinBaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    /** 邮箱编辑框 */
    private EmailAutoCompleteTextView emailInput;

    /** 高亮提示文字 */
    private TextView firstHintText;

    /** 普通提示文字 */
    private TextView secondHintText;

    /** 密码编辑框 */
    private EditText passwordInput;

    /** 清除邮箱建 */
    private ImageView clearEmailButton;

    /** 清除密码键 */
    private ImageView clearPasswordButton;

    /** 登录键 */
    Button loginButton;

    /** 微信登录layout */
    private RelativeLayout hintLayout;

    /** 当前窗口的根view */
    private RelativeLayout rootLayout;

    /** 输入法管理类 */
    private InputMethodManager inputMethodManager;

    /** api会话对象 */
    private ApiSession session;

    /** 登录的handler，用来接收异步返回结果 */
    private Handler loginHandler = new LoginHandler(this);

    /** 从服务器获取数据的Handler */
    Handler syncHandler = new SyncHandler(this);

    /** Activity的实例，用来判断Activity是否开启 */
    LoginBackDoorActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the activity as open; close() sets this back to null.
        instance = this;

        setTitleText("乐学管理员登录");
        setContentView(R.layout.activity_login_backdoor);
        // Fetched before the listeners are attached, so submitLogin can hide the keyboard.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        bindViews();
        setupListeners();
    }

    /**
     * 初始化控件
     */
    private void bindViews() {
        emailInput = (EmailAutoCompleteTextView) findViewById(R.id.login_email_input);
        clearEmailButton = (ImageView) findViewById(R.id.clear_email_btn);
        passwordInput = (EditText) findViewById(R.id.login_password_input);
        loginButton = (Button) findViewById(R.id.btn_login);
        clearPasswordButton = (ImageView) findViewById(R.id.clear_password_btn);
        firstHintText = (TextView) findViewById(R.id.tv_first_hint);
        secondHintText = (TextView) findViewById(R.id.tv_hint);
        hintLayout = (RelativeLayout) findViewById(R.id.weixin_login_layout);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
    }

    /**
     * 设置监听器
     */
    private void setupListeners() {
        // The email field is reused for a student number, so only its hint changes.
        emailInput.setHint("请输入学号");
        emailInput.setOnFocusChangeListener(this);

        passwordInput.setOnFocusChangeListener(this);
        passwordInput.setOnEditorActionListener(new PasswordEditorActionListener(this));
        clearEmailButton.setOnClickListener(this);
        clearPasswordButton.setOnClickListener(this);

        loginButton.setOnClickListener(this);

        // Both hint texts and the WeChat layout are hidden. The login button is enabled with no
        // input check, so a click submits whatever the fields hold, including empty strings.
        firstHintText.setVisibility(View.GONE);
        secondHintText.setVisibility(View.GONE);
        hintLayout.setVisibility(View.GONE);
        loginButton.setEnabled(true);

        setBackClickListener(new InitCallback(this));
    }

    protected void login() {
        // The start message is queued before the request begins, so the handler sees it ahead of
        // anything posted to the same handler later.
        loginHandler.sendMessage(loginHandler.obtainMessage(0));
        // The returned session is kept so onDestroy can cancel a request that is still running.
        session = AccountService.getInstance(this).loginBackDoor(emailInput.getText().toString(), passwordInput.getText().toString(), loginHandler);
    }

    /**
     * 同步服务器数据
     */
    protected void syncData() {
        // Follows the same pattern as login: a what-0 start message first, then the sync runs with
        // both boolean flags false and the source marked as other.
        syncHandler.sendMessage(syncHandler.obtainMessage(0));
        SyncController.getInstance().sync(syncHandler, false, false, SyncSource.FROM_OTHER);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                submitLogin();
                break;

            case R.id.clear_email_btn:
                emailInput.setText("");
                clearEmailButton.setVisibility(View.GONE);
                break;

            case R.id.clear_password_btn:
                passwordInput.setText("");
                clearPasswordButton.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * 提交登录请求
     */
    final void submitLogin() {
        // The keyboard is hidden using the focused view's window token before the request is sent.
        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        login();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.login_email_input:
                // Reads view.hasFocus() rather than the hasFocus argument. The clear button shows
                // only for a focused, non-empty field and is hidden in every other case.
                if (view.hasFocus() && !StringUtils.isEmpty(emailInput.getText().toString())) {
                    clearEmailButton.setVisibility(View.VISIBLE);
                } else {
                    clearEmailButton.setVisibility(View.GONE);
                }
                break;

            case R.id.login_password_input:
                if (view.hasFocus() && !StringUtils.isEmpty(passwordInput.getText().toString())) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.GONE);
                }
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
                // The back key goes through close() so that instance is cleared. Returning false
                // leaves the event unconsumed.
                close();
                break;
        }

        return false;
    }

    public void close() {
        finish();
        instance = null;
    }

    @Override
    protected void onDestroy() {
        try {
            // Any exception from cancelling is caught and printed, so super.onDestroy still runs.
            session.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

}
