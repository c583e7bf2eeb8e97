/*
 * Receives the send-code response for a SendClickListener and reports it to that listener's
 * SendCodeView. When the success flag is set, it records the sent address and starts the
 * countdown; otherwise it shows the server message or a default failure text.
 */
package cn.edu.garmero.wordsnet_d.ui.view;

import cn.edu.garmero.wordsnet_d.bean.json.SimpleBean;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.CrashReportingObserver;

class SendResultCallback extends CrashReportingObserver<SimpleBean> {
    final SendClickListener owner;

    SendResultCallback(SendClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(SimpleBean simpleBean) {
        if (simpleBean.success) {
            // The address is read from the field when the response arrives, so it is whatever the
            // field holds at that moment.
            owner.sendCodeView.hasSendCodeAddress = owner.type == 2 ? owner.sendCodeView.getEmail() : owner.sendCodeView.getTel();
            owner.sendCodeView.onSendSuccess();
        } else {
            owner.sendCodeView.showSendFailure(simpleBean.message);
        }
    }

    @Override
    public void onError(Throwable e) {
        // The parent handler runs first, then the generic failure toast.
        super.onError(e);
        owner.sendCodeView.showSendFailure(null);
    }
}
