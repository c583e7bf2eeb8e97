package cn.edu.garmero.wordsnet_d.util.share;

import cn.edu.garmero.wordsnet_d.account.WealthEarnHelper;
import cn.edu.garmero.wordsnet_d.bean.enums.UserWealthEarnEnum;
import cn.edu.garmero.wordsnet_d.listener.ShareResultListener;
import cn.edu.garmero.wordsnet_d.ui.view.AdBannerListener;
import io.reactivex.Observable;

/**
 * Handles the result WeChat reports for a share. The share listener hears every result. A
 * successful default share (to the WeChat timeline) also earns the share reward.
 */
public class WxShareHelper {

    public static Observable<Boolean> onDefaultShareResult(AdBannerListener host, boolean success) {
        notifyListener(success);
        if (!success) {
            return Observable.just(false);
        }
        return WealthEarnHelper.getInstance().earnWealth(host, UserWealthEarnEnum.share_weixin_zone.type, true);
    }

    public static Observable<Boolean> onOtherShareResult(AdBannerListener host, boolean success) {
        notifyListener(success);
        return Observable.just(success);
    }

    private static void notifyListener(boolean success) {
        ShareResultListener listener = ShareHelper.shareListener;
        if (listener != null) {
            listener.onShareResult(success);
        }
    }
}
