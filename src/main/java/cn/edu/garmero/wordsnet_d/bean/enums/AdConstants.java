/*
 * Numeric codes for ads: an ad version, the link-opening type, ad source company ids, numbered ad
 * slots, and an enum that turns a slot index into a display name.
 */
package cn.edu.garmero.wordsnet_d.bean.enums;

public class AdConstants {

    public static final int AD_VERSION = 1;


    /** 点击链接打开类型 */
    public static final int SKIP_TYPE_WEB = 1;
    public static final int SKIP_TYPE_APP_STORE = 2;

    /**
     * The four companies use positive ids 1 to 4, while COMPANY_NONE and the two ad-network ids
     * are negative, so none of them collides with another.
     */
    public static final long COMPANY_NONE = -1000L;
    public static final long COMPANY_ZM = 1L;
    public static final long COMPANY_HUJIANG = 2L;
    public static final long COMPANY_AKASUO = 3L;
    public static final long COMPANY_LISTENING = 4L;
    public static final long COMPANY_YOUDAO = -999;
    public static final long COMPANY_ADMOB = -998;


    /**
     * Slot codes 1 to 9; AdPositionEnum numbers slots on its own scheme, so index 2 there is a
     * text link while 2 here is POSITION_ESSAY_BANNER.
     */
    public static final int POSITION_LAUNCH = 1;
    public static final int POSITION_ESSAY_BANNER = 2;
    public static final int POSITION_BIG_IMG = 3;
    public static final int POSITION_STREAMS = 4;
    public static final int POSITION_TEXT = 5;
    public static final int POSITION_DISCOVERY_BANNER = 6;
    public static final int POSITION_COURSE_BANNER = 7;
    public static final int POSITION_ESSAY_TAB = 8;
    public static final int POSITION_COURSE_TAB = 9;


    public enum AdPositionEnum {
        ESSAY_BANNER(1, "阅读banner"),
        REST(2, "休息页面文字链"),
        /**
         * REST and PUNCH share index 2, so getPositionStrByIndex(2) returns REST's label, the
         * first match in declaration order.
         */
        PUNCH(2, "打卡完成页文字链"),
        LOCK(3, "锁屏页面文字链"),
        ESSAY_LIST(4, "阅读信息流"),
        DISCOVERY_ITEM(5, "发现页item"),
        DISCOVERY_BANNER(6, "发现页banner"),
        COURSE_BANNER(7, "课程页banner"),
        TAB_ESSAY(8, "阅读tab"),
        TAB_COURSE(9, "课程tab");

        public int index;
        public String position;

        AdPositionEnum(int index, String position) {
            this.index = index;
            this.position = position;
        }

        /**
         * Linear scan over values(); an unknown index falls back to its decimal text, so 42 gives
         * "42".
         */
        public static String getPositionStrByIndex(int index) {
            for (AdPositionEnum e : values()) {
                if (e.index == index)
                    return e.position;
            }
            return index + "";
        }
    }
}
