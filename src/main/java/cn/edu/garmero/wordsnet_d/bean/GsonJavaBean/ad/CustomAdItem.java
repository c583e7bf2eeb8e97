/*
 * Holds the fields of one ad entry, the element type of CustomAd's adMains list, with plain
 * getters and setters and no checks. Primitive fields read 0 or 0.0 until they are set, and
 * strings read null.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.ad;

public class CustomAdItem {

    long advertiserId;
    /**
     * This is a boxed Long, unlike the primitive long companId in CustomAd, so it can be null.
     * Unboxing it then throws NullPointerException, for example when it is compared by == with the
     * long from CustomAd.getCompanId().
     */
    Long companId;
    long mainId;
    String picLink;
    double prValue;
    String subtitle;
    String skipLink;
    String title;
    int type;

    public long getAdvertiserId() {
        return advertiserId;
    }

    public Long getCompanId() {
        return companId;
    }

    public long getMainId() {
        return mainId;
    }

    public String getPicLink() {
        return picLink;
    }

    public double getPrValue() {
        return prValue;
    }

    public String getSkipLink() {
        return skipLink;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setAdvertiserId(long advertiserId) {
        this.advertiserId = advertiserId;
    }

    public void setCompanId(Long companId) {
        this.companId = companId;
    }

    public void setMainId(long mainId) {
        this.mainId = mainId;
    }

    public void setPicLink(String picLink) {
        this.picLink = picLink;
    }

    public void setPrValue(double prValue) {
        this.prValue = prValue;
    }

    public void setSkipLink(String skipLink) {
        this.skipLink = skipLink;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }
}
