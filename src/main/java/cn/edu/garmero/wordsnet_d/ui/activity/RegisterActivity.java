/*
 * Runs account sign-up through an email and password form. The form has a register button that is
 * enabled only when both fields are non-empty, a password show/hide toggle, a link to the login
 * screen and a WeChat authorization shortcut. Pressing register validates the email format and the
 * password rules, then shows a confirmation dialog that repeats the email; separate listener
 * classes handle the dialog's buttons. register() posts a start message to registerHandler and
 * starts the asynchronous request, keeping the session for cancellation, while sendResult forwards
 * a success flag to nextStepHandler. Static fields expose the operation codes and the live
 * instance.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.dialog.CenteredDialog;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.LoginActivity;
import cn.edu.garmero.wordsnet_d.network.AccountService;
import cn.edu.garmero.wordsnet_d.session.ApiSession;
import cn.edu.garmero.wordsnet_d.ui.activity.base.LoginWeixinBaseActivity;
import cn.edu.garmero.wordsnet_d.ui.view.EmailAutoCompleteTextView;
import cn.edu.garmero.wordsnet_d.util.StringUtils;
import cn.edu.garmero.wordsnet_d.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册Activity
 */
public class RegisterActivity extends LoginWeixinBaseActivity implements View.OnClickListener,
        View.OnFocusChangeListener {
    /** 微信客户端接口 */
    IWXAPI wxApi;

    /** 邮箱编辑框 */
    EmailAutoCompleteTextView emailInput;

    /** 密码编辑框 */
    EditText passwordInput;

    /** 注册按钮 */
    Button registerButton;

    /** 登录文字 */
    private TextView loginLink;

    /** 密码显示切换文字 */
    private TextView togglePasswordText;

    /** 清除邮箱键 */
    private ImageView clearEmailButton;

    /** 输入法管理类 */
    private InputMethodManager inputMethodManager;

    /** api会话对象 */
    ApiSession session;

    /**
     * Receives the start message and the outcome of the request started in register().
     */
    Handler registerHandler = new AccountHandler(this);

    /** 邮箱(带后缀)字符串 */
    String pendingEmail;

    /**
     * Receives the what-0 message carrying the success flag from sendResult.
     */
    Handler nextStepHandler = new NextStepHandler(this);

    /** 下次点击时是否切换为显示密码 */
    private boolean passwordVisible = true;

    /** 对话框 */
    CenteredDialog confirmDialog;
    private TextView confirmEmailText;
    /**
     * One watcher is added to both fields, so editing either one re-runs the button-state check.
     */
    TextWatcher inputWatcher = new InputTextWatcher(this);

    private RelativeLayout rootLayout;

    /**
     * Static, so it holds the value from the latest launch. onCreate reloads it from the intent
     * and uses -1 when the extra is missing.
     */
    public static int nextOperation = -1;
    /**
     * Source code of the launch, or 0 when the extra is absent; the value 10 adds a skip button to
     * the title bar.
     */
    public static int fromOperation = 0;

    /**
     * Set in onCreate and cleared by closeActivity.
     */
    public static RegisterActivity activeInstance;

    /**
     * Passes only the next-operation extra; the caller receives the result under reqCode.
     */
    public static void startForResult(Activity activity, int next, int reqCode){
        Intent intent = new Intent(activity, RegisterActivity.class);
        intent.putExtra("nextOperation", next);
        activity.startActivityForResult(intent, reqCode);
    }

    public static void start(Context context, int next){
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("nextOperation", next);
        context.startActivity(intent);
    }

    /**
     * Also passes a source code; from equal to 10 turns on the skip button.
     */
    public static void startFrom(Context context, int from, int next){
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("nextOperation", next);
        intent.putExtra("fromOperation", from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText("注册乐学帐号");
        setContentView(R.layout.activity_register);

        nextOperation = getIntent().getIntExtra("nextOperation", -1);
        fromOperation = getIntent().getIntExtra("fromOperation", 0);
        // A next operation of 0 or 2 slides the screen in from the left, and closeActivity plays
        // the matching exit to the left for the same two values.
        if (nextOperation == 0 || nextOperation == 2){
            overridePendingTransition(R.anim.enter_from_left, 0);
        }

        activeInstance = this;

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        loginLink = (TextView) findViewById(R.id.link_login);
        loginLink.setOnClickListener(this);

        emailInput = (EmailAutoCompleteTextView) findViewById(R.id.register_email_input);
        // Pre-fills the email from an optional intent extra.
        emailInput.setText(getIntent().getStringExtra("email"));
        System.out.println("register中得到的Email：" + getIntent().getStringExtra("email"));
        emailInput.setOnFocusChangeListener(this);

        passwordInput = (EditText) findViewById(R.id.register_password_input);
        passwordInput.setOnFocusChangeListener(this);

        togglePasswordText = (TextView) findViewById(R.id.toggle_password_text);
        togglePasswordText.setOnClickListener(this);

        registerButton = (Button) findViewById(R.id.btn_register);
        registerButton.setOnClickListener(this);

        clearEmailButton = (ImageView) findViewById(R.id.clear_reg_email_btn);
        clearEmailButton.setOnClickListener(this);

        emailInput.addTextChangedListener(inputWatcher);
        passwordInput.addTextChangedListener(inputWatcher);

        passwordInput.setOnEditorActionListener(new RegisterEditorActionListener(this));

        // Holds the WeChat login layout, and a click on it starts WeChat authorization.
        rootLayout = (RelativeLayout) findViewById(R.id.weixin_login_layout);
        rootLayout.setOnClickListener(this);

        setBackClickListener(new RegisterInitCallback(this));

        // 来源为10时，右上角显示跳过
        if (fromOperation == 10){
            setRightButton("跳过", new SkipRegisterListener(this));
        }
    }

    /**
     * 显示确认对话框
     */
    void showConfirmDialog() {
        // The view is inflated on every call but used only when the dialog is first built. The
        // email text is refreshed on every call.
        View dialogView = View.inflate(this, R.layout.dialog_common_input_confirm, null);
        // The dialog and its listeners are built once and reused afterwards. confirmEmailText
        // keeps the text view from that first inflation, so only that view's text is updated
        // later.
        if (confirmDialog == null) {
            Button confirmButton = (Button) dialogView.findViewById(R.id.btn_confirm);
            Button cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
            TextView content = (TextView) dialogView.findViewById(R.id.alert_msg);
            confirmEmailText = content;
            confirmButton.setOnClickListener(new ConfirmClickListener(this));
            cancelButton.setOnClickListener(new CancelClickListener(this));
            confirmDialog = new CenteredDialog(this, dialogView, R.style.AlertDialogTheme, false);
            confirmDialog.setCanceledOnTouchOutside(true);
            confirmDialog.setOnDismissListener(new DialogDismissListener(this));
        }
        confirmEmailText.setText(emailInput.getText());
        confirmDialog.show();
    }

    protected void register() {
        // The start message is queued first, so the handler receives it ahead of any result the
        // request later posts to that handler.
        registerHandler.sendMessage(registerHandler.obtainMessage(0));
        session = AccountService.getInstance(this).register(emailInput.getText().toString(), passwordInput.getText().toString(),
                registerHandler);
    }

    /**
     * The boolean is autoboxed into msg.obj, so the receiving handler gets it back as a Boolean
     * under what 0.
     */
    protected void sendResult(boolean isSuccess) {
        Message msg = new Message();
        msg.what = 0;
        msg.obj = isSuccess;
        nextStepHandler.sendMessage(msg);
    }

    /**
     * For example, a non-empty email with an empty password shows the clear button but disables
     * register. An empty email hides the clear button and disables register, whatever the password
     * holds.
     */
    void updateViewState() {
        boolean disableButton = false;
        if (!StringUtils.isEmpty(emailInput.getText().toString())) {
            clearEmailButton.setVisibility(View.VISIBLE);
        }
        else {
            disableButton = true;
            clearEmailButton.setVisibility(View.GONE);
        }
        if (StringUtils.isEmpty(passwordInput.getText().toString())){
            disableButton = true;
        }
        if (disableButton) {
            registerButton.setEnabled(false);
        }
        else {
            registerButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 切换 密码显示/隐藏
            case R.id.toggle_password_text:
                // When passwordVisible is true the tap reveals the text and relabels the toggle as
                // hide; otherwise the dots return and it reads show. The flag is flipped after
                // either branch.
                if (passwordVisible) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    // 将光标定位到最后
                    passwordInput.setSelection(passwordInput.getText().length());
                    togglePasswordText.setText("隐藏");
                }
                else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // 将光标定位到最后
                    passwordInput.setSelection(passwordInput.getText().length());
                    togglePasswordText.setText("显示");
                }
                passwordVisible = !passwordVisible;
                break;

            case R.id.link_login:
                // If a login screen is still alive, this screen simply closes to go back to it;
                // otherwise a new login screen is started on top.
                if (LoginActivity.activeInstance != null){
                    closeActivity();
                }
                else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.clear_reg_email_btn:
                emailInput.setText("");
                clearEmailButton.setVisibility(View.GONE);
                break;

            // 第三方微信登录
            case R.id.weixin_login_layout:
                requestWeixinLogin();
                break;

            case R.id.btn_register:
                validateAndSubmit();
                break;

            default:
                break;
        }

    }

    /**
     * 验证数据的合法性，非法弹出提示，验证通过显示确认对话框
     */
    final void validateAndSubmit() {
        // Email format is checked first, so when both inputs are wrong only the email message
        // shows. The dialog appears only when both checks pass.
        if (!StringUtils.isEmail(emailInput.getText().toString())) {
            Toast.makeText(this, "请填入正确的电子邮箱", Toast.LENGTH_SHORT).show();
        }
        else if (StringUtils.isInvalidPassword(passwordInput.getText().toString())) {
            Toast.makeText(this, "密码格式错误，请输入6~16位数字或字母", Toast.LENGTH_SHORT).show();
        }
        else {
            // The dialog is shown first, then the keyboard is hidden using the focused view's
            // window token.
            showConfirmDialog();
            // 隐藏输入法
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    private void requestWeixinLogin(){
            // 通过WXAPIFactory工厂，获取IWXAPI的实例
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");

            // Without the WeChat app installed, only a toast is shown and no request is sent.
            if (wxApi.isWXAppInstalled()) {
                // 发送授权请求
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "ZhiMi_English";
                wxApi.sendReq(req);
                // Stores this screen in the WeChat entry activity's static caller field after the
                // request has been sent.
                WXEntryActivity.callerActivity = this;
            }
            else {
                Toast.makeText(this, "安装微信客户端后才能登录哦", Toast.LENGTH_SHORT).show();
            }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.register_email_input:
                // Reads view.hasFocus(), not the argument. Only the email field has a clear button
                // here, so focus changes on the password field fall to default.
                if (view.hasFocus()
                        && !StringUtils.isEmpty(emailInput.getText().toString())) {
                    clearEmailButton.setVisibility(View.VISIBLE);
                }
                else {
                    clearEmailButton.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back goes through closeActivity so the static reference and the exit animation
                // are handled. Returning false leaves the event unconsumed.
                closeActivity();
                break;
        }

        return false;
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

    /**
     * 关闭窗口
     */
    public void closeActivity() {
        finish();
        // The static reference is cleared right after finish(), not in onDestroy.
        activeInstance = null;
        if (nextOperation == 0 || nextOperation == 2){
            overridePendingTransition(0, R.anim.exit_to_left);
        }
    }

    /**
     * 取消session
     */
    @Override
    protected void onDestroy() {
        try {
            // session stays null until register() runs, hence the check. Failures in cancel or
            // cleanUp are caught and printed so super.onDestroy still runs.
            if (session != null) {
                session.cancel();
            }
            cleanUp();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
