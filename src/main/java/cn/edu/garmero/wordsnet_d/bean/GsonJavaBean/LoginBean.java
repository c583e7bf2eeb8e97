/*
 * Holds the account data of a login reply and, through saveData, copies it into AppSettings. Most
 * fields have plain accessors. saveData always writes the login id, login type, user id and token,
 * writes the other values only when the checks in its body pass, and finally marks the user as
 * logged in. A true isReplaceAccount leaves the stored experience value and its time untouched.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean;

import cn.edu.garmero.wordsnet_d.data.AppSettings;
import cn.edu.garmero.wordsnet_d.util.ChartLabelUtil;
import cn.edu.garmero.wordsnet_d.util.CharSequenceUtil;

public class LoginBean extends BaseBean{

    int id;
    String t;
    String n;
    String m;
    int sex;
    String school;
    String desc;
    long ctime;
    int exp;
    boolean isNew;
    String loginId;
    String openId;
    String unionId;
    /**
     * Starts at -1, so saveData stores -1 as the login type when nothing has set it.
     */
    int loginType = -1;
    int schoolid;
    String entName;
    String entCode;
    String teachingClassId;
    String teacherName;

    /**
     * getEntCoede and setEntCoede read and write the same entCode field as getEntCode and
     * setEntCode.
     */
    public String getEntCoede() {
        return entCode;
    }

    public void setEntCoede(String entCoede) {
        this.entCode = entCoede;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public void setM(String m) {
        this.m = m;
    }

    public void setN(String n) {
        this.n = n;
    }

    public void setT(String t) {
        this.t = t;
    }

    public int getId() {
        return id;
    }

    public String getM() {
        return m;
    }

    public String getN() {
        return n;
    }

    public String getT() {
        return t;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getExp()
    {
        return exp;
    }

    public void setExp(int exp)
    {
        this.exp = exp;
    }

    public boolean isNew()
    {
        return isNew;
    }

    public void setNew(boolean aNew)
    {
        isNew = aNew;
    }

    public String getLoginId()
    {
        return loginId;
    }

    public void setLoginId(String loginId)
    {
        this.loginId = loginId;
    }

    public int getLoginType()
    {
        return loginType;
    }

    public void setLoginType(int loginType)
    {
        this.loginType = loginType;
    }

    public String getOpenId()
    {
        return openId;
    }

    public void setOpenId(String openId)
    {
        this.openId = openId;
    }

    public String getUnionId()
    {
        return unionId;
    }

    public void setUnionId(String unionId)
    {
        this.unionId = unionId;
    }

    public int getSchoolid() {
        return schoolid;
    }

    public void setSchoolid(int schoolid) {
        this.schoolid = schoolid;
    }

    public String getEntName() {
        return entName;
    }

    public String getEntCode() {
        return entCode;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getTeachingClassId() {
        return teachingClassId;
    }

    public void setEntName(String entName) {
        this.entName = entName;
    }

    public void setEntCode(String entCode) {
        this.entCode = entCode;
    }

    public void setTeachingClassId(String teachingClassId) {
        this.teachingClassId = teachingClassId;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    /**
     * Each value goes into AppSettings under its own call; the guarded values below keep whatever
     * was stored before when their check fails.
     */
    public void saveData(boolean isReplaceAccount)
    {
        AppSettings.saveLoginId(loginId);
        AppSettings.saveLoginType(loginType);
        AppSettings.saveUserId(id);
        AppSettings.saveToken(t);
        // With isReplaceAccount true, both saveExp and saveExpTime are skipped; with false, exp is
        // stored and the expiry time is re-saved from AppSettings.getLastExpTime().
        if(!isReplaceAccount) {
            AppSettings.saveExp(exp);
            AppSettings.saveExpTime(AppSettings.getLastExpTime());
        }
        // Sex is written unconditionally, so an unset value stores 0.
        AppSettings.saveSex(sex);
        // An empty nickname falls back to the login id; for example n empty and loginId "abc"
        // stores "abc" as the nickname.
        if (!CharSequenceUtil.isEmpty(n)) AppSettings.saveNickName(n);
        else AppSettings.saveNickName(loginId);
        // The school id is saved only together with a non-empty school name, so a school id
        // without a name is not stored.
        if (!CharSequenceUtil.isEmpty(school)) {
            AppSettings.saveSchoolId(schoolid);
            AppSettings.saveSchool(school);
        }
        // An empty description leaves the stored one unchanged.
        if (!CharSequenceUtil.isEmpty(desc)) AppSettings.saveDesc(desc);
        // A ctime of zero or less (none sent) skips both the ctime and isNew settings.
        if(ctime > 0) {
            AppSettings.saveCtime(ctime);
            // isNew is true only when ctime is strictly earlier than ChartLabelUtil.now(); a ctime
            // equal to now stores false.
            AppSettings.saveIsNew(ctime<ChartLabelUtil.now());
        }
        // An empty mobile value leaves the stored one unchanged.
        if (!CharSequenceUtil.isEmpty(m)) AppSettings.saveMobile(m);
        // The three class values are written together, and only when CharSequenceUtil.isEmpty over
        // all three returns false.
        if (!CharSequenceUtil.isEmpty(entName, teachingClassId, teacherName))
            AppSettings.saveClassInfo(entName, teachingClassId, teacherName);

        // These checks test only for null, so an empty string still replaces the stored open id or
        // union id.
        if(openId != null) AppSettings.saveOpenId(openId);
        if(unionId != null) AppSettings.saveUnionId(unionId);
        // The logged-in flag is written last, after every other setting has been saved.
        AppSettings.saveLoggedIn(true);
    }

}
