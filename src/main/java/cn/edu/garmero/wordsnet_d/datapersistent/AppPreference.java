/*
 * Static read and write helpers over the app's default SharedPreferences file, with nested
 * interfaces holding the key names and the lookup tables that stored indices point into. Each
 * setter opens an editor, writes one key and calls commit(); each getter passes a default that
 * stands for the unset state, such as -1 for the book and the plan end date or 0 for counts. Some
 * stored ints are indices: the interval index selects from HuanboInterval, the book id from
 * Book.BOOK_NAME, and a familiarity degree picks a key from WordsFmDegree.
 */
package cn.edu.garmero.wordsnet_d.datapersistent;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.edu.garmero.wordsnet_d.data.UserPreferences;

/**
 * 管理相应配置属性
 */
public class AppPreference {

    /**
     * 配置属性
     */
    public interface AppPreferenceName {
        /**
         * 单词列表排序方式
         */
        public static final String SORT_TYPE = "sort_type";

        /**
         * 展示关系树英文含义
         */
        public static final String IS_RELATIONSHIP_EN_SHOW = "is_relation_ship_en_show";
        /**
         * 展示关系树中文含义
         */
        public static final String IS_RELATIONSHIP_CN_SHOW = "is_relation_ship_cn_show";
        /**
         * 学习完的提醒消息
         */
        public static final String STUDY_NOTIFICATION = "study_notification";
        /**
         * 间隔时间下标
         */
        public static final String HUANBO_INTERVAL_INDEX = "huanbo_interval_index";
        /**
         * 当前正在学习的词书
         */
        public static final String BOOK_ID = "book_id";

        /**
         * 计划结束年份
         */
        public static final String PLAN_END_YEAR = "plan_end_year";
        /**
         * 计划结束月份
         */
        public static final String PLAN_END_MONTH = "plan_end_month";
        /**
         * 计划结束日期
         */
        public static final String PLAN_END_DAY = "plan_end_day";
        /**
         * 上次测验开始时间
         */
        public static final String LAST_TEST_START_TIME = "last_test_start_time";
        /**
         * 上次学习日期
         */
        public static final String STUDY_DATE = "study_date";
        /**
         * 上次自动检查更新的日期
         */
        public static final String AUTO_CHECK_UPDATE_DATE = "auto_check_update_date";

        /**
         * 记录用户是否开启了锁屏功能, 默认是开启的
         */
        public static final String LOCK_SCREEN = "lock_screen";

        /**
         * Read with default true, so it reports a first visit until setFirstVisitLockScreen stores
         * false.
         */
        public static final String FIRST_VISIT_LOCK_SCREEN = "first_visit_lock_screen";


    }

    /**
     * 单词列表展示方式
     */
    public interface WordListType {
        /**
         * 不熟悉的单词列表
         */
        public static final int LIST_TYPE_UNFAMILIAR = 1;
        /**
         * 一般的单词列表
         */
        public static final int LIST_TYPE_NORMAL = 2;
        /**
         * 熟悉的单词列表
         */
        public static final int LIST_TYPE_FAMILIAR = 3;
    }

    /**
     * 单词列表排序方式
     */
    public interface WordListSortValue {
        /**
         * 按照日期排序
         */
        public static final int DATE = 0;
        /**
         * 按照字符串排序
         */
        public static final int CHARACTER = 1;
    }

    /**
     * 获取单词排序的方式, 按照日期排序或者字符串排序
     *
     * @param listType 单词列表类型
     */
    public static int getSortType(Context context, int listType) {
        // The key is suffixed with the list type so each list keeps its own order, e.g.
        // LIST_TYPE_FAMILIAR gives key sort_type3; a missing key yields DATE.
        return getSharedPreferences(context).getInt(AppPreferenceName.SORT_TYPE + listType, WordListSortValue.DATE);
    }

    /**
     * 设置单词排序的方式
     *
     * @param sortType 按照日期排序或者字符串排序
     */
    public static void setSortType(Context context, int listType, int sortType) {
        // commit() writes synchronously, unlike apply(), so the value is persisted when this
        // returns; it uses the same suffixed key that getSortType reads.
        getSharedPreferences(context).edit().putInt(AppPreferenceName.SORT_TYPE + listType, sortType).commit();
    }

    /**
     * 关系树英文含义是否展示
     */
    public static boolean isRelationshipEnShow(Context context) {
        // A missing key means shown: English text is on by default, while the Chinese flag below
        // defaults to false.
        return getSharedPreferences(context).getBoolean(AppPreferenceName.IS_RELATIONSHIP_EN_SHOW, true);
    }

    /**
     * 设置关系树英文含义展示
     *
     * @param isShow true 是  false 否
     */
    public static void setRelationshipEnShow(Context context, boolean isShow) {
        getSharedPreferences(context).edit()
                .putBoolean(AppPreferenceName.IS_RELATIONSHIP_EN_SHOW, isShow).commit();
    }

    /**
     * 是否展示关系树中文含义
     */
    public static boolean isRelationshipCnShow(Context context) {
        return getSharedPreferences(context).getBoolean(AppPreferenceName.IS_RELATIONSHIP_CN_SHOW, false);
    }

    /**
     * 设置关系树中文含义展示
     *
     * @param isShow true 是  false 否
     */
    public static void setRelationshipCnShow(Context context, boolean isShow) {
        // Stored under a separate key from the English flag, so both languages can be on at once.
        getSharedPreferences(context).edit()
                .putBoolean(AppPreferenceName.IS_RELATIONSHIP_CN_SHOW, isShow).commit();
    }

    /**
     * 学完以后是否提示
     */
    public static boolean isStudyNotification(Context context) {
        // A missing key also reads as true, so this cannot tell an explicit choice from none;
        // hasSetStudyNotification makes that distinction.
        return getSharedPreferences(context).getBoolean(AppPreferenceName.STUDY_NOTIFICATION, true);
    }

    /**
     * 设置是否提示学习完成
     *
     * @param isShow true 是  false 否
     */
    public static void setStudyNotification(Context context, boolean isShow) {
        getSharedPreferences(context).edit()
                .putBoolean(AppPreferenceName.STUDY_NOTIFICATION, isShow).commit();
    }

    /**
     * 是否设置学完以后是否提示
     */
    public static boolean hasSetStudyNotification(Context context) {
        // contains() is true once any value, true or false, has been stored.
        return getSharedPreferences(context).contains(AppPreferenceName.STUDY_NOTIFICATION);
    }


    /**
     * 获取间隔时间的下标
     */
    public static int getHuanboInterval(Context context) {
        // Default 0 selects the first HuanboInterval entry, 1000 ms.
        return getSharedPreferences(context).getInt(AppPreferenceName.HUANBO_INTERVAL_INDEX, 0);
    }

    /**
     * 设置间隔时间的下标
     *
     * @param huanboIntervalIndex 间隔时间的下标
     */
    public static void setHuanboInterval(Context context, int huanboIntervalIndex) {
        // Stores only the index; the delay in milliseconds is looked up in
        // HuanboInterval.HUANBO_INTERVAL_MILLISECOND.
        getSharedPreferences(context).edit()
                .putInt(AppPreferenceName.HUANBO_INTERVAL_INDEX, huanboIntervalIndex).commit();
    }


    /**
     * Parallel arrays: one index gives both the label and its length in milliseconds, e.g. index 2
     * gives the third label and 3000; stored indices must stay within 0 to 4.
     */
    public interface HuanboInterval {
        String[] HUANBO_INTERVAL = new String[]{"间隔1秒", "间隔2秒", "间隔3秒", "间隔4秒", "间隔5秒"};
        int[] HUANBO_INTERVAL_MILLISECOND = new int[]{1000, 2000, 3000, 4000, 5000};
    }

    /**
     * 获得词书
     *
     * @return BOOK id
     */
    public static int getBook(Context context) {
        // -1 means no book has been chosen yet.
        return getSharedPreferences(context).getInt(AppPreferenceName.BOOK_ID, -1);
    }

    /**
     * 获得词书
     *
     * @return Book namne
     */
    public static String getBookName(Context context) {
        int book = getSharedPreferences(context).getInt(AppPreferenceName.BOOK_ID, -1);
        // An unset book returns null rather than indexing the table.
        if (book == -1) {
            return null;
        }
        // The stored id indexes BOOK_NAME directly, e.g. 1 gives CET6; an id outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        return Book.BOOK_NAME[book];
    }

    /**
     * 设置词书
     */
    public static void setBook(Context context, int bookID) {
        // Any int is stored as given; getBookName later uses it as an index.
        getSharedPreferences(context).edit()
                .putInt(AppPreferenceName.BOOK_ID, bookID).commit();
    }

    public interface Book {

        String[] BOOK_NAME = new String[]{"CET4", "CET6", "考研"};

        /**
         * Each id equals its index in BOOK_NAME, so a BOOK_ID value can be stored and later used
         * as a BOOK_NAME index.
         */
        int[] BOOK_ID = new int[]{0, 1, 2};
    }

    /**
     * 获取计划结束时间
     */
    public static int getPlanEndYear(Context context) {
        // Year, month and day live under separate keys, each reading -1 when unset.
        return getSharedPreferences(context).getInt(AppPreferenceName.PLAN_END_YEAR, -1);
    }

    /**
     * 设置计划结束时间
     */
    public static void setPlanEndYear(Context context, int endYear) {
        // Writing one part leaves the other two keys unchanged, so a full date needs all three
        // setters.
        getSharedPreferences(context).edit()
                .putInt(AppPreferenceName.PLAN_END_YEAR, endYear).commit();
    }

    /**
     * 获取计划结束时间
     */
    public static int getPlanEndMonth(Context context) {
        return getSharedPreferences(context).getInt(AppPreferenceName.PLAN_END_MONTH, -1);
    }

    /**
     * 设置计划结束时间
     */
    public static void setPlanEndMonth(Context context, int endMonth) {
        getSharedPreferences(context).edit()
                .putInt(AppPreferenceName.PLAN_END_MONTH, endMonth).commit();
    }


    /**
     * 获取计划结束时间
     */
    public static int getPlanEndDay(Context context) {
        return getSharedPreferences(context).getInt(AppPreferenceName.PLAN_END_DAY, -1);
    }

    /**
     * 设置计划结束时间
     */
    public static void setPlanEndDay(Context context, int endDay) {
        getSharedPreferences(context).edit()
                .putInt(AppPreferenceName.PLAN_END_DAY, endDay).commit();
    }

    /**
     * 删除计划结束时间
     */
    public static void removePlanEndDate(Context context) {
        // One editor and one commit remove all three keys together, so afterwards each plan getter
        // returns -1.
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.remove(AppPreferenceName.PLAN_END_YEAR);
        editor.remove(AppPreferenceName.PLAN_END_MONTH);
        editor.remove(AppPreferenceName.PLAN_END_DAY);
        editor.commit();
    }

    /**
     * 获取上次测验开始时间
     */
    public static int getLastTestStartTime(Context context) {
        // An absent key reads 0, unlike the -1 used for the dates.
        return getSharedPreferences(context).getInt(AppPreferenceName.LAST_TEST_START_TIME, 0);
    }

    /**
     * 设置上次测验开始时间
     */
    public static void setLastTestStartTime(Context context, int huanboIntervalIndex) {
        getSharedPreferences(context).edit()
                .putInt(AppPreferenceName.LAST_TEST_START_TIME, huanboIntervalIndex).commit();
    }

    /**
     * 获取学习日期
     */
    public static int getStudyDate(Context context) {
        // -1 when no study date has been stored.
        return getSharedPreferences(context).getInt(AppPreferenceName.STUDY_DATE, -1);
    }

    /**
     * 设置学习日期
     */
    public static void setStudyDate(Context context, int studyDate) {
        getSharedPreferences(context).edit()
                .putInt(AppPreferenceName.STUDY_DATE, studyDate).commit();
    }

    /**
     * 获取上次自动检查更新的日期
     */
    public static int getAutoCheckUpdateDate(Context context) {
        // -1 until the first check has been recorded.
        return getSharedPreferences(context).getInt(AppPreferenceName.AUTO_CHECK_UPDATE_DATE, -1);
    }

    /**
     * 设置上次自动检查更新的日期
     */
    public static void setAutoCheckUpdateDate(Context context, int autoCheckUpdateDate) {
        getSharedPreferences(context).edit()
                .putInt(AppPreferenceName.AUTO_CHECK_UPDATE_DATE, autoCheckUpdateDate).commit();
    }

    /**
     * 是否开启了锁屏功能
     */
    public static boolean isLockScreen(Context context) {
        // Default true: the lock screen counts as on until it is turned off.
        return getSharedPreferences(context).getBoolean(AppPreferenceName.LOCK_SCREEN, true);
    }

    /**
     * 設置是否開啟鎖屏功能
     */
    public static void setLockScreen(Context context, boolean b) {
        getSharedPreferences(context).edit()
                .putBoolean(AppPreferenceName.LOCK_SCREEN, b).commit();
    }

    public static boolean isFirstVisitLockScreen(Context context) {
        // Same default-true pattern as isLockScreen, under its own key.
        return getSharedPreferences(context).getBoolean(AppPreferenceName.FIRST_VISIT_LOCK_SCREEN, true);
    }

    public static void setFirstVisitLockScreen(Context context, boolean b) {
        getSharedPreferences(context).edit()
                .putBoolean(AppPreferenceName.FIRST_VISIT_LOCK_SCREEN, b).commit();
    }

    /**
     * Whether the voice-pack page opens on its first (British) tab: so unless the user speaks words in the
     * American voice.
     */
    public static boolean isFirstVoicePackTab(Context context) {
        // No SharedPreferences key is read here.
        return !UserPreferences.isAmericaPronounce();
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        // Every accessor above uses the default preferences file returned here.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static SharedPreferences getSharedPreferences(Context context, String prefName) {
        // TextUtils.isEmpty treats null and an empty name alike, so either falls back to the
        // default file; otherwise a private named file is opened.
        return TextUtils.isEmpty(prefName) ? PreferenceManager.getDefaultSharedPreferences(context)
                : context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * Two tables of six key names indexed by familiarity degree 0 to 5; an index outside that
     * range throws ArrayIndexOutOfBoundsException in the accessors below.
     */
    public interface WordsFmDegree {
        /**
         * 对应单词熟悉度的sharedPreference name
         */
        String[] wordsFmDegree = new String[]{
                "words_fm_degree0",
                "words_fm_degree1",
                "words_fm_degree2",
                "words_fm_degree3",
                "words_fm_degree4",
                "words_fm_degree5"
        };
        /**
         * Kept apart from wordsFmDegree so the learned count and the to-study count for one degree
         * never share a key, e.g. degree 3 uses new_words_fm_degree3 versus words_fm_degree3.
         */
        String[] newWordsFmDegree = new String[]{
                "new_words_fm_degree0",
                "new_words_fm_degree1",
                "new_words_fm_degree2",
                "new_words_fm_degree3",
                "new_words_fm_degree4",
                "new_words_fm_degree5"
        };
    }

    /**
     * 获取自己学习过的不同熟悉度的单词的量
     *
     * @param index degree
     * @return 该熟悉度单词数量
     */
    public static int getNewWordsFmDegree(Context context, int index) {
        // 0 when no count has been stored for that degree.
        return getSharedPreferences(context)
                .getInt(WordsFmDegree.newWordsFmDegree[index], 0);
    }

    /**
     * 设置自己学习过的不同熟悉度的单词的量
     *
     * @param wordsNum 该熟悉度单词数量
     * @param index    degree
     */
    public static void setNewWordsFmDegree(Context context, int wordsNum, int index) {
        // Overwrites the count for that degree; it does not add to it.
        getSharedPreferences(context).edit()
                .putInt(WordsFmDegree.newWordsFmDegree[index], wordsNum)
                .commit();
    }

    /**
     * 获取当前要学习的不同熟悉度的单词的量
     *
     * @param index degree
     * @return 该熟悉度单词数量
     */
    public static int getWordsFmDegree(Context context, int index) {
        // Same default of 0, but read from the wordsFmDegree key for the degree.
        return getSharedPreferences(context)
                .getInt(WordsFmDegree.wordsFmDegree[index], 0);
    }

    /**
     * 设置当前要学习的不同熟悉度的单词的量
     *
     * @param wordsNum 该熟悉度单词数量
     * @param index    degree
     */
    public static void setWordsFmDegree(Context context, int wordsNum, int index) {
        getSharedPreferences(context).edit()
                .putInt(WordsFmDegree.wordsFmDegree[index], wordsNum)
                .commit();
    }


}
