/*
 * Stores the app's per-user settings and study state in the application's default
 * SharedPreferences, with most accessors reading or writing one named key and falling back to a
 * fixed default. Writes use apply(), so the in-memory value changes at once and the disk write
 * follows in the background; setUserAvatarVersionNow is the only one that uses commit(). Some
 * values are built from several parts: ';'- or ','-terminated lists, Gson or org.json text, and
 * VIP and experiment values that are encrypted with CryptoHelper after the current token is put in
 * front, which ties them to that token. clearUserData drops the account's keys and VIP entries on
 * logout, while device-level choices stay. A few members reach beyond preferences: getZmd and
 * setZmd use WordDao, setStudentId notifies Umeng analytics, and saveExperiment writes to
 * StatisticsDao.
 */
package cn.edu.garmero.wordsnet_d.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.app.ZMApplication;
import cn.edu.garmero.wordsnet_d.bean.json.GivePraiseBean;
import cn.edu.garmero.wordsnet_d.bean.json.UserBookAuthority;
import cn.edu.garmero.wordsnet_d.database.StatisticsDao;
import cn.edu.garmero.wordsnet_d.enums.ContentType;
import cn.edu.garmero.wordsnet_d.enums.VipManager;
import cn.edu.garmero.wordsnet_d.ui.activity.DefaultWallpaperSelectActivity;
import cn.edu.garmero.wordsnet_d.util.DateUtil;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.ThemeManager;
import cn.edu.garmero.wordsnet_d.util.UiHelper;
import cn.edu.garmero.wordsnet_d.util.CryptoHelper;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and nothing is cached here, so each call goes back to SharedPreferences
 * and sees the latest applied value.
 */
public class UserPreferences {

    /**
     * Only the first vararg counts as the default, and with none given a missing key reads as "".
     * For example getStringPref("k") gives "" and getStringPref("k", "x") gives "x".
     */
    public static String getStringPref(String key, String... defaultValue) {
        String defVal = "";
        if (defaultValue.length > 0) {
            defVal = defaultValue[0];
        }
        return getPreferences().getString(key, defVal);
    }

    /**
     * Common write path for string keys holding JSON or id lists, such as bookAuthority,
     * give_praise and tested_word_ids. apply() makes the new value visible to the next read at
     * once.
     */
    public static void putStringSetting(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static void putIntSetting(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    /**
     * As with getStringPref, the first extra argument is the default and 0 is used if none is
     * given. That lets getTodayShouldNewWordCount pass -1 to tell an unset count from a stored
     * zero.
     */
    public static int getIntSetting(String key, int... defValues) {
        int defVal = 0;
        if (defValues.length > 0) {
            defVal = defValues[0];
        }
        return getPreferences().getInt(key, defVal);
    }

    /**
     * A missing key reads as 0 unless a default is passed. getVipOverdueHint passes -1L to tell an
     * unset hint from any stored time.
     */
    public static long getLongSetting(String key, long... defValues) {
        long defVal = 0;
        if (defValues.length > 0) {
            defVal = defValues[0];
        }
        return getPreferences().getLong(key, defVal);
    }

    public static void putLongSetting(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static void putBooleanSetting(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * A missing key reads as false when no default is given.
     */
    public static boolean getBooleanSetting(String key, boolean... defVal) {
        boolean def = false;
        if (defVal.length > 0) {
            def = defVal[0];
        }
        return getPreferences().getBoolean(key, def);
    }

    /**
     * Same write as putBooleanSetting, so either name works on the same keys.
     */
    public static void putBooleanPref(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * After removal the key's getter falls back to its default again. clearUserData and
     * clearVipData reset values this way.
     */
    public static void removePreference(String key) {
        getPreferences().edit().remove(key).apply();
    }

    public static void setContextBoolean(Context context, boolean value) {
        // The key comes from UiHelper.getGuideKey(context), so different contexts may map to
        // different flags. The value is read back through the generic boolean getters with that
        // same key.
        getPreferences().edit().putBoolean(UiHelper.getGuideKey(context), value).apply();
    }

    public static Boolean getBooleanDefaultTrue(String key) {
        // Returns a boxed Boolean that is never null, because the primitive default true is used
        // when the key is absent.
        return getPreferences().getBoolean(key, true);
    }

    /********************用户选择**************************/
    public static int getWordBookIndex() {
        // -1 means no word book is chosen, which hasSelectedBook tests for.
        return getPreferences().getInt("word_book_index", -1);
    }

    public static int getPhraseBookIndex() {
        return getPreferences().getInt("phrase_book_index", -1);
    }

    public static boolean hasSelectedBook() {
        // True when either index differs from -1, so a learner with only a phrase book still
        // counts as having chosen one.
        return getWordBookIndex() != -1 || getPhraseBookIndex() != -1;
    }

    public static boolean isLearningWordBook() {
        // Defaults to true, so a fresh install counts as learning both kinds until a setter turns
        // one off.
        return getPreferences().getBoolean("is_learning_word_book", true);
    }

    public static boolean isLearningPhraseBook() {
        return getPreferences().getBoolean("is_learning_phrase_book", true);
    }

    public static void setWordBookIndex(int value) {
        getPreferences().edit().putInt("word_book_index", value).apply();
    }

    public static void setPhraseBookIndex(int value) {
        getPreferences().edit().putInt("phrase_book_index", value).apply();
    }

    public static void setLearningWordBook(boolean value) {
        getPreferences().edit().putBoolean("is_learning_word_book", value).apply();
    }

    public static void setLearningPhraseBook(boolean value) {
        getPreferences().edit().putBoolean("is_learning_phrase_book", value).apply();
    }

    public static void clearSelectedBookId() {
        // Putting a null string removes the key in SharedPreferences, so selected_book_id
        // afterwards reads as absent.
        getPreferences().edit().putString("selected_book_id", null).apply();
    }

    /*****************************************************/


    public static void setFirstClickExamRunDate(long date) {
        // The date is written once: it is kept only while nothing but the -1 default is stored, so
        // later calls leave the first value alone. Passing -1 itself leaves the slot looking
        // unset.
        if (getFirstClickExamRunDate() == -1) {
            getPreferences().edit().putLong("first_click_exam_run_date", date).apply();
        }
    }

    public static long getFirstClickExamRunDate() {
        return getPreferences().getLong("first_click_exam_run_date", -1);
    }

    public static boolean isAutoPlayVoiceOnline() {
        // On unless the user turned it off.
        return getPreferences().getBoolean("AUTO_PLAY_VOICE_ONLINE", true);
    }

    public static void setAutoPlayVoiceOnline(boolean autoPlayVoiceOnline) {
        getPreferences().edit().putBoolean("AUTO_PLAY_VOICE_ONLINE", autoPlayVoiceOnline).apply();
    }

    public static void setBindTelForce(boolean bindTelForce) {
        getPreferences().edit().putBoolean("bind_tel_force", bindTelForce).apply();
    }

    public static void setBookAuthorityJson(String jsonData) {
        putStringSetting("bookAuthority", jsonData);
    }

    public static UserBookAuthority getBookAuthority() {
        // Stored as Gson JSON by setBookAuthorityJson. With no default given, a missing key reads
        // as "", which skips parsing.
        String jsonStr = getStringPref("bookAuthority");
        UserBookAuthority bookAuthority = null;
        if (jsonStr != null && !jsonStr.isEmpty()) {
            try {
                // A parse failure is printed and swallowed, so callers get null both when nothing
                // is stored and when the JSON is unreadable, and must check for null.
                bookAuthority = AppContainer.getInstance().gson.fromJson(jsonStr, UserBookAuthority.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bookAuthority;
    }





    /********************计划剩余******************************/


    public static void setWordPlanEndDay(int planEndDay) {
        // The word plan's end date is split over three int keys (day, month and year), each -1
        // until set and each written by its own apply(). A reader needs all three written for the
        // same plan.
        getPreferences().edit().putInt("word_plan_end_day", planEndDay).apply();
    }

    public static int getWordPlanEndDay() {
        // -1 until a plan end day is stored.
        return getPreferences().getInt("word_plan_end_day", -1);
    }

    public static void setWordPlanEndMonth(int planEndMonth) {
        getPreferences().edit().putInt("word_plan_end_month", planEndMonth).apply();
    }

    public static int getWordPlanEndMonth() {
        return getPreferences().getInt("word_plan_end_month", -1);
    }

    public static void setWordPlanEndYear(int planEndYear) {
        getPreferences().edit().putInt("word_plan_end_year", planEndYear).apply();
    }

    public static int getWordPlanEndYear() {
        return getPreferences().getInt("word_plan_end_year", -1);
    }

    /*******************微信登录***********************/
    public static void setWechatOpenid(String wechatOpenid) {
        // WECHAT_OPENID and UNIONID_WECHAT are both among the keys clearUserData removes.
        getPreferences().edit().putString("WECHAT_OPENID", wechatOpenid).apply();
    }

    public static void setWordStartPlanDate(int planStartDate) {
        // Unlike the end-date parts, the start date is a single int that defaults to 0 rather than
        // -1.
        getPreferences().edit().putInt("word_start_plan_date", planStartDate).apply();
    }

    public static int getWordStartPlanDate() {
        return getPreferences().getInt("word_start_plan_date", 0);
    }

    public static void setPhrasePlanEndDay(int planEndDay) {
        // Phrase counterpart of the word plan's end date, using the same three-key split and -1
        // defaults.
        getPreferences().edit().putInt("phrase_plan_end_day", planEndDay).apply();
    }

    public static int getPhrasePlanEndDay() {
        return getPreferences().getInt("phrase_plan_end_day", -1);
    }

    public static void setPhrasePlanEndMonth(int planEndMonth) {
        getPreferences().edit().putInt("phrase_plan_end_month", planEndMonth).apply();
    }

    public static int getPhrasePlanEndMonth() {
        return getPreferences().getInt("phrase_plan_end_month", -1);
    }

    public static void setUnionidWechat(String unionidWechat) {
        getPreferences().edit().putString("UNIONID_WECHAT", unionidWechat).apply();
    }

    public static String getUnionidWechat() {
        // Returns null, not an empty string, when no union id is stored.
        return getPreferences().getString("UNIONID_WECHAT", null);
    }

    public static void setPhrasePlanEndYear(int planEndYear) {
        getPreferences().edit().putInt("phrase_plan_end_year", planEndYear).apply();
    }

    public static int getPhrasePlanEndYear() {
        return getPreferences().getInt("phrase_plan_end_year", -1);
    }

    public static void setPhraseStartPlanDate(int planStartDate) {
        getPreferences().edit().putInt("phrase_start_plan_date", planStartDate).apply();
    }

    public static int getPhraseStartPlanDate() {
        return getPreferences().getInt("phrase_start_plan_date", 0);
    }

    /**************************************************/

    public static void setWordStudyMode(int wordStudyMode) {
        getPreferences().edit().putInt("word_study_mode", wordStudyMode).apply();
    }

    public static int getWordStudyMode() {
        // -1 until a word study mode has been chosen.
        return getPreferences().getInt("word_study_mode", -1);
    }

    public static void setPhraseStudyMode(int phraseStudyMode) {
        getPreferences().edit().putInt("phrase_study_mode", phraseStudyMode).apply();
    }

    public static int getPhraseStudyMode() {
        // -1 until a phrase study mode has been chosen.
        return getPreferences().getInt("phrase_study_mode", -1);
    }

    public static void setWordEveryDayNumber(int wordEveryDayNumber) {
        getPreferences().edit().putInt("word_every_day_number", wordEveryDayNumber).apply();
    }

    public static int getWordEveryDayNumber() {
        // -1 marks a daily target that has not been set, which is distinct from any real count.
        return getPreferences().getInt("word_every_day_number", -1);
    }

    public static void setPhraseEveryDayNumber(int phraseEveryDayNumber) {
        getPreferences().edit().putInt("phrase_every_day_number", phraseEveryDayNumber).apply();
    }

    public static int getPhraseEveryDayNumber() {
        return getPreferences().getInt("phrase_every_day_number", -1);
    }

    // 默认5
    public static void setLastDybookEveryDayNumber(int dybookEveryDayNumber) {
        getPreferences().edit().putInt("last_dybook_every_day_number", dybookEveryDayNumber).apply();
    }

    // 默认5
    public static int getLastDybookEveryDayNumber() {
        // Falls back to 5 when nothing is stored, the same default as getDybookEveryDayNumber. The
        // two therefore agree until either is written.
        return getPreferences().getInt("last_dybook_every_day_number", 5);
    }

    public static void setDybookEveryDayNumber(int dybookEveryDayNumber) {
        getPreferences().edit().putInt("dybook_every_day_number", dybookEveryDayNumber).apply();
    }

    public static int getDybookEveryDayNumber() {
        return getPreferences().getInt("dybook_every_day_number", 5);
    }

    public static void setDybookId(int dybookId) {
        getPreferences().edit().putInt("dybook_Id", dybookId).apply();
    }

    public static int getDybookId() {
        // -1 when no dybook is chosen. dybook_Id is cleared on logout by clearUserData.
        return getPreferences().getInt("dybook_Id", -1);
    }

    public static void setDybookLearnDate(int dybookLearnDate) {
        getPreferences().edit().putInt("dybook_learn_date", dybookLearnDate).apply();
    }

    public static int getDybookLearnDate() {
        return getPreferences().getInt("dybook_learn_date", -1);
    }

    public static void setPayTips(String payTips) {
        getPreferences().edit().putString("PAY_TIPS", payTips).apply();
    }

    public static String getPayTips() {
        // Empty string, not null, when nothing is stored.
        return getPreferences().getString("PAY_TIPS", "");
    }

    public static void setPicOnline(String picOnline) {
        getPreferences().edit().putString("pic_online", picOnline).apply();
    }

    public static int getDyWordReviewDate() {
        return getPreferences().getInt("dyword_review_date", -1);
    }

    public static void setDyWordReviewDate(int date) {
        getPreferences().edit().putInt("dyword_review_date", date).apply();
    }

    public static int getClassRole() {
        // -1 until a class role is stored. The key is cleared on logout.
        return getPreferences().getInt("class_role", -1);
    }

    public static void setClassRole(int id) {
        getPreferences().edit().putInt("class_role", id).apply();
    }

    public static int getStudentId() {
        return getPreferences().getInt("student_id", -1);
    }

    public static void setStudentId(int id) {
        // The id is stored before Umeng is told about it.
        getPreferences().edit().putInt("student_id", id).apply();

        // -1 ends the analytics profile session. Any other id starts one under the id as text, for
        // example 1024 becomes "1024". clearUserData relies on this branch to sign the profile
        // off.
        if (id == -1) {
            MobclickAgent.onProfileSignOff();
        } else {
            MobclickAgent.onProfileSignIn("" + id);
        }
    }

    private static String getTokenPrefix() {
        // VIP values are prefixed with the whole current token. The setters and getters must see
        // the same token, so after the token changes, older VIP entries no longer line up with
        // this prefix.
        return getToken();
    }

    public static long getSmallClassId() {
        // -1 means no small class is stored.
        return getPreferences().getLong("small_class_id", -1);
    }

    public static void setSmallClassId(long id) {
        getPreferences().edit().putLong("small_class_id", id).apply();
    }

    public static String getSmallClassName() {
        return getPreferences().getString("small_class_name", "");
    }

    public static void setSmallClassName(String name) {
        getPreferences().edit().putString("small_class_name", name).apply();
    }

    public static long getSmallClassLogoVersion() {
        return getPreferences().getLong("small_class_logo_version", 0);
    }

    public static void setSmallClassLogoVersionNow() {
        // Stores the current time in milliseconds, so each call yields a new number that readers
        // can compare with an earlier one.
        getPreferences().edit().putLong("small_class_logo_version", System.currentTimeMillis()).apply();
    }

    public static int getSyncVc() {
        // Defaults to 0 when no word sync has run. sync_vc is cleared on logout.
        return getPreferences().getInt("sync_vc", 0);
    }

    public static void setSyncVc(int syncVc) {
        getPreferences().edit().putInt("sync_vc", syncVc).apply();
    }

    /**
     * Version code of the phrase book sync, kept apart from the word sync's sync_vc.
     */
    public static int getPhraseSyncVc() {
        return getPreferences().getInt("phrase_sync_vc", 0);
    }

    public static void setPhraseSyncVc(int syncVc) {
        getPreferences().edit().putInt("phrase_sync_vc", syncVc).apply();
    }

    public static long getSyncTime() {
        // 0 until a sync time is stored. The key is cleared on logout.
        return getPreferences().getLong("sync_time", 0);
    }

    public static void setSyncTime(long syncTime) {
        getPreferences().edit().putLong("sync_time", syncTime).apply();
    }

    public static long getLastSyncStatisticsDataTime() {
        // 0 until statistics have been synced. The key is cleared on logout.
        return getPreferences().getLong("last_sync_statistics_data_time", 0);
    }

    public static void setLastSyncStatisticsDataTime(long time) {
        getPreferences().edit().putLong("last_sync_statistics_data_time", time).apply();
    }

    /**
     * dyword常量
     */
    public interface DywordFmDegreeKeys  {
        /**
         * Six keys indexed by type 0 to 5. The accessors below index this array directly, so a
         * type outside 0 to 5 throws ArrayIndexOutOfBoundsException.
         */
        String[] dywordsFmDegreeKeys = {"dywords_fm_degree0", "dywords_fm_degree1",
                "dywords_fm_degree2", "dywords_fm_degree3", "dywords_fm_degree4", "dywords_fm_degree5"};
        /**
         * Counterpart for new dywords with the same six indices. The old and new degree of one
         * type live under different keys and never overwrite each other.
         */
        String[] newDywordsFmDegreeKeys = {"new_dywords_fm_degree0", "new_dywords_fm_degree1",
                "new_dywords_fm_degree2", "new_dywords_fm_degree3", "new_dywords_fm_degree4", "new_dywords_fm_degree5"};
    }

    public static int getDywordsFmDegree(int type) {
        // For example, type 2 reads dywords_fm_degree2, which is 0 when unset.
        return getPreferences().getInt(DywordFmDegreeKeys.dywordsFmDegreeKeys[type], 0);
    }

    public static void setDywordsFmDegree(int value, int type) {
        getPreferences().edit().putInt(DywordFmDegreeKeys.dywordsFmDegreeKeys[type], value).apply();
    }

    public static int getNewDywordFmDegree(int type) {
        // For example, type 0 reads new_dywords_fm_degree0, which is 0 when unset.
        return getPreferences().getInt(DywordFmDegreeKeys.newDywordsFmDegreeKeys[type], 0);
    }

    public static void setNewDywordsFmDegree(int value, int type) {
        getPreferences().edit().putInt(DywordFmDegreeKeys.newDywordsFmDegreeKeys[type], value).apply();
    }

    public static int getLastDybookId() {
        // -1 until a last dybook is stored. last_dybook_id is cleared on logout.
        return getPreferences().getInt("last_dybook_id", -1);
    }

    public static void setLastDybookId(int lastDybookid) {
        getPreferences().edit().putInt("last_dybook_id", lastDybookid).apply();
    }

    public static void setDybookLastStudyDay(int index) {
        getPreferences().edit().putInt("dybook_last_study_day", index).apply();
    }

    public static int getDybookLastStudyDay() {
        // -1 until a last study day is stored.
        return getPreferences().getInt("dybook_last_study_day", -1);
    }

    public static int getTodayShouldReviewWordCount() {
        // 0 when no review count has been stored for today.
        return getPreferences().getInt("today_should_review_word_count", 0);
    }

    public static void setTodayShouldReviewWordCount(int count) {
        getPreferences().edit().putInt("today_should_review_word_count", count).apply();
    }

    public static int getTodayShouldNewWordCount() {
        // Read through getIntSetting with -1 as the default, unlike the review count beside it,
        // which defaults to 0. Callers can therefore tell a count not yet computed from zero.
        return getIntSetting("today_should_new_word_count", -1);
    }

    public static void setTodayShouldNewWordCount(int count) {
        putIntSetting("today_should_new_word_count", count);
    }

    /**
     * Key of the JSON text written by saveClassInfo. It is one of the keys clearUserData removes.
     */
    private static final String EDUCATIONINSTITUTIONSINFO = "education_institutions_info_v2";

    public static void saveClassInfo(String realName, String classId, String classNickname) {
        try {
            // Builds a three-field object. classNickname is stored under teacherName, so readers
            // must look it up by that name. For example ("r", "7", "n") gives classId "7",
            // realName "r" and teacherName "n".
            JSONObject object = new JSONObject();
            object.put("classId", classId);
            object.put("realName", realName);
            object.put("teacherName", classNickname);
            setEducationInstitutionsInfo(object.toString());
        } catch (JSONException e) {
            // If org.json rejects a value, nothing is saved and the previous info stays.
            e.printStackTrace();
        }
    }


    public static void setEducationInstitutionsInfo(String info) {
        getPreferences().edit().putString(EDUCATIONINSTITUTIONSINFO, info).apply();
    }

    public static String getEducationInstitutionsInfo() {
        // Null when no institution info is stored.
        return getPreferences().getString(EDUCATIONINSTITUTIONSINFO, null);
    }

    public static void setDefaultWallpaperImage(String selectImage) {
        getPreferences().edit().putString("default_wallpaper_image", selectImage).apply();
    }

    public static String getDefaultWallpaperImage() {
        // When nothing is stored, the first entry of DefaultWallpaperSelectActivity.WALLPAPERS is
        // used, so that array needs at least one element.
        return getPreferences().getString("default_wallpaper_image", DefaultWallpaperSelectActivity.WALLPAPERS[0]);
    }

    public static void setDayNightMode(int mode) {
        getPreferences().edit().putInt("day_night_mode", mode).apply();
    }

    public static int getDayNightMode() {
        // With no stored mode, the default is ThemeManager.ThemeMode.System's mode value, so the
        // app follows the system setting.
        return getPreferences().getInt("day_night_mode", ThemeManager.ThemeMode.System.getModeValue());
    }

    public static void setLastChangeClassRuleTime(long time) {
        getPreferences().edit().putLong("last_change_class_rule_time", time).apply();
    }

    public static long getLastChangeClassRuleTime() {
        // -1 until a rule change time is stored.
        return getPreferences().getLong("last_change_class_rule_time", -1);
    }

    public static void setSchoolId(int id) {
        getPreferences().edit().putInt("school_id", id).apply();
    }

    public static int getSchoolId() {
        // -1 until a school id is stored. school_id is cleared on logout.
        return getPreferences().getInt("school_id", -1);
    }

    public static String getSchoolName() {
        // Null, not empty, when no school name is stored.
        return getPreferences().getString("school_name", null);
    }

    public static void setSchoolName(String name) {
        getPreferences().edit().putString("school_name", name).apply();
    }

    public static void setToken(String token) {
        // The token is also the prefix inside the encrypted VIP and experiment values. Replacing
        // it changes how those stored values read back.
        getPreferences().edit().putString("token", token).apply();
    }

    public static void setRelogin(boolean relogin) {
        getPreferences().edit().putBoolean("relogin", relogin).apply();
    }

    public static String getToken() {
        // Empty string, never null, when no token is stored.
        return getPreferences().getString("token", "");
    }

    public static void setLogin(boolean login) {
        getPreferences().edit().putBoolean("is_login", login).apply();
    }

    public static boolean isLogin() {
        // False until setLogin(true). is_login is cleared on logout.
        return getPreferences().getBoolean("is_login", false);
    }

    public static void setTodayReviewWordCount(int count) {
        getPreferences().edit().putInt("today_review_word_count", count).apply();
    }

    public static int getTodayReviewWordCount() {
        // 0 when no review count has been stored.
        return getPreferences().getInt("today_review_word_count", 0);
    }

    public static String getChooseNotificationRing() {
        // Falls back to a fixed android.resource URI when the user has picked no ring.
        return getPreferences().getString("CHOOSE_NOTIFICATION_RING",
                "android.resource://cn.edu.garmero.wordsnet_d/2131886084");
    }

    public static void setChooseNotificationRing(String ring) {
        getPreferences().edit().putString("CHOOSE_NOTIFICATION_RING", ring).apply();
    }

    public static void setTodayStudyNewDywordCount(int count) {
        getPreferences().edit().putInt("today_study_new_dyword_count", count).apply();
    }

    public static int getTodayStudyNewDywordCount(){
        // 0 when no count has been stored.
        return getPreferences().getInt("today_study_new_dyword_count", 0);
    }

    public static void setTodayHasReviewDywordCount(int count) {
        getPreferences().edit().putInt("today_has_review_dyword_count", count).apply();
    }

    public static int getTodayHasReviewDywordCount(){
        // 0 when no count has been stored.
        return getPreferences().getInt("today_has_review_dyword_count", 0);
    }

    public static void setTodayShouldReviewDywordCount(int count) {
        getPreferences().edit().putInt("today_should_review_dyword_count", count).apply();
    }

    public static int getTodayShouldReviewDywordCount() {
        // 0 when no count has been stored.
        return getPreferences().getInt("today_should_review_dyword_count", 0);
    }

    public static void setHasFeedback(boolean hasFeedBack) {
        // Stores only the flag. No matching getter appears among these members.
        getPreferences().edit().putBoolean("has_feedback", hasFeedBack).apply();
    }

    /** The feedback text the user had typed but could not send. */
    public static String getFeedbackDraft() {
        return getPreferences().getString("feedback_draft", "");
    }

    public static void setFeedbackDraft(String draft) {
        // Empty draft reads back as "", and getFeedbackDraft returns "" when nothing was saved.
        getPreferences().edit().putString("feedback_draft", draft).apply();
    }

    /** Whether the intro pages still show; the guide's start button turns them off. */
    public static void setShowGuide(boolean showGuide) {
        getPreferences().edit().putBoolean("show_guide", showGuide).apply();
    }



    public static void setTodayStudeyNewWordCount(int newCount) {
        // The key keeps the spelling "studey". The methods spelled "Study" route here, so both
        // names share one stored count.
        getPreferences().edit().putInt("today_studey_new_word_count", newCount).apply();
    }

    public static int getTodayStudeyNewWordCount(){
        // 0 when no count has been stored.
        return getPreferences().getInt("today_studey_new_word_count", 0);
    }

    /**
     * Same stored count as getTodayStudeyNewWordCount / setTodayStudeyNewWordCount.
     */
    public static void setTodayStudyNewWordCount(int newCount) {
        setTodayStudeyNewWordCount(newCount);
    }

    public static int getTodayStudyNewWordCount() {
        return getTodayStudeyNewWordCount();
    }

    public static void normalizeNoPunchDates() {
        // Rewrites each stored no-punch date through DateUtil.compactToShortDate and saves the
        // list back in the same "date;" form. An empty list is left untouched.
        String noPunchDates = getNoPunchDate();
        if (!TextUtils.isEmpty(noPunchDates)) {
            // String.split drops trailing empty strings, so the list's final ';' yields no empty
            // element. For example "a;b;" splits into ["a", "b"].
            String[] noPunchDateArray = noPunchDates.split(";");
            for (int i = 0; i < noPunchDateArray.length; i++) {
                // Empty entries, as from ";;", are kept as they are instead of being converted.
                if (!TextUtils.isEmpty(noPunchDateArray[i])) {
                    noPunchDateArray[i] = DateUtil.compactToShortDate(noPunchDateArray[i]);
                }
            }
            // join puts ';' only between entries, so one more is added at the end to keep every
            // entry terminated as addNoPunchDate and removeNoPunchDate expect: ["x", "y"] becomes
            // "x;y;". The save goes through setNoPunchDate and is therefore logged.
            setNoPunchDate(org.apache.commons.lang3.StringUtils.join(noPunchDateArray, ";") + ";");
        }
    }
    /*****************************************************************/
    // 链接变量
    /*****************************************************************/
    public static void setMnemonicPicOnline(String mnemonicPicOnline) {
        getPreferences().edit().putString("mnemonic_pic_online", mnemonicPicOnline).apply();
    }

    public static String getMnemonicPicOnline() {
        // This fixed base address is used until setMnemonicPicOnline stores another one.
        return getPreferences().getString("mnemonic_pic_online",
                "https://images.example/helpWord-official/1.1/mnemonic_pic/");
    }

    public static void setUserMnemonicPicOnline(String userMnemonicPicOnline) {
        getPreferences().edit().putString("user_mnemonic_pic_online", userMnemonicPicOnline).apply();
    }

    public static String getUserMnemonicPicOnline() {
        // This fixed base address is used until setUserMnemonicPicOnline stores another one.
        return getPreferences().getString("user_mnemonic_pic_online", "https://images.example/userHelpWord/");
    }

    public static void setUsPronounceWebsites(String usPronounceWebsites) {
        getPreferences().edit().putString("US_PRONOUNCE_WEBSITES", usPronounceWebsites).apply();
    }

    public static String getUsPronounceWebsites() {
        // The built-in US pronunciation base is used until setUsPronounceWebsites stores another
        // one.
        return getPreferences().getString("US_PRONOUNCE_WEBSITES",
                "http://us-audio.example/");
    }

    public static void setUkPronounceWebsites(String ukPronounceWebsites) {
        getPreferences().edit().putString("UK_PRONOUNCE_WEBSITES", ukPronounceWebsites).apply();
    }

    public static String getUkPronounceWebsites() {
        // The built-in UK pronunciation base is used until setUkPronounceWebsites stores another
        // one.
        return getPreferences().getString("UK_PRONOUNCE_WEBSITES",
                "http://uk-audio.example/");
    }

    /*****************************************************************/

    public static void setFirstTimeUseThisVersion(boolean firstTimeUseThisVersion) {
        getPreferences().edit().putBoolean("first_time_use_this_version", firstTimeUseThisVersion).apply();
    }

    public static boolean isFirstTimeUseThisVersion() {
        // False until a caller sets it.
        return getPreferences().getBoolean("first_time_use_this_version", false);
    }

    public static String getNoPunchDate() {
        // Dates with no punch, each ended by ';', for example "d1;d2;". Empty when there are none.
        return getPreferences().getString("no_punch_date", "");
    }


    public static void setNoPunchDate(String noPunchDate) {
        getPreferences().edit().putString("no_punch_date", noPunchDate).apply();
        // Every full rewrite of the list is also written to the punch log.
        Logger.logPunch("noPunchDate:" + noPunchDate);
    }

    public static void setClassInnerRankHasShowHint(boolean hasShowHint) {
        getPreferences().edit().putBoolean("class_inner_rank_has_show_hint", hasShowHint).apply();
    }

    public static boolean isClassInnerRankHasShowHint() {
        return getPreferences().getBoolean("class_inner_rank_has_show_hint", false);
    }

    public static void removeNoPunchDate(String date) {
        String noPunchdate = UserPreferences.getNoPunchDate();
        // Removes every occurrence of the date followed by ';', so the date must be passed in
        // exactly the form it was stored in. A date missing from the list leaves the text
        // unchanged, but the result is still saved and logged.
        noPunchdate = noPunchdate.replace(date + ";", "");
        UserPreferences.setNoPunchDate(noPunchdate);
        Logger.logPunch("remove\uff1a" + date);
    }

    public static void addNoPunchDate(String date) {
        String noPunchdate = UserPreferences.getNoPunchDate();
        // The check is a substring test on the whole text, and only a new date is appended with
        // its ';'. Writing straight to the key skips setNoPunchDate's full-list log, and the date
        // is logged whether or not it was added.
        if (!noPunchdate.contains(date)) {
            noPunchdate += (date + ";");
            getPreferences().edit().putString("no_punch_date", noPunchdate).apply();
        }
        Logger.logPunch("" + date);
    }

    public static int getStudyDate() {
        // -1 until a study date is stored.
        return getPreferences().getInt("study_date", -1);
    }

    public static void setStudyDate(int studyDate) {
        getPreferences().edit().putInt("study_date", studyDate).apply();
    }

    /** Progress of the study run; -1 starts a new run. */
    public static void setProgress(float progress) {
        getPreferences().edit().putFloat("progress", progress).apply();
    }

    /** Ids answered in today's test, each followed by ","; ExamRecordManager clears them on a new day. */
    public static String getTestedWordIds() {
        return getPreferences().getString("tested_word_ids", "");
    }

    public static void addTestedWordId(int wordId) {
        // Reads the current list, then stores it with the id and a comma appended. For example ""
        // becomes "12," and then "12,34,". Nothing stops the same id from being added twice.
        putStringSetting("tested_word_ids", getTestedWordIds() + wordId + ",");
    }

    /** Ids answered wrongly in today's test, each followed by ",". */
    public static String getWrongWordIds() {
        return getPreferences().getString("wrong_word_ids", "");
    }

    public static void addWrongWordId(int wordId) {
        // Same append scheme as addTestedWordId, but on the wrong_word_ids list.
        putStringSetting("wrong_word_ids", getWrongWordIds() + wordId + ",");
    }

    public static int getCreateSmallclassPunchcount() {
        // Defaults to 7 when no count is stored. The key is cleared on logout.
        return getPreferences().getInt("create_smallclass_punchcount", 7);
    }

    public static void setCreateSmallclassPunchcount(int createSmallclassPunchcount) {
        getPreferences().edit().putInt("create_smallclass_punchcount", createSmallclassPunchcount).apply();
    }

    public static String getNickName() {
        // A logged-in user with no stored nick name first gets the login id saved as one. apply()
        // updates memory at once, so the read below already sees it. When logged out, a missing
        // name reads as null.
        if (isLogin() && getPreferences().getString("nick_name", null) == null) {
            setNickName(getLoginId());
        }
        return getPreferences().getString("nick_name", null);
    }

    public static void setNickName(String nickName) {
        getPreferences().edit().putString("nick_name", nickName).apply();
    }

    public static void setUserAvatarVersionNow() {
        // commit() writes to disk synchronously before returning, unlike the apply() calls
        // elsewhere, and its boolean result is not used. The value is the current time in
        // milliseconds.
        getPreferences().edit().putLong("user_avatar_version", System.currentTimeMillis()).commit();
    }

    public static long getUserAvatarVersion() {
        return getPreferences().getLong("user_avatar_version", 0);
    }

    public static void setDiscoveryItemRemind(int itemId, int count) {
        // One counter per item, under "discovery_item_remind_" plus the id. For example item 4
        // uses discovery_item_remind_4, which reads 0 when unset.
        getPreferences().edit().putInt("discovery_item_remind_" + itemId, count).apply();
    }

    public static int getDiscoveryItemRemind(int itemId) {
        return getPreferences().getInt("discovery_item_remind_" + itemId, 0);
    }

    public static void setSortType(int type, int sortType) {
        // The type is appended with no separator, so type 2 uses the key sort_type2. getSortType
        // reads 0 when unset.
        getPreferences().edit().putInt("sort_type" + type, sortType).apply();
    }

    public static int getSortType(int type) {
        return getPreferences().getInt("sort_type" + type, 0);
    }

    public static void setVipOverdueHint(int itemId, long time) {
        // Per-item key "vip_overdue_hint_" plus the id. The getter's -1 default tells an unset
        // hint from any stored time.
        putLongSetting("vip_overdue_hint_" + itemId, time);
    }

    public static long getVipOverdueHint(int itemId) {
        return getLongSetting("vip_overdue_hint_" + itemId, -1L);
    }

    public static void setHuanboIntervalTime(int huanboIntervalTime) {
        getPreferences().edit().putInt("huanbo_interval_time", huanboIntervalTime).apply();
    }

    public static int getHuanboIntervalTime() {
        // Defaults to 2 when unset.
        return getPreferences().getInt("huanbo_interval_time", 2);
    }

    public static void setHuanboRepeatCount(int huanboRepeatCount) {
        getPreferences().edit().putInt("huanbo_repeat_count", huanboRepeatCount).apply();
    }

    public static int getHuanboRepeatCount() {
        // Defaults to 1 when unset.
        return getPreferences().getInt("huanbo_repeat_count", 1);
    }

    public static void setHxClassId(String hxClassId) {
        getPreferences().edit().putString("hx_class_id", hxClassId).apply();
    }

    public static String getHxClassId() {
        // Kept as a string, with "-1" rather than null as the unset value.
        return getPreferences().getString("hx_class_id", "-1");
    }

    /** When the user last hit the class's boss, in epoch seconds. */
    public static void setLastDamageTime(long time) {
        getPreferences().edit().putLong("last_damage_time", time).apply();
    }

    /** Whether the arena plays its background music (on until the player turns it off). */
    public static boolean isArenaBgmOn() {
        return getPreferences().getBoolean("arena_bgm_on", true);
    }

    public static void setArenaBgmOn(boolean on) {
        getPreferences().edit().putBoolean("arena_bgm_on", on).apply();
    }

    public static void setSmallclassVoice(int smallclassVoice) {
        getPreferences().edit().putInt("smallclass_voice", smallclassVoice).apply();
    }

    public static void setSmallclassPic(int smallclassPic) {
        getPreferences().edit().putInt("smallclass_pic", smallclassPic).apply();
    }

    /** The essay reader's text style, 0–3: the text is 17sp and 3sp more a step. */
    public static int getThemeType() {
        return getIntSetting("essay_theme_type", 0);
    }

    public static void setThemeType(int themeType) {
        putIntSetting("essay_theme_type", themeType);
    }

    /** The essay reader's screen brightness, 0–255, or -1 while none is chosen (the system's then holds). */
    public static int getBrightness() {
        return getIntSetting("essay_brightness", -1);
    }

    public static void setBrightness(int brightness) {
        putIntSetting("essay_brightness", brightness);
    }

    public static boolean isAutoPronunciation() {
        // On unless the user turned it off.
        return getPreferences().getBoolean("auto_pronunciation", true);
    }

    public static void setAutoPronunciation(boolean pronunciation) {
        getPreferences().edit().putBoolean("auto_pronunciation", pronunciation).apply();
    }

    public static boolean isSentenceAutoPronunciation() {
        // Read through the vararg getter with true as the default.
        return getBooleanSetting("sentence_auto_pronunciation", true);
    }

    /**
     * Stored under REVIEW_ONLY while review-only mode is off. Only a positive stored value means
     * on.
     */
    private static final float REVIEWONLY = -1;

    public static boolean isReviewOnly() {
        // For example, setReviewOnly(true) on epoch day 20000 stores 20000.0, which is above 0 and
        // reads as true. After setReviewOnly(false), the stored -1 reads as false.
        float reviewOnly = getPreferences().getFloat("REVIEW_ONLY", REVIEWONLY);
        return reviewOnly > 0;
    }

    public static void setReviewOnly(boolean reviewOnly) {
        // The day the mode was switched on is stored as a float instead of a plain flag. A float
        // holds whole numbers exactly up to 2^24, far above epoch-day values of this size.
        float time = reviewOnly ? DateUtil.getEpochDay() : REVIEWONLY;
        getPreferences().edit().putFloat("REVIEW_ONLY", time).apply();
    }

    public static boolean isLockScreen() {
        // Defaults to true.
        return getPreferences().getBoolean("lock_screen", true);
    }

    public static void setLockScreen(boolean lockScreen) {
        getPreferences().edit().putBoolean("lock_screen", lockScreen).apply();
    }

    public static int getLockScreenWordsNum() {
        // Defaults to 3 words when unset.
        return getPreferences().getInt("lock_screen_words_num", 3);
    }

    public static void setLockScreenWordsNum(int i) {
        getPreferences().edit().putInt("lock_screen_words_num", i).apply();
    }

    public static String getLockScreenWallpaper() {
        // The literal "default" stands for no chosen wallpaper.
        return getPreferences().getString("lock_screen_wallpaper", "default");
    }

    public static void setLockScreenWallpaper(String WallpaperUrl) {
        getPreferences().edit().putString("lock_screen_wallpaper", WallpaperUrl).apply();
    }

    private static SharedPreferences getPreferences() {
        // Looked up from ZMApplication.instance on every call, so every accessor here needs that
        // field set first. Android caches the SharedPreferences object per file, so repeated
        // lookups return the same instance.
        return PreferenceManager.getDefaultSharedPreferences(ZMApplication.instance);
    }

    public static GivePraiseBean getGivePraise() {
        // Passing "" as the default makes an unset key read as empty, which returns null before
        // any parsing.
        String json = UserPreferences.getStringPref("give_praise", "");
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            // A parse failure here is not printed, unlike in getBookAuthority, so null covers both
            // an unset and an unreadable value.
            return AppContainer.getInstance().gson.fromJson(json, GivePraiseBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static void setGivePraiseBean(GivePraiseBean bean) {
        // A null bean is stored as "" instead of removing the key, and getGivePraise maps that
        // back to null.
        if (bean == null) {
            UserPreferences.putStringSetting("give_praise", "");
        } else {
            UserPreferences.putStringSetting("give_praise", AppContainer.getInstance().gson.toJson(bean));
        }
    }

    public static void setShowSetToFamiliarHint(boolean hasShowHint) {
        getPreferences().edit().putBoolean("show_set_to_familiar_hint", hasShowHint).apply();
    }

    public static boolean isShowSetToFamiliarHint() {
        // False until the hint flag is set.
        return getPreferences().getBoolean("show_set_to_familiar_hint", false);
    }

    public static void setFamiliarListHint(boolean hasShowHint) {
        getPreferences().edit().putBoolean("familiar_list_hint", hasShowHint).apply();
    }

    public static boolean isFamiliarListHint() {
        return getPreferences().getBoolean("familiar_list_hint", false);
    }

    public static void setShowSetToTooeasyHint(boolean hasShowHint) {
        getPreferences().edit().putBoolean("show_set_to_tooeasy_hint", hasShowHint).apply();
    }

    /** The study record that the statistics page charts: comma-separated values, empty when none. */
    public static String getStudyRecord() {
        return getPreferences().getString("study_record", "");
    }

    public static boolean isShowSetToTooeasyHint() {
        return getPreferences().getBoolean("show_set_to_tooeasy_hint", false);
    }

    public static boolean isShowSyncHint() {
        // False until set through setShowSyncHint.
        return getPreferences().getBoolean("show_sync_hint", false);
    }

    public static void setShowSyncHint(boolean b) {
        putBooleanSetting("show_sync_hint", b);
    }

    public static void setOldVersionCode(int old_version_code) {
        putIntSetting("old_version_code", old_version_code);
    }

    public static int getOldVersionCode() {
        // -1 until an old version code is stored.
        return getIntSetting("old_version_code", -1);
    }

    // 记录当前安装的版本号
    public static void setCurVersionCode() {
        // Writes the constant given here rather than a value read from the installed package, so
        // the stored code changes only when this line does.
        putIntSetting("cur_version_code", 453);
    }

    public static int getCurVersionCode() {
        return getIntSetting("cur_version_code", -1);
    }

    public static void setOldDbVersion(int old_db_version) {
        getPreferences().edit().putInt("old_db_version", old_db_version).apply();
    }

    public static int getOldDbVersion() {
        // 0 until an old database version is stored.
        return getPreferences().getInt("old_db_version", 0);
    }

    public static void setCurDbVersion(int old_db_version) {
        // Despite the parameter's name, the value goes to cur_db_version.
        getPreferences().edit().putInt("cur_db_version", old_db_version).apply();
    }

    public static int getCurDbVersion() {
        return getPreferences().getInt("cur_db_version", 0);
    }

    public static void setStudyNotification(boolean studyNotification) {
        getPreferences().edit().putBoolean("study_notification", studyNotification).apply();
    }

    public static boolean isStudyNotification() {
        // Study notifications are on by default.
        return getPreferences().getBoolean("study_notification", true);
    }

    public static void setRegisterTime(long registerTime) {
        getPreferences().edit().putLong("register_time", registerTime).apply();
    }

    public static long getRegisterTime() {
        // -1 until a register time is stored. The key is cleared on logout.
        return getPreferences().getLong("register_time", -1);
    }

    public static void setUnfamiliarWordReviewMode(int unfamiliarWordReviewMode) {
        getPreferences().edit().putInt("unfamiliar_word_review_mode", unfamiliarWordReviewMode).apply();
    }

    public static int getUnfamiliarWordReviewMode() {
        // 0 when no review mode is stored.
        return getPreferences().getInt("unfamiliar_word_review_mode", 0);
    }

    public static void setConsolidateMode(int consolidateMode) {
        getPreferences().edit().putInt("CONSOLIDATE_MODE", consolidateMode).apply();
    }

    public static int getConsolidateMode() {
        // -1 until a consolidate mode is chosen.
        return getPreferences().getInt("CONSOLIDATE_MODE", -1);
    }

    public static void setFirstTimeStudyNewBook(boolean isFirstTimeStudyNewBook) {
        getPreferences().edit().putBoolean("first_time_study_new_book", isFirstTimeStudyNewBook).apply();
    }

    public static boolean isFirstTimeStudyNewBook() {
        // False until set.
        return getPreferences().getBoolean("first_time_study_new_book", false);
    }

    public static void setHasShowPunch3DaysDialog(boolean hasShow) {
        getPreferences().edit().putBoolean("has_show_punch_3_days_dialog", hasShow).apply();
    }

    public static boolean hasShowPunch3DaysDialog() {
        return getPreferences().getBoolean("has_show_punch_3_days_dialog", false);
    }

    public static void setLoginId(String loginId) {
        getPreferences().edit().putString("login_id", loginId).apply();
    }

    public static String getLoginId() {
        // Empty string when no login id is stored. getNickName may copy this value into nick_name.
        return getPreferences().getString("login_id", "");
    }

    // 返回 "first_guide_page" 后缀数字中的最大值，没有时返回 -1
    public static int getMaxFirstGuidePageIndex() {
        int maxIndex = -1;
        // Scans every stored key, since getAll() returns all entries, so the cost grows with the
        // whole preference file.
        for (String key : getPreferences().getAll().keySet()) {
            if (key.startsWith("first_guide_page")) {
                try {
                    // replace strips the prefix, and any repeat of it, and the rest must parse as
                    // an int. first_guide_page3 gives 3, while first_guide_page alone or
                    // first_guide_pageX throws and is skipped after printing.
                    int index = Integer.valueOf(key.replace("first_guide_page", ""));
                    // Keeps the largest index, so keys ending in 1 and 3 give 3, and a scan with
                    // no match leaves -1.
                    if (index > maxIndex) {
                        maxIndex = index;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return maxIndex;
    }

    public static void setUnnamedString(String unnamedString) {
        // Uses the same key as the long and int accessors below. SharedPreferences keeps one value
        // per key, so writing one kind replaces the others. The phone-number methods further down
        // read and write through this string form.
        getPreferences().edit().putString("", unnamedString).apply();
    }

    public static String getUnnamedString() {return getPreferences().getString("","");}

    /**
     * True for any stored key, even one whose value equals its getter's default.
     */
    public static boolean contains(String key) {return getPreferences().contains(key);}

    /**
     * The int argument is widened to long before it is stored.
     */
    public static void setUnnamedLong(int phone) {getPreferences().edit().putLong("", phone).apply();}

    public static long getUnnamedLong() {return getPreferences().getLong("", 0);}

    public static void setUnnamedInt(int n) {getPreferences().edit().putInt("", n).apply();}

    public static int getUnnamedInt() {return getPreferences().getInt("", 0);}

    public static String getMaskedPhone() {
        String unnamedString = getUnnamedString();
        // Only an 11-character value is masked. Anything else, including a missing value, yields
        // null.
        if (unnamedString == null || unnamedString.length() != 11) {
            return null;
        }
        // Keeps the first three and last three characters around five stars. For example
        // "12345678901" becomes "123*****901".
        return unnamedString.substring(0, 3) + "*****" + unnamedString.substring(unnamedString.length() - 3);
    }

    // 清除用户相关的设置
    public static void clearUserData() {
        // Account-bound keys dropped on logout. Settings such as IS_US_PRONOUNCE, lock_screen,
        // day_night_mode and local_uid are not listed and survive.
        String[] keys = {"token", "login_id", "login_type",
                "is_login", "relogin", "nick_name", "sign", "gender",
                "exp", "exp2", "register_time", "user_avatar_version",
                "school_id", "school_name", "school_level", EDUCATIONINSTITUTIONSINFO,
                "WECHAT_OPENID", "UNIONID_WECHAT", "", "like_count", "share_earn_zmd_count",
                "small_class_id", "small_class_name", "small_class_logo_version", "class_role", "hx_class_id",
                "selected_book_id", "word_book_index", "phrase_book_index", "is_learning_word_book", "is_learning_phrase_book", "bookAuthority", "cur_book_level", "dybook_Id", "last_dybook_id",
                "sync_vc", "phrase_sync_vc", "sync_time", "last_sync_statistics_data_time", "mnemonic_old", "give_praise",
                "word_start_plan_date", "phrase_start_plan_date", "word_every_day_number", "phrase_every_day_number",
                "create_smallclass_punchcount", "no_punch_date"};
        // The bound 47 equals the array's length. A key added to the array needs the bound raised
        // too, or the loop stops before reaching it.
        for (int i = 0; i < 47; i++) {
            removePreference(keys[i]);
        }
        // Passing -1 both clears the student id and signs the Umeng profile off through
        // setStudentId.
        setStudentId(-1);
        // VIP keys are built from ContentType values, so they are removed by their own loop rather
        // than listed above.
        clearVipData();
    }

    /*****************************************************************/
    // VIP信息以 token 为前缀加密保存
    /*****************************************************************/

    public static void setVipEncrypted(ContentType type, String data) {
        // The plain text is the token with the data appended, for example token "t" and data "x"
        // give "tx". It is encrypted with CryptoHelper and stored under "vip_" plus the type's
        // key.
        String key = getTokenPrefix() + data;
        String enc = CryptoHelper.getInstance().encrypt(key);
        putStringSetting("vip_" + type.getKey(), enc);
    }

    public static String getVipInfo(ContentType type) {
        String src = getStringPref("vip_" + type.getKey());
        // Decrypts and drops as many leading characters as the current token has. This assumes the
        // token is the same one used at write time, since the prefix is cut by length and not
        // compared.
        if (src != null && !src.isEmpty()) {
            return CryptoHelper.getInstance().decrypt(src).substring(getTokenPrefix().length());
        }
        // Null when nothing is stored for this type.
        return null;
    }

    public static void setLastVipStatus(ContentType type, int data) {
        // Same scheme with an int, for example token "t" and status 2 give "t2".
        String src = getTokenPrefix() + data;
        String enc = CryptoHelper.getInstance().encrypt(src);
        getPreferences().edit().putString("last_vip_status_" + type.getKey(), enc).apply();
    }

    public static int getLastVipStatus(ContentType type) {
        String key = "last_vip_status_" + type.getKey();
        String src = getPreferences().getString(key, "");
        // Stays -1 unless the value exists, decrypts, contains the current token and the text
        // after it parses as an int.
        int ret = -1;
        if (src != null && !src.isEmpty()) {
            try {
                String dec = CryptoHelper.getInstance().decrypt(src);
                String token = getTokenPrefix();
                // Unlike getVipInfo, this compares the token, so an entry written under another
                // token reads as -1. For example "t2" with token "t" gives index 1 and status 2.
                if (dec.contains(token)) {
                    int index = dec.indexOf(token) + token.length();
                    ret = Integer.parseInt(dec.substring(index));
                }
            } catch (Exception e) {
            }
        }
        return ret;
    }

    public static void clearVipData() {
        // Removes both the info entry and the last-status entry for each ContentType value, so a
        // type added to the enum is covered without changes here.
        for (ContentType type : ContentType.values()) {
            removePreference("vip_" + type.getKey());
            removePreference("last_vip_status_" + type.getKey());
        }

        // 移除助记VIP提示
        removePreference("mnemonic_vip_hint_overdue");
        // These two hint keys are independent of ContentType, so they are removed by name.
        removePreference("mnemonic_vip_hint_try");
    }

    /*****************************************************************/

    public static void setSchoolLevel(int schoolLevel) {
        // school_level is among the keys clearUserData removes.
        getPreferences().edit().putInt("school_level", schoolLevel).apply();
    }

    public static void setUsPronounce(boolean usPronounce) {getPreferences().edit().putBoolean("IS_US_PRONOUNCE", usPronounce).apply();}

    /**
     * US pronunciation is the default when nothing is stored.
     */
    public static boolean isUsPronounce() {return getPreferences().getBoolean("IS_US_PRONOUNCE", true);}

    public static void setSign(String sign) {getPreferences().edit().putString("sign", sign).apply();}

    /**
     * Empty string when no sign is stored. The key is cleared on logout.
     */
    public static String getSign() {return getPreferences().getString("sign", "");}

    /**
     * getExperimentIndex reads the same key by its literal name, so the two must stay equal.
     */
    private static String EXP2_KEY = "exp2";

    public static void migrateExperiment() {
        // A plain int under "exp" is moved into the encrypted "exp2" only when exp2 is not there
        // yet, so an existing encrypted value wins.
        if (getPreferences().contains("exp") && !getPreferences().contains(EXP2_KEY)) {
            // saveExperiment also logs the value and records it in StatisticsDao, so the migration
            // counts as a save.
            saveExperiment(getPreferences().getInt("exp", -1));
        }
        // "exp" is removed in every case, so later calls find nothing to migrate.
        getPreferences().edit().remove("exp").apply();
    }

    public static void saveExperiment(int exp) {
        // The plain text is the token, '_' and the number, for example token "t1" and exp 3 give
        // "t1_3". Only the part after the last '_' is read back, so underscores inside the token
        // do no harm.
        String key = getToken() + "_" + exp;
        String enc = CryptoHelper.getInstance().encrypt(key);
        getPreferences().edit().putString(EXP2_KEY, enc).apply();
        // logExperiment must be called directly from this method, because it reads the frame two
        // levels up, which is saveExperiment's caller.
        logExperiment(exp);
        StatisticsDao.getInstance().saveDetail(exp);
    }

    public static int getExperimentIndex() {
        // 0 is returned when nothing is stored, when decryption or parsing fails, or when the
        // decrypted text is empty.
        int result = 0;
        try {
            String src = getPreferences().getString("exp2", "");
            String dec = CryptoHelper.getInstance().decrypt(src);
            if (!TextUtils.isEmpty(dec)) {
                // For "t1_3" the last '_' is at index 2, so the suffix is "3". With no '_',
                // lastIndexOf gives -1 and the whole text is parsed.
                String postfix = dec.substring(TextUtils.lastIndexOf(dec, '_') + 1);
                result = Integer.valueOf(postfix);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private static void logExperiment(int exp) {
        // Frame 0 is this method, 1 is saveExperiment and 2 is its caller, whose method name, line
        // and file tag the log entry, for example "[onCreate:42]exp:3". With fewer than three
        // frames nothing is logged.
        StackTraceElement[] stackTraces = (new Throwable()).getStackTrace();
        if (stackTraces.length >= 3) {
            String tag = "[" + stackTraces[2].getMethodName() + ":" + stackTraces[2].getLineNumber() + "]";
            tag += "exp:" + exp;
            Logger.logExpTagged(tag, stackTraces[2].getFileName());
        }
    }

    public static String getMnemonicSetting() {
        // The key keeps the spelling "mnemoinc_setting", and both accessors must use it exactly.
        // An unset value reads as "".
        return UserPreferences.getStringPref("mnemoinc_setting");
    }

    public static void setMnemonicSetting(String json) {
        putStringSetting("mnemoinc_setting", json);
    }

    public static void setMnemonicSwitch(boolean mnemonicSwitch) {
        // The old value is read before writing, so VipManager is refreshed only when the switch
        // really changes.
        boolean lastValue = isMnemonicSwitch();
        getPreferences().edit().putBoolean("mnemonic_switch", mnemonicSwitch).apply();
        if (lastValue != mnemonicSwitch) {
            VipManager.getInstance().refresh();
        }
    }

    public static boolean isMnemonicSwitch() {
        // The mnemonics switch is on by default.
        return getPreferences().getBoolean("mnemonic_switch", true);
    }

    public static void setMnemonicOld(boolean mnemonicSwitch) {
        getPreferences().edit().putBoolean("mnemonic_old", mnemonicSwitch).apply();
    }

    public static boolean isMnemonicOld() {
        // False until set. mnemonic_old is cleared on logout.
        return getPreferences().getBoolean("mnemonic_old", false);
    }

    /** Whether word pictures show (the study-pack screen's switch); on unless turned off. */
    public static boolean isPicSwitchOn() {
        return getPreferences().getBoolean("pic_switch", true);
    }

    public static void setPicSwitchOn(boolean on) {
        getPreferences().edit().putBoolean("pic_switch", on).apply();
    }

    /** The mnemonics function is switched off. */
    public static boolean isMnemonicHidden() {
        return !isMnemonicSwitch();
    }

    /** The user set the mnemonics switch (rather than keeping its default). */
    public static boolean isMnemonicHideConfirmed() {
        return getPreferences().contains("mnemonic_switch");
    }

    public static void setLoginType(int loginType) {
        putIntSetting("login_type", loginType);
    }

    public static int getLoginType() {
        // -1 until a login type is stored. The key is cleared on logout.
        return getIntSetting("login_type", -1);
    }

    public static void setLastTestStartTime(int lastTestStartTime) {
        getPreferences().edit().putInt("last_test_start_time", lastTestStartTime).apply();
    }

    public static void setShareEarnZmdCount(int shareEarnZmdCount) {
        getPreferences().edit().putInt("share_earn_zmd_count", shareEarnZmdCount).apply();
    }

    public static int getShareEarnZmdCount() {
        // 0 when nothing is stored. The key is cleared on logout.
        return getPreferences().getInt("share_earn_zmd_count", 0);
    }

    public static void setShowPrivacyDialog(boolean b) {
        putBooleanSetting("is_show_privacy_dialog", b);
    }

    public static boolean isShowPrivacyDialog() {
        // False until set.
        return getBooleanSetting("is_show_privacy_dialog", false);
    }

    public static boolean isReduceNewWordWhenPushWord() {
        // On by default.
        return getBooleanSetting("reduce_new_word_when_push_word", true);
    }

    public static void setReduceNewWordWhenPushWord(boolean b) {
        putBooleanSetting("reduce_new_word_when_push_word", b);
    }

    public static void setCurBookLevel(int reflectionBookIdIndex) {
        putIntSetting("cur_book_level", reflectionBookIdIndex);
    }

    public static int getCurBookLevel() {
        // -1 until a book level is stored. The key is cleared on logout.
        return getIntSetting("cur_book_level", -1);
    }

    public static void setShowChangePushWordDialog2() {
        // Only ever writes true.
        putBooleanSetting("showChangePushWordDialog2", true);
    }

    public static boolean isShowChangePushWordDialog2() {
        return getBooleanSetting("showChangePushWordDialog2", false);
    }

    // Names the screens use for values stored above under other names -----------------------

    public static boolean isAmericaPronounce() {
        // The aliases below add no logic. Each returns exactly what the method it names returns.
        return isUsPronounce();
    }

    public static String getAmericaPronounceUrls() {
        return getUsPronounceWebsites();
    }

    public static String getEnglishPronounceUrls() {
        return getUkPronounceWebsites();
    }

    public static long getAvatarVersion() {
        return getUserAvatarVersion();
    }

    public static String getWeChatUnionid() {
        return getUnionidWechat();
    }

    /** The bound phone number, read by getMaskedPhone and compared by TelRebindActivity. */
    public static void setUnnamedStringValue(String value) {
        setUnnamedString(value);
    }

    public static String getPhoneNumber() {
        // Reads the same stored string that getMaskedPhone masks.
        return getUnnamedString();
    }

    public static void setPhoneNumber(String phoneNumber) {
        setUnnamedStringValue(phoneNumber);
    }

    public static int getUserId() {
        // The user id is the student id, which is -1 when none is stored.
        return getStudentId();
    }

    /** The student id shared after the "11" prefix, as the invite code shows it. */
    public static int getStudentCode() {
        return getStudentId();
    }

    /** The logged-in student id as text, or null when none is stored. */
    public static String getUid() {
        int id = getStudentId();
        // Only positive ids count, so both the cleared -1 state and 0 yield null.
        return id > 0 ? String.valueOf(id) : null;
    }

    /** A random id made once on this device and kept, for users without a student id. */
    public static String getLocalUid() {
        // Created on the first call and reused afterwards. local_uid is not among clearUserData's
        // keys, so it survives logout.
        String uid = getPreferences().getString("local_uid", null);
        if (uid == null) {
            uid = java.util.UUID.randomUUID().toString();
            getPreferences().edit().putString("local_uid", uid).apply();
        }
        return uid;
    }

    /** 0 is unset, then 1 and 2 for the two choices of the gender dialog. */
    public static int getGender() {
        return getPreferences().getInt("gender", 0);
    }

    public static void setGender(int gender) {
        getPreferences().edit().putInt("gender", gender).apply();
    }

    /** The login reply's sex, stored as the gender. */
    public static void setSex(int sex) {
        setGender(sex);
    }

    /** Likes the user's shares received, shown in the share texts (@_@D). */
    public static int getLikeCount() {
        return getPreferences().getInt("like_count", 0);
    }

    public static boolean isWordBookTipClosed() {
        // False until the tip is closed.
        return getPreferences().getBoolean("word_book_tip_closed", false);
    }

    public static void setWordBookTipClosed(boolean closed) {
        getPreferences().edit().putBoolean("word_book_tip_closed", closed).apply();
    }

    public static boolean getIsLearningWordBook() {
        return isLearningWordBook();
    }

    public static void setIsLearningWordBook(boolean value) {
        setLearningWordBook(value);
    }

    public static boolean getIsLearningPhraseBook() {
        return isLearningPhraseBook();
    }

    public static void setIsLearningPhraseBook(boolean value) {
        setLearningPhraseBook(value);
    }

    public static String getMnemonicOnlinePic() {
        return getMnemonicPicOnline();
    }

    public static String getUserMnemonicOnlinePic() {
        return getUserMnemonicPicOnline();
    }

    public static String getNickname() {
        return getNickName();
    }

    public static String getSpString(String key, String defaultValue) {
        // Delegates to getStringPref, so the given default applies even when it is null.
        return getStringPref(key, defaultValue);
    }

    public static int getFirstGuidePageCount() {
        // Returns the highest guide-page suffix, not a tally: keys first_guide_page0 to
        // first_guide_page3 give 3, and none gives -1.
        return getMaxFirstGuidePageIndex();
    }

    /** The user's zmd balance, kept in the local wealth table. */
    public static int getZmd() {
        return cn.edu.garmero.wordsnet_d.database.WordDao.getInstance().getWealthZmd();
    }

    public static void setZmd(int zmd) {
        // Saved through WordDao's wealth table rather than SharedPreferences, so clearUserData
        // does not reset it.
        cn.edu.garmero.wordsnet_d.database.WordDao.getInstance().saveWealth(zmd);
    }

    /** Whether the study plan still has to be set up after choosing a book. */
    public static void setNeedSetPlan(boolean needSetPlan) {
        getPreferences().edit().putBoolean("need_set_plan", needSetPlan).apply();
    }
}
