/*
 * Holds one tag record as a mutable bean. The constructor fills every field at once, and the
 * getters and setters then read or replace single fields with no validation.
 */
package cn.edu.garmero.wordsnet_d.bean.json;

/**
 * 标签
 */
public class SmallClassTag {
    /**
     * weight, relationCount and type are ints. schoolId, the two timestamps and id are longs.
     */
    private int weight, relationCount, type;
    private long schoolId, gmtCreate, gmtModified, id;
    private String tagName;
    /**
     * @param weight        权重
     * @param type          类型
     */
    public SmallClassTag(String tagName, int type, int weight, long schoolId, int relationCount,
                         long gmtCreate, long gmtModified, long id) {
        // The argument order differs from the field order: tagName, type, weight, schoolId,
        // relationCount, gmtCreate, gmtModified, id. Because type and weight are adjacent ints,
        // swapping them at a call site still compiles and silently stores each value in the other
        // field.
        super();
        this.tagName = tagName;
        this.weight = weight;
        this.schoolId = schoolId;
        this.relationCount = relationCount;
        this.type = type;
        this.gmtCreate = gmtCreate;
        this.gmtModified = gmtModified;
        this.id = id;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public long getId() {
        return id;
    }

    public int getRelationCount() {
        return relationCount;
    }

    public long getSchoolId() {
        return schoolId;
    }

    public String getTagName() {
        return tagName;
    }

    public int getType() {
        return type;
    }

    public int getWeight() {
        return weight;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRelationCount(int relationCount) {
        this.relationCount = relationCount;
    }

    public void setSchoolId(long schoolId) {
        this.schoolId = schoolId;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
