/*
 * Lists fixed essay classes, each with a numeric classId grouped by hundreds (101 to 105, 201 to
 * 204, 301) and a display name, and turns them into new EssayCategory objects. getNode finds the
 * constant for an id with a linear scan of values().
 */
package cn.edu.garmero.wordsnet_d.bean.enums;

import cn.edu.garmero.wordsnet_d.bean.essay.EssayCategory;

public enum EssayClassEnum {

    JUNIOR(101, "初中"),
    SENIOR(102, "高中"),
    CET4(103, "四级"),
    CET6(104, "六级"),
    KAOYAN(105, "考研"),
    NCE1(201, "新概念1"),
    NCE2(202, "新概念2"),
    NCE3(203, "新概念3"),
    NCE4(204, "新概念4"),
    NEWS(301, "新闻");

    public int classId;
    public String className;

    EssayClassEnum(int classId, String className) {
        this.classId = classId;
        this.className = className;
    }

    public static EssayCategory getEssayClassTypeByEssayEnum(EssayClassEnum bookEnum) {
        // Throws NullPointerException when bookEnum is null. The same two false flags are passed
        // for every constant.
        return new EssayCategory(bookEnum.classId, bookEnum.className, false, false);
    }

    /**
     * An unknown classId falls back to NEWS instead of null. Each call builds a new EssayCategory.
     */
    public static EssayCategory getNode(int classId) {
        for (EssayClassEnum bn : EssayClassEnum.values()) {
            if (bn.classId == classId) {
                return getEssayClassTypeByEssayEnum(bn);
            }
        }
        return getEssayClassTypeByEssayEnum(EssayClassEnum.NEWS);
    }
}
