/*
 * Three payment methods, each paired with a display label and a drawable icon resource read
 * through the public fields.
 */
package cn.edu.garmero.wordsnet_d.bean;

import cn.edu.garmero.wordsnet_d.R;

public enum PayMethod {
    AliPay(0, "支付宝", R.drawable.pay_method_alipay),
    WECHAT(1, "微信支付", R.drawable.pay_method_wechat),
    QQ(2, "QQ钱包", R.drawable.pay_method_qq);

    public String label;
    public int iconRes;

    PayMethod(int id, String label, int iconRes) {
        this.label = label;
        this.iconRes = iconRes;
    }
}
