/*
 * Binds a phone number to the logged-in account: the user enters a number and code in a
 * SendCodeView, bindPhone sends them with the stored token, and the JSON reply leads to
 * onBindSuccess or a toast. The fromHuaweiForceBind flag is read from the launching intent in
 * onCreate before the views are set up. It changes the layout, with hidden rows and custom hint
 * and button text, and where the user goes after success. The key_from_invite_friends extra adds
 * an exit confirmation dialog and opens InviteFriendsActivity after a successful bind.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.dialog.DialogBuilder;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.SelectBookActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;
import cn.edu.garmero.wordsnet_d.ui.view.SendCodeView;
import cn.edu.garmero.wordsnet_d.util.ActivityUtil;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.RxUtils;

import io.reactivex.annotations.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class TelActivity extends BaseToolbarActivity implements View.OnClickListener {
    private SendCodeView sendCodeView;
    private TextView bindButton;
    private TextView hintView;
    private TextView huaweiHintView;

    /**
     * Set once in onCreate from the key_from_huawei_force_bind_tel extra; initViews and
     * onBindSuccess read it, so it must be assigned before initViews runs.
     */
    private boolean fromHuaweiForceBind = false;

    private void bindPhone() {
        String code = sendCodeView.getCode();
        // The code must be exactly four characters. The button is enabled for any non-empty code,
        // so a code such as "123" reaches here and is rejected with a toast before any request is
        // sent.
        if (code == null || code.length() != 4) {
            ToastUtils.showToastAsync("输入正确的验证码");
            return;
        }

        // The reply is a raw string, parsed below as JSON with a boolean success field and a
        // message that becomes the toast on failure.
        AppContainer.getInstance().api
                .bindTel(UserPreferences.getToken(), sendCodeView.getTel(), code)
                .compose(RxUtils.bindLifecycle(this))
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(new CrashReportingObserver<String>() {
                    @Override
                    public void onResult(@NonNull String str) {
                        try {
                            JSONObject object = new JSONObject(str);
                            if (object.getBoolean("success")) {
                                onBindSuccess();
                            } else {
                                showBindError(object.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showBindError(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showBindError(null);
                    }
                });
    }

    private void onBindSuccess() {
        // TelRebindActivity checks the old number the user types against the value stored here.
        UserPreferences.setUnnamedStringValue(sendCodeView.getTel());
        ToastUtils.showToastAsync("绑定手机号成功");
        if (getIntent().getBooleanExtra("key_from_invite_friends", false)) {
            ActivityUtil.startActivity(this, InviteFriendsActivity.class);
        }

        // Only the forced-bind flow goes on to another screen. With no book selected it opens
        // SelectBookActivity; otherwise it opens MainActivity only when key_is_app_init was set.
        // In every case the activity then finishes.
        if (fromHuaweiForceBind) {
            if (!UserPreferences.hasSelectedBook()) {
                // 没有选择过词书
                Intent intent = new Intent(this, SelectBookActivity.class);
                intent.putExtra("startMode", 0);
                intent.putExtra("bookType", 1);
                startActivity(intent);
            } else {
                // 已经选择过词书
                if (getIntent().getBooleanExtra("key_is_app_init", false)) {
                    MainActivity.Companion.start(this);
                }
            }
        }
        finish();
    }

    /**
     * A null message stands for a network or parse failure and shows the generic retry text; a
     * server message is shown unchanged.
     */
    private void showBindError(String msg) {
        if (msg == null) {
            ToastUtils.showToastAsync("绑定手机号失败了,请稍后重试");
        } else {
            ToastUtils.showToastAsync(msg);
        }
    }

    /**
     * Both back paths end here. With key_from_invite_friends set, a two-button dialog appears and
     * only the second button closes the screen; otherwise the activity closes at once.
     */
    private void confirmExit() {
        if (getIntent().getBooleanExtra("key_from_invite_friends", false)) {
            DialogBuilder builder = new DialogBuilder();
            builder.setMessage("同学，你确定不邀请好友一起背单词吗？");
            builder.setFirstButtonText("邀请好友");
            builder.setFirstButtonAction(() -> {

            }, true);
            builder.setSecondButtonText("自己独享");
            builder.setSecondButtonAction(this::finish, true);
            builder.show(this);
        } else {
            finish();
        }
    }

    private void initViews() {
        sendCodeView = findViewById(R.id.tel_activity_send_code_view);
        bindButton = findViewById(R.id.tel_activity_button);
        hintView = findViewById(R.id.tel_activity_hint);
        huaweiHintView = findViewById(R.id.activity_tel_huawei_text);

        if (fromHuaweiForceBind) {
            findViewById(R.id.tel_activity_line_tel).setVisibility(View.GONE);
            findViewById(R.id.tel_activity_invite_view).setVisibility(View.GONE);

            String hintText = "你的华为账号\""+UserPreferences.getLoginId()+"\"已成功授权\n" +
                    "为了你的账户安全，请绑定手机号";

            huaweiHintView.setText(hintText);
            bindButton.setText("绑定手机");
        }
    }

    private void initListeners() {
        sendCodeView.setSendClickListener(0, this);
        sendCodeView.addTextWatcher(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables binding once both the number and the code have at least one character;
                // the exact code length is checked later, in bindPhone.
                bindButton.setEnabled(sendCodeView.getTel().length() > 0 && sendCodeView.getCode().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
        bindButton.setOnClickListener(this);
        setInviteHint();
    }

    private void setInviteHint() {
        SpannableString extra = new SpannableString("邀请码");
        // The span covers the whole three-character word, indexes 0 to 3, so after the appends
        // only that middle word is drawn in bg2.
        extra.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bg2)), 0, extra.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder hint = new SpannableStringBuilder();
        hint.append("完成手机号认证，即可激活").append(extra).append("功能");
        hintView.setText(hint);
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    public void onClick(View v) {
        if (v == bindButton) {
            bindPhone();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fromHuaweiForceBind = getIntent()
                .getBooleanExtra("key_from_huawei_force_bind_tel",
                        false);
        if (fromHuaweiForceBind) {
            setTitle("绑定手机");
        } else {
            setTitle("个人认证");
        }
        setContentView(R.layout.activity_tel);

        initViews();
        initListeners();
    }

    /**
     * The back key is consumed and routed to confirmExit, so the default back handling never runs
     * for it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
