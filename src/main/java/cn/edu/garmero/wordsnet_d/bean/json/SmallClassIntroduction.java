/*
 * Holds the description and statistics of one small class as a plain mutable bean. Each getter and
 * setter only reads or writes its field, with no checks and no derived values. Numeric fields stay
 * zero and string fields stay null until a setter runs. toString joins most fields into one
 * comma-separated key=value line for logging.
 */
package cn.edu.garmero.wordsnet_d.bean.json;

public class SmallClassIntroduction {
    /**
     * The identifier and timestamp fields here are longs, but creatorId on the next line is an
     * int, so its getter and setter use a different type from adminId, id and huanxinId.
     */
    private long gmtCreate, gmtModified, huanxinId, id, adminId;
    private int memberMax, creatorId, punchCount, punchDayTotalCount,
            memberCount, memberMaxAward, level, schoolRank, totalRank,
            recommendValue;
    /**
     * Nothing in this class computes punchRate from punchCount or punchDayTotalCount. Whoever
     * fills the bean must set all three so they stay consistent.
     */
    private double punchRate;
    /**
     * All five strings are null until set. String concatenation in toString then prints them as
     * the text "null" rather than failing.
     */
    private String name, logoUrl, description, tagsForDisplay, rule;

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
        // memberMaxAward and rule are left out of this output, and tagsForDisplay is printed under
        // the key "tags". For example, a bean with only name set to "A" gives
        // "name=A,logoUrl=null,description=null,..." with 0 for the ints and longs and 0.0 for
        // punchRate.
        return "name=" + name + ",logoUrl=" + logoUrl + ",description=" + description +
                ",tags=" + tagsForDisplay + ",gmtCreate=" + gmtCreate + ",gmtModified=" +
                gmtModified + ",memberMax=" + memberMax + ",punchDayTotalCount=" + punchDayTotalCount +
                ",memberCount=" + memberCount + ",punchCount=" + punchCount + ",punchRate=" +
                punchRate + ",schoolRank=" + schoolRank + ",totalRank=" + totalRank + ",recommendValue=" +
                recommendValue + ",creatorId=" + creatorId + ",huanxinId=" + huanxinId + ",level=" +
                level + ",id=" + id + ",adminId=" + adminId;
    }
}
