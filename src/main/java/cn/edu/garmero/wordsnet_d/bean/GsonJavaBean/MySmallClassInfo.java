/*
 * Serializable record of a class view: the class's own info, the current user's membership, member
 * and new-member lists, tags, a boss-game switch and an optional toast text. The nested record
 * types are non-static inner classes, so code that creates one needs an enclosing MySmallClassInfo
 * instance. The int codes in role, status and tag type line up with the constants declared here.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean;

import java.io.Serializable;
import java.util.List;

public class MySmallClassInfo implements Serializable {
    public class ClassInfo implements Serializable {
        public int bossLevel;
        public int bossBloodMax;
        public int bossBloodLeft;
        public String hxid;
        public int memberMaxAward;
        public long ruleGmtModified; //规则修改时间
        public String logoUrl;
        public String rule;
        public int memberMax;
        public int punchCount;
        public String punchRate;
        public int totalRank;
        public int schoolRank;
        public int level;
        public String name;
        public int cid;
        public int memberCount;
        public String description;
    }

    public class MyInfo implements Serializable {
        public int role; // 0普通成员 1团长 2无班级
        public String punchRate;
        public int inClassPunchCount;
        public int status;// 0 无班级, 1申请中
        public boolean isPunch;
        public int signCount;
        public boolean isSign;
        public String damageGmtModified;
    }

    public class ClassMember implements Serializable {
        public String t;
        public String nickName;
        public String name;
        public int role;
        public int id;
        public int inClassPunchCount;
        public String punchRate;
        public boolean isPunch;
        // game fields
        public int gameLevel;
        /**
         * Explicitly zero, the same value an int field gets by default.
         */
        public int gameField = 0;
        public int gameStar;
        public boolean select;
        public String logo;
        public int uid;

        public int punchCount;
       public String  lastPunchDate;

    }

    public class ClassTag implements Serializable{
        /**
         * TAG_NORMAL and TAG_SCHOOL are the two values the type field below describes.
         */
        public static final int TAG_NORMAL = 1, TAG_SCHOOL = 2;

        public int tagId;
        public int type; // 1 普通标签 2 学校标签
        public int weight;
        public String tagName;
        public int schoolId; // 0 不是学校标签，否则为学校id
    }
    /**
     * ROLE_MEMBER, ROLE_MONITOR and ROLE_NOT_MEMBER are 0, 1 and 2, the values MyInfo.role lists;
     * STATUS_NOT_JOIN and STATUS_APPLYING are 0 and 1 for MyInfo.status.
     */
    public static final int ROLE_MEMBER = 0, ROLE_MONITOR = 1, ROLE_NOT_MEMBER = 2;
    public static final int STATUS_NOT_JOIN=0,STATUS_APPLYING=1;
    public ClassInfo classinfo;
    public MyInfo member;
    public List<ClassMember> members;
    /**
     * Holds ClassMember records of the same shape as members.
     */
    public List<ClassMember> newpepole;
    public boolean bossGameAvailable; //小游戏开关，true表示可以开始小游戏
    public List<ClassTag> tags;
    public String bossTimeToast;//弹出提示，可为空
}
