package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean;

/**
 * 广告对象
 */

public class AdBean {
    /**
     * Two ads count as equal when their ids match, whatever the other fields hold.
     */
    public long id;
    public String title;
    public String subtitle;
    public String forwardUrl;
    public String imgUrl;
    public int position;

    @Override
    public boolean equals(Object obj) {
        return id == ((AdBean) obj).id;
    }
}
