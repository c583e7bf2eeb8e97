/*
 * Carries the fields of a registration response on top of BaseBean and stores them through
 * saveData. Unlike LoginBean, its saveData writes id, t, n, loginId and loginType with no blank
 * checks. It then sets the login flag and finally calls saveExperiment(0).
 */
package cn.edu.garmero.wordsnet_d.bean.json;

import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.util.DateUtil;

public class RegisterBean extends BaseBean {

    int id;
    String t;
    String n;
    long ctime;
    String loginId;
    /**
     * Defaults to -1, which saveData stores if no login type was set.
     */
    int loginType = -1;//登录方式

    public long getCtime() {
        return ctime;
    }

    public int getId() {
        return id;
    }

    public String getLoginId() {
        return loginId;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getN() {
        return n;
    }

    public String getT() {
        return t;
    }

    /**
     * A null or blank n goes straight to setNickName, because there is no fallback to loginId as
     * in LoginBean.
     */
    public void saveData() {
        UserPreferences.setStudentId(id);
        UserPreferences.setToken(t);
        UserPreferences.setNickName(n);
        UserPreferences.setLoginId(loginId);
        UserPreferences.setLoginType(loginType);
        // Strictly positive, as in LoginBean, so ctime 0 leaves register time and old flag
        // untouched.
        if(ctime>0) {
            UserPreferences.setRegisterTime(ctime);
            // ctime小于分界线，为老用户
            UserPreferences.setMnemonicOld(ctime < DateUtil.getEpochBaselineMillis());
        }
        // The login flag is set before saveExperiment(0), and that call runs last every time.
        UserPreferences.setLogin(true);

        UserPreferences.saveExperiment(0);
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setN(String n) {
        this.n = n;
    }

    public void setT(String t) {
        this.t = t;
    }
}
