/*
 * Replaces the account's bound phone number. The user types the old number and a new number with
 * its code; submitRebind validates them locally and sends all three with the stored token. The
 * reply leads to onRebindSuccess or an error toast. The old number is checked against
 * UserPreferences.getUnnamedString both on submit and in the validator attached to the
 * SendCodeView, and a successful rebind overwrites that stored value with the new number.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.json.SimpleBean;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;
import cn.edu.garmero.wordsnet_d.ui.view.ContainsEmojiEditText;
import cn.edu.garmero.wordsnet_d.ui.view.SendCodeView;
import cn.edu.garmero.wordsnet_d.util.ActivityUtil;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.RxUtils;

public class TelRebindActivity extends BaseToolbarActivity implements View.OnClickListener {
    private ContainsEmojiEditText oldTelEdit;
    private SendCodeView newTelView;
    private TextView submitButton;

    private void submitRebind() {
        String oldTel = oldTelEdit.getText().toString();
        // Rejects the old number unless it has 11 characters and equals the stored bound number; a
        // well-formed 11-digit number that differs from the stored one still fails.
        if (TextUtils.isEmpty(oldTel) || oldTel.length() != 11 || !TextUtils.equals(oldTel, UserPreferences.getUnnamedString())) {
            ToastUtils.showToastAsync("请输入正确的原手机号");
            return;
        }
        String code = newTelView.getCode();
        // The code must be exactly four characters, even though the button is enabled for any
        // non-empty code.
        if (code.length() != 4) {
            ToastUtils.showToastAsync("输入正确的验证码");
            return;
        }
        // Rebinding to the same number is refused before any request is made.
        if (TextUtils.equals(oldTel, newTelView.getTel())) {
            ToastUtils.showToastAsync("新旧手机号相同，请重新输入");
            return;
        }

        AppContainer.getInstance().api.rebindTel(
                UserPreferences.getToken(),
                oldTel,
                newTelView.getTel(),
                code
        ).compose(RxUtils.bindLifecycle(this))
         .compose(RxUtils.ioToMainTransformer())
         .subscribe(new CrashReportingObserver<SimpleBean>() {
             @Override
             public void onResult(SimpleBean bean) {
                 // A failure with a null message falls through to the generic retry toast in
                 // showRebindError.
                 if (bean.isSuccess()) {
                     onRebindSuccess();
                 } else {
                     showRebindError(bean.message);
                 }
             }

             @Override
             public void onError(Throwable e) {
                 super.onError(e);
                 showRebindError(null);
             }
         });
    }

    private void showRebindError(String msg) {
        if (msg == null) {
            ToastUtils.showToastAsync("绑定手机号失败了,请稍后重试");
        } else {
            ToastUtils.showToastAsync(msg);
        }
    }

    private void onRebindSuccess() {
        // Overwrites the stored number, so the next rebind compares against the new value.
        UserPreferences.setUnnamedStringValue(newTelView.getTel());
        ToastUtils.showToastAsync("绑定手机号成功");
        if (getIntent().getBooleanExtra("key_from_invite_friends", false)) {
            ActivityUtil.startActivity(this, InviteFriendsActivity.class);
        }
        finish();
    }

    private void initViews() {
        oldTelEdit = findViewById(R.id.activity_tel_rebind_old_et);
        newTelView = findViewById(R.id.activity_tel_rebind_send_code_view);
        submitButton = findViewById(R.id.activity_tel_rebind_button);
    }

    private void initListeners() {
        newTelView.setTelHint("请输入新手机号");
        submitButton.setOnClickListener(this);
        // Repeats the old-number check from submitRebind and reports the result to newTelView as a
        // boolean, showing the same toast when it fails.
        newTelView.addValidator(() -> {
            String oldTel = oldTelEdit.getText().toString();
            if (TextUtils.isEmpty(oldTel) || oldTel.length() != 11 || !TextUtils.equals(oldTel, UserPreferences.getUnnamedString())) {
                ToastUtils.showToastAsync("请输入正确的原手机号");
                return false;
            } else {
                return true;
            }
        });
        newTelView.setSendClickListener(0, this);
        newTelView.addTextWatcher(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the new number and code fields decide whether the button is enabled; the
                // old number is validated on submit.
                submitButton.setEnabled(newTelView.getTel().length() > 0 && newTelView.getCode().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            submitRebind();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tel_rebind);

        initViews();
        initListeners();
    }
}
