/*
 * Reads province, city and region lists and school records from the youqu_location and
 * youqu_school tables, and writes school records back in bulk. It uses the connection held by
 * WordsDatabase. Each list method builds a SQL string and hands it to queryLocations or
 * querySchools. Those two map every cursor row into a Location or School and close the cursor
 * before returning. The location queries follow a hierarchy: provinces first, then cities or
 * regions filtered by a parent id, each ordered by its own id.
 */
package cn.edu.garmero.wordsnet_d.database;

import android.database.Cursor;

import cn.edu.garmero.wordsnet_d.bean.json.social.Location;
import cn.edu.garmero.wordsnet_d.bean.json.social.School;
import cn.edu.garmero.wordsnet_d.data.ResultCallback;
import cn.edu.garmero.wordsnet_d.util.DbUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationSchoolDao {
    /**
     * Created lazily by getInstance. The class keeps no other state, so every query reads through
     * WordsDatabase.getInstance() at the moment it runs.
     */
    public static LocationSchoolDao instance;

    public static LocationSchoolDao getInstance() {
        if (instance == null) {
            instance = new LocationSchoolDao();
        }
        return instance;
    }

    private WordsDatabase getDatabase() {
        return WordsDatabase.getInstance();
    }



    public List<Location> getCitiesByProvince(int provinceId) {
        // distinct keeps one row per city_id and city_name pair, even when several location rows
        // share that city.
        String sql = "select distinct city_id,city_name from youqu_location where province_id=" + provinceId + " order by city_id";
        return queryLocations(sql);
    }

    public List<Location> getProvinces() {
        String sql = "select distinct province_id,province_name from youqu_location order by province_id";
        return queryLocations(sql);
    }

    public List<School> searchSchools(int regionId, int schoolLevel, String namePrefix) {
            // Doubling single quotes keeps a name such as O'Neil from ending the SQL literal. The
            // trailing % makes this a prefix match, so an empty namePrefix matches every school with
            // this region and level.
            namePrefix = namePrefix.replace("'", "''");
            String sql = "select * from youqu_school where region_id=" + regionId + " and school_level=" + schoolLevel + " and school_name like '" + namePrefix + "%'" + " order by id";
            return querySchools(sql);
    }

    public List<School> querySchools(String sql) {
        List<School> list = new ArrayList<>();
        // The list keeps the order set by the query's order by clause. It is empty, not null, when
        // no row matches.
        Cursor cursor = DbUtil.rawQuery(getDatabase().getDatabase(), sql);
        while (cursor.moveToNext()) {
            list.add(new School(cursor));
        }
        cursor.close();
        return list;
    }

    public List<Location> getRegionsByCity(int cityId) {
        String sql = "select distinct region_id,region_name from youqu_location where city_id=" + cityId + " order by region_id";
        return queryLocations(sql);
    }

    public List<Location> queryLocations(String sql) {
        List<Location> list = new ArrayList<>();
        Cursor cursor = DbUtil.rawQuery(getDatabase().getDatabase(), sql);
        while (cursor.moveToNext()) {
            list.add(new Location(cursor));
        }
        cursor.close();
        return list;
    }

    public List<Location> getRegionsByProvince(int provinceId) {
        String sql = "select distinct region_id,region_name from youqu_location where province_id=" + provinceId + " order by region_id";
        return queryLocations(sql);
    }

    /**
     * 按名称前缀搜索省内 school_level=1 的学校
     */
    public List<School> searchSchoolsByProvince(int provinceId, String namePrefix) {

            namePrefix = namePrefix.replace("'", "''");
            // Uses the same quote doubling and trailing-% prefix match as searchSchools, but
            // filters by province and always by school_level 1.
            String sql = "select * from youqu_school where province_id=" + provinceId + " and school_level=1 and school_name like '"
                    + namePrefix + "%'" + " order by id";
            return querySchools(sql);

    }

    /**
     * 保存学校信息
     */
    public void saveSchools(final List<School> schools) {
        if (schools == null) {
            return;
        }

        // All replace statements run inside one DbUtil transaction. An exception reaches onError,
        // which only prints it, so the caller gets no result either way.
        DbUtil.runInTransaction(getDatabase().getDatabase(), new ResultCallback() {
            @Override
            public void onSuccess() {
                for (int i = 0; i < schools.size(); i++) {
                    School tf = schools.get(i);
                    // Values are positional, so they must follow the youqu_school column order:
                    // id, name, student count, level, province, city, region, then the two
                    // timestamps as quoted strings. A null name becomes SQL null; any other name
                    // has its single quotes doubled. replace into overwrites a row that conflicts
                    // on a unique key instead of failing.
                    String sql = "replace into youqu_school values ("
                            + tf.getId() + ","
                            + (tf.getSchoolName() == null ? "null" : "'" + tf.getSchoolName().replace("'", "''") + "'") + ","
                            + tf.getStudentCount() + ","
                            + tf.getSchoolLevel() + ","
                            + tf.getProvinceId() + ","
                            + tf.getCityId() + ","
                            + tf.getRegionId() + ",'"
                            + tf.getGmtCreate() + "','"
                            + tf.getGmtModified() + "')";
                    getDatabase().getDatabase().execSQL(sql);
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
    }

}
