/*
 * Holds the fields of a login response on top of BaseBean and copies them into UserPreferences
 * through saveData. The getters and setters only read and write fields. saveData is the one method
 * with logic. It writes some values unconditionally and others only when they are non-blank,
 * non-null or positive, and it runs setLogin(true) only after every other write.
 */
package cn.edu.garmero.wordsnet_d.bean.json;

import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.util.DateUtil;
import cn.edu.garmero.wordsnet_d.util.StringUtils;

public class LoginBean extends BaseBean {

    int id;
    String t;
    String n;
    String desc;
    boolean isNew;
    int schoolid;
    String school;
    long ctime;
    String loginId;
    /**
     * Starts at -1, so saveData stores -1 as the login type when no value was set.
     */
    int loginType = -1;//登录方式
    int exp;
    int sex;
    String m;
    String openId;
    String unionId;
    String entCode;//班级唯一标识符
    String entName;//班级显示名字
    String teacherName;//班级老师
    String teachingClassId;//教学班id

    public long getCtime() {
        return ctime;
    }

    public String getDesc() {
        return desc;
    }

    public String getEntCode() {
        return entCode;
    }

    /**
     * Reads the same entCode field as getEntCode; setEntCoede likewise writes that one field, so
     * either pair reaches the same value.
     */
    public String getEntCoede() {
        return entCode;
    }

    public String getEntName() {
        return entName;
    }

    public int getExp() {
        return exp;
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

    public String getM() {
        return m;
    }

    /**
     * Returns the message field inherited from BaseBean.
     */
    @Override
    public String getMessage() {
        return message;
    }

    public String getN() {
        return n;
    }

    public String getOpenId() {
        return openId;
    }

    public String getSchool() {
        return school;
    }

    public int getSchoolid() {
        return schoolid;
    }

    public int getSex() {
        return sex;
    }

    public String getT() {
        return t;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getTeachingClassId() {
        return teachingClassId;
    }

    public String getUnionId() {
        return unionId;
    }

    public boolean isNew() {
        return isNew;
    }

    /**
     * loginId, loginType, id, t and sex are always written, even when they are null or zero; exp,
     * isNew and entCode are never written here.
     */
    public void saveData() {
        UserPreferences.setLoginId(loginId);
        UserPreferences.setLoginType(loginType);
        UserPreferences.setStudentId(id);
        UserPreferences.setToken(t);
        UserPreferences.setSex(sex);
        // Falls back to loginId when StringUtils.isBlank(n) is true; for example, a blank n with
        // loginId abc saves abc as the nickname.
        if (!StringUtils.isBlank(n)) {
            UserPreferences.setNickName(n);
        } else {
            UserPreferences.setNickName(loginId);
        }
        // The school id is saved only together with a non-blank school name, so a schoolid without
        // a name leaves both stored values unchanged.
        if (!StringUtils.isBlank(school)) {
            UserPreferences.setSchoolId(schoolid);
            UserPreferences.setSchoolName(school);
        }
        // A blank desc keeps the previously stored sign rather than clearing it.
        if (!StringUtils.isBlank(desc)) {
            UserPreferences.setSign(desc);
        }
        // Requires ctime > 0, like RegisterBean, so an absent ctime keeps the stored register
        // time.
        if (ctime > 0) {
            UserPreferences.setRegisterTime(ctime);
            // ctime小于分界线，为老用户
            UserPreferences.setMnemonicOld(ctime < DateUtil.getEpochBaselineMillis());
        }
        // Same rule for m: only a non-blank value replaces the stored phone number.
        if (!StringUtils.isBlank(m)) {
            UserPreferences.setPhoneNumber(m);
        }
        // The three class fields are saved together, and only when isAnyEmpty reports none of them
        // empty; if one is missing, no class info is written at all.
        if (!StringUtils.isAnyEmpty(entName, teachingClassId, teacherName)) {
            UserPreferences.saveClassInfo(entName, teachingClassId, teacherName);
        }

        // Only null is skipped here, unlike the isBlank checks above, so an empty openId or
        // unionId string still overwrites the stored value.
        if (openId != null) {
            UserPreferences.setWechatOpenid(openId);
        }
        if (unionId != null) {
            UserPreferences.setUnionidWechat(unionId);
        }

        // Runs after all the other writes, so the login flag is raised only once the profile
        // values have been stored.
        UserPreferences.setLogin(true);
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEntCode(String entCode) {
        this.entCode = entCode;
    }

    public void setEntCoede(String entCode) {
        this.entCode = entCode;
    }

    public void setEntName(String entName) {
        this.entName = entName;
    }

    public void setExp(int exp) {
        this.exp = exp;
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

    public void setM(String m) {
        this.m = m;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    public void setN(String n) {
        this.n = n;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public void setSchoolid(int schoolid) {
        this.schoolid = schoolid;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setT(String t) {
        this.t = t;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public void setTeachingClassId(String teachingClassId) {
        this.teachingClassId = teachingClassId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }
}
