/*
 * Carries a sign count and a sign data string on top of BaseBean, through plain getters and
 * setters.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean;

public class GetPunch extends BaseBean {
    int signCount;
    String signData;

    public int getSignCount() {
        return signCount;
    }

    public String getSignData() {
        return signData;
    }

    public void setSignCount(int signCount) {
        this.signCount = signCount;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }
}
