/*
 * BaseBean subclass that carries sign-in data as a string and the total sign-in count, behind
 * plain accessors.
 */
package cn.edu.garmero.wordsnet_d.bean.json;

public class GetPunch extends BaseBean{//签到返回的数据实体类

    String signData;
    int signCount;//总计签到天数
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
