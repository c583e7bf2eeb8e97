package cn.edu.garmero.wordsnet_d.bean.json;

import java.util.List;

import cn.edu.garmero.wordsnet_d.bean.json.social.School;

/**
 * Schools returned by the server for one region or province.
 */
public class SchoolList extends BaseBean {

    List<School> schoollist;

    public List<School> getSchoollist() {
        return schoollist;
    }

    public void setSchoollist(List<School> schoollist) {
        this.schoollist = schoollist;
    }
}
