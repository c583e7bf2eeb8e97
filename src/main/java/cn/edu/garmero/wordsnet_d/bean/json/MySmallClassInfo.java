/*
 * Serializable public-field model of a user's small class: the user's own standing, the class
 * details, two member lists, the tags, a boss game switch and its toast text. The nested classes
 * are inner (non-static) classes. Each instance is therefore tied to an enclosing
 * MySmallClassInfo, and serializing one also writes that enclosing object.
 */
package cn.edu.garmero.wordsnet_d.bean.json;

import java.io.Serializable;
import java.util.List;

public class MySmallClassInfo implements Serializable {

    /**
     * The status constants use 0 and 1, and the role constants below reuse 0 and 1 with another
     * meaning, so compare each field only against its own group.
     */
    public static final int STATUS_NOT_JOIN = 0;
    public static final int STATUS_APPLYING = 1;

    public static final int ROLE_MEMBER = 0;
    public static final int ROLE_MONITOR = 1;
    public static final int ROLE_NOT_MEMBER = 2;

    public MyInfo member;
    public ClassInfo classinfo;
    /**
     * newpepole and members share the ClassMember type, and nothing here keeps one member out of
     * both lists.
     */
    public List<ClassMember> newpepole;
    public List<ClassMember> members;
    public List<ClassTag> tags;

    public boolean bossGameAvailable;// ==true表示班级打boss游戏功能开启
    public String bossTimeToast;

    public class MyInfo implements Serializable {

        public int role;
        public int status;
        public int signCount;//累计打卡
        public int inClassPunchCount;//班级打卡
        public String punchRate;//打卡率
        public boolean isSign;
        public boolean isPunch;
        public String damageGmtModified;//上次点击扣血时间
    }

    public class ClassTag implements Serializable{
        public int tagId;
        public String tagName;
        public int type;//tag type. 1=common, 2=include school

        /**
         * These match the values given in the type comment, 1 and 2. They are compile-time
         * constants, which is what lets a static field sit inside an inner class.
         */
        public static final int TAG_NORMAL = 1;
        public static final int TAG_SCHOOL = 2;
        public int weight;

        public int schoolId;

    }

    public class ClassInfo implements Serializable {

        public int cid;
        public String name;//班级名称
        public int totalRank;// 全站排名
        public int schoolRank;//学校排名
        public int level;//班级等级
        public int memberCount;//班级人数
        public int memberMaxAward;
        public int memberMax;//班级容量
        public String description;//简介
        public String hxid;//环信群组id
        public String logoUrl;//logo
        public int punchCount;//班级总打卡数
        public String punchRate;//班级总打卡率
        public String rule;//班级规则
        public long ruleGmtModified;

        public int bossLevel;
        public int bossBloodLeft;
        public int bossBloodMax;

    }

    public class ClassMember implements Serializable {

        public int id;
        public int role;
        public String name;
        public int punchCount;//总打卡数
        /**
         * A plain boolean on the member record that defaults to false.
         */
        public boolean select;
        public String lastPunchDate;//最后打卡时间
        public String logo;//logo
        public String nickName;//昵称
        public String punchRate;//打卡率
        public String t;
        public int uid;//用户id
        public int inClassPunchCount;
        public boolean isPunch;

        public int gameLevel;
        public int gameStar;
        /**
         * The explicit 0 equals the default int value, so gameField starts at 0 either way.
         */
        public int gameField = 0;
    }

}
