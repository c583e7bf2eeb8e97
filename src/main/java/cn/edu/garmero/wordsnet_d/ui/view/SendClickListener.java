/*
 * Handles the send button of a SendCodeView. It runs the view's validators, then checks the phone
 * number or email format according to the type. It then picks the request for type 0, 1 or 2 and
 * subscribes a SendResultCallback, which reports back to the same view. Type 2 means email; every
 * other type is checked as a phone number.
 */
package cn.edu.garmero.wordsnet_d.ui.view;

import android.view.View;

import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.util.ContextUtils;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.RxUtils;
import cn.edu.garmero.wordsnet_d.util.StringUtils;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;

import io.reactivex.Observable;

class SendClickListener implements View.OnClickListener {
    final SendCodeView sendCodeView;
    final int type;
    final AdBannerListener listener;

    SendClickListener(SendCodeView owner, int type, AdBannerListener listener) {
        this.sendCodeView = owner;
        this.type = type;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        for (SendCodeView.Validator validator : sendCodeView.validators) {
            // The first failing validator ends the click, with no request and no message from this
            // method.
            if (!validator.validate()) {return;}
        }
        // Types other than 0, 1 and 2 pass through the phone check but build no request, so
        // nothing is sent.
        if (type !=2) {
            if (!StringUtils.isPhoneNumber(sendCodeView.getTel())) {
                ToastUtils.showToastAsync("请输入正确的手机号");
                return;
            }
        } else if(!StringUtils.isEmail(sendCodeView.getEmail())){
            ToastUtils.showToastAsync("请输入正确的邮箱");
            return;
        }
        Observable observable = null;
        if (type == 0) {
            // The phone requests carry an encrypted token built from the current time and the
            // number, not the bare number; type 0 also passes "1".
            observable = AppContainer.getInstance().api.sendTelCode(sendCodeView.createToken(), "1");
        } else if (type == 1) {
            observable = AppContainer.getInstance().api.sendTelVerifyCode(sendCodeView.createToken());
        }else if(type==2){
            observable = AppContainer.getInstance().api.sendEmailCode(sendCodeView.getEmail());
        }
        if (observable != null) {
            // The request is wrapped in three RxUtils transformers, in this order: one given the
            // sending text and the activity from the listener, lifecycle binding to the listener,
            // and ioToMainTransformer. Only then does the callback subscribe.
            observable.compose(RxUtils.fetchWithCache(ContextUtils.toActivity(listener), "正在发送验证码..."))
                    .compose(RxUtils.bindLifecycle(listener))
                    .compose(RxUtils.ioToMainTransformer())
                    .subscribe(new SendResultCallback(this));
        }
    }
}
