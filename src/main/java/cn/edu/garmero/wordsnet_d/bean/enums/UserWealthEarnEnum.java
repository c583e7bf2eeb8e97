/*
 * Reward actions, check-in and three share targets, each with a numeric type code, a daily flag
 * and a description, looked up by code.
 */
package cn.edu.garmero.wordsnet_d.bean.enums;

public enum UserWealthEarnEnum {
    punch(10, true, "打卡"),
    share_weixin_zone(21, true, "分享到朋友圈"),
    share_qq_zone(22, true, "分享到qq空间"),
    share_weibo(23, true, "分享到微博")
    ;
    public int type;
    public boolean daily;
    public String description;

    UserWealthEarnEnum(int type, boolean daily, String description) {
        this.type = type;
        this.daily = daily;
        this.description = description;
    }

    public static String getDescriptionByType(int type) {
        return typeOf(type).description;
    }


    /**
     * Linear search by type code; an unknown code throws a RuntimeException instead of returning
     * null, and getDescriptionByType lets it through. For example typeOf(21) gives
     * share_weixin_zone, while typeOf(20) throws.
     */
    public static UserWealthEarnEnum typeOf(int type) {
        for (UserWealthEarnEnum e : UserWealthEarnEnum.values()) {
            if (e.type == type)
                return e;
        }
        throw new RuntimeException("no such type");
    }
}
