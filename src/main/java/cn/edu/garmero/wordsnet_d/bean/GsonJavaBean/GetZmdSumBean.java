/*
 * Carries a single integer sum on top of BaseBean.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean;

public class GetZmdSumBean extends BaseBean {
    int sum;

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }
}
