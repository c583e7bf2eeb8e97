/*
 * Holds one advertisement's fields. Two ads count as equal when their ids match, and the hash
 * folds the 64-bit id into an int so that it agrees with that equality.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean;

/**
 * 广告对象
 */

public class AdBean {
    public long id;
    public String title;
    public String subtitle;
    public String forwardUrl;
    public String imgUrl;
    public int position;

    @Override
    public boolean equals(Object obj) {
        return obj instanceof AdBean && id == ((AdBean) obj).id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
