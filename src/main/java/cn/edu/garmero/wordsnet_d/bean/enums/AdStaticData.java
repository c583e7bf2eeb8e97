/*
 * Groups two enums of fixed constants, ad placements and word-book levels. Each constant pairs an
 * int index with a Chinese display label set once in its constructor.
 */
package cn.edu.garmero.wordsnet_d.bean.enums;

/**
 * 广告静态数据
 */

public class AdStaticData {

    // 广告位置
    public enum AdPositionEnum{
        ESSAY_BANNER(1, "阅读页面"),
        /**
         * REST and PUNCH both carry index 2, so the index alone does not single out one of them.
         */
        REST(2, "休息页面"),
        PUNCH(2, "打卡完成页"),
        LOCK(3, "锁屏页面"),
        ESSAY_LIST(4, "阅读信息流"),
        DISCOVERY_ITEM(5, "发现页item"),
        DISCOVERY_BANNER(6, "发现页banner");

        public int index;
        public String position;

        AdPositionEnum(int index, String position) {
            this.index = index;
            this.position = position;
        }
    }

    // 词书等级
    public enum BookLevel{
        /**
         * Book level indices run from 1 to 9 in declaration order, so each index equals the
         * constant's ordinal plus one.
         */
        MIDDLE(1, "中学"),
        UNIVERSITY(2, "大学"),
        JUNIOR(3, "初中"),
        SENIOR(4, "高中"),
        CET4(5, "四级"),
        CET6(6, "六级"),
        KAOYAN(7, "考研"),
        ABROAD(8, "出国"),
        OTHER(9, "其他");

        public int index;
        public String levelName;

        BookLevel(int index, String levelName) {
            this.index = index;
            this.levelName = levelName;
        }
    }
}
