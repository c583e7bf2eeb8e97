/*
 * Holds the attributes of one small class as private fields, and each field is read and written
 * only through its own getter and setter, with no checks and no derived values. Number fields stay
 * at 0 and string fields at null until they are set, so a caller cannot tell an unset count from a
 * real zero. The toString method joins most of the state into one comma-separated line of
 * key=value pairs.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean;

/**
 * smallClass介绍对应JavaBean
 */
public class SmallClassIntroduction {
    private long adminId;

    /**
     * creatorId is an int, while adminId, huanxinId and id are long, so copying one of those ids
     * into creatorId needs a narrowing cast that drops any bits beyond the int range.
     */
    private int creatorId;

    private String description;

    private long gmtCreate;

    private long gmtModified;

    private long huanxinId;

    private long id;

    private int level;

    private String logoUrl;

    private int memberCount;

    private int memberMax;

    private int memberMaxAward;

    private String name;

    private int punchCount;

    private int punchDayTotalCount;

    /**
     * Unlike the other counts, this is a double, and toString prints it in Java's default double
     * form, so 0.5 shows as 0.5 and a whole value 1 shows as 1.0.
     */
    private double punchRate;

    private int recommendValue;

    private String rule;

    private int schoolRank;

    /**
     * This is one String, not a list, and toString prints it under the shorter key tags instead of
     * its field name.
     */
    private String tagsForDisplay;

    private int totalRank;

    public long getAdminId() {
        return adminId;
    }

    public int getCreatorId() {
        return creatorId;
    }

    public String getDescription() {
        return description;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public long getHuanxinId() {
        return huanxinId;
    }

    public long getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public int getMemberMax() {
        return memberMax;
    }

    public int getMemberMaxAward() {
        return memberMaxAward;
    }

    public String getName() {
        return name;
    }

    public int getPunchCount() {
        return punchCount;
    }

    public int getPunchDayTotalCount() {
        return punchDayTotalCount;
    }

    public double getPunchRate() {
        return punchRate;
    }

    public int getRecommendValue() {
        return recommendValue;
    }

    public String getRule() {
        return rule;
    }

    public int getSchoolRank() {
        return schoolRank;
    }

    public String getTagsForDisplay() {
        return tagsForDisplay;
    }

    public int getTotalRank() {
        return totalRank;
    }

    public void setAdminId(long adminId) {
        this.adminId = adminId;
    }

    public void setCreatorId(int creatorId) {
        this.creatorId = creatorId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setHuanxinId(long huanxinId) {
        this.huanxinId = huanxinId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setMemberMax(int memberMax) {
        this.memberMax = memberMax;
    }

    public void setMemberMaxAward(int memberMaxAward) {
        this.memberMaxAward = memberMaxAward;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPunchCount(int punchCount) {
        this.punchCount = punchCount;
    }

    public void setPunchDayTotalCount(int punchDayTotalCount) {
        this.punchDayTotalCount = punchDayTotalCount;
    }

    public void setPunchRate(double punchRate) {
        this.punchRate = punchRate;
    }

    public void setRecommendValue(int recommendValue) {
        this.recommendValue = recommendValue;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public void setSchoolRank(int schoolRank) {
        this.schoolRank = schoolRank;
    }

    public void setTagsForDisplay(String tagsForDisplay) {
        this.tagsForDisplay = tagsForDisplay;
    }

    public void setTotalRank(int totalRank) {
        this.totalRank = totalRank;
    }

    @Override
    public String toString() {
        // Concatenation turns null strings into the text null and prints the numbers unformatted.
        // memberMaxAward and rule are left out, so two objects that differ only in those fields
        // give the same text, and a new field only appears here if it is added to this expression
        // by hand.
        return "name=" + name + ",logoUrl=" + logoUrl + ",description=" + description + ",tags=" + tagsForDisplay +
            ",gmtCreate=" + gmtCreate +",gmtModified=" + gmtModified + ",memberMax=" + memberMax +
            ",punchDayTotalCount=" + punchDayTotalCount + ",memberCount=" + memberCount +",punchCount=" + punchCount +
            ",punchRate=" + punchRate + ",schoolRank=" + schoolRank + ",totalRank=" + totalRank +
            ",recommendValue=" + recommendValue + ",creatorId=" + creatorId +",huanxinId=" + huanxinId + ",level=" + level +
            ",id=" + id + ",adminId=" + adminId;
    }
}
