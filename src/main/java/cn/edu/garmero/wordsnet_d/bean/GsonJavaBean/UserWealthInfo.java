/*
 * Carries three int amounts, expenditure, income and zmd, on top of what BaseBean holds. The
 * fields are public, so direct writes and the setters change the same state, and any amount that
 * was never set reads as 0.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean;

import cn.edu.garmero.wordsnet_d.bean.json.BaseBean;

public class UserWealthInfo extends BaseBean {

    public int expenditure;
    public int income;
    public int zmd;

    public void setExpenditure(int expenditure) {
        this.expenditure = expenditure;
    }

    public void setIncome(int income) {
        this.income = income;
    }

    public void setZmd(int zmd) {
        this.zmd = zmd;
    }

    public int getExpenditure() {
        return expenditure;
    }

    public int getIncome() {
        return income;
    }

    public int getZmd() {
        return zmd;
    }
}
