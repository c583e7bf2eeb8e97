/*
 * Mnemonic VIP: when a parse finds that a trial can start, it requests that trial at once without
 * showing any toast.
 */
package cn.edu.garmero.wordsnet_d.vip;

import cn.edu.garmero.wordsnet_d.vip.base.AbstractVip;
import cn.edu.garmero.wordsnet_d.enums.ContentType;

public class MnemonicVip extends AbstractVip {
    @Override
    protected void onTrialAvailable() {
        super.reportToServer();
    }

    @Override
    protected boolean shouldShowToast() {
        return false;
    }

    public MnemonicVip() {
        super(ContentType.Mnemonic);
    }
}
