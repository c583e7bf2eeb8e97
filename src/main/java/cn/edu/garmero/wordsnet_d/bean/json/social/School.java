/*
 * Holds one school row, built either from explicit values or from the current row of an Android
 * Cursor. The accessors only read and write fields.
 */
package cn.edu.garmero.wordsnet_d.bean.json.social;

import android.database.Cursor;

/**
 * @Description:学校  用于数据库
 */
public class School {
    int id;
    String schoolName;
    int studentCount;
    int schoolLevel;
    int provinceId;
    int cityId;
    int regionId;
    /**
     * Unlike the long timestamps in the other beans, both timestamps here are kept as Strings
     * exactly as they come from the cursor.
     */
    String gmtCreate;
    String gmtModified;

    /**
     * The arguments are stored as given, with no checks on the ids, counts or level.
     */
    public School(int id, String schoolName, int studentCount, int schoolLevel, int provinceId,
                  int cityId, int regionId, String gmtCreate, String gmtModified) {
        this.id = id;
        this.schoolName = schoolName;
        this.studentCount = studentCount;
        this.schoolLevel = schoolLevel;
        this.provinceId = provinceId;
        this.cityId = cityId;
        this.regionId = regionId;
        this.gmtCreate = gmtCreate;
        this.gmtModified = gmtModified;

    }

    public School(Cursor cursor){
        // Columns are read by position: 0 id, 1 schoolName, 2 studentCount, 3 schoolLevel, 4
        // provinceId, 5 cityId, 6 regionId, 7 gmtCreate, 8 gmtModified. The query must select its
        // columns in exactly this order. The cursor must already be moved onto a row, because
        // Cursor getters read the current row.
        this(cursor.getInt(0), cursor.getString(1),
                cursor.getInt(2), cursor.getInt(3), cursor.getInt(4),
                cursor.getInt(5), cursor.getInt(6), cursor.getString(7),
                cursor.getString(8));

    }

    public int getCityId() {
        return cityId;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public String getGmtModified() {
        return gmtModified;
    }

    public int getId() {
        return id;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public int getRegionId() {
        return regionId;
    }

    public int getSchoolLevel() {
        return schoolLevel;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setGmtModified(String gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public void setRegionId(int regionId) {
        this.regionId = regionId;
    }

    public void setSchoolLevel(int schoolLevel) {
        this.schoolLevel = schoolLevel;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }
}
