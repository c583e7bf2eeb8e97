/*
 * Describes one ad display setting: a few scalar attributes plus the list of CustomAdItem entries
 * in adMains, all set and read through plain accessors. Nothing checks the values, and adMains
 * stays null until it is set.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.ad;

import java.util.List;

/**
 * 广告展示配置信息bean
 */

public class CustomAd {

    long attrId;
    int category;
    long companId;
    double attrValue;
    String explain;
    List<CustomAdItem> adMains;

    public List<CustomAdItem> getAdMains() {
        return adMains;
    }

    public long getAttrId() {
        return attrId;
    }

    public double getAttrValue() {
        return attrValue;
    }

    public int getCategory() {
        return category;
    }

    public long getCompanId() {
        return companId;
    }

    public String getExplain() {
        return explain;
    }

    public void setAdMains(List<CustomAdItem> adMains) {
        this.adMains = adMains;
    }

    public void setAttrId(long attrId) {
        this.attrId = attrId;
    }

    public void setAttrValue(double attrValue) {
        this.attrValue = attrValue;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setCompanId(long companId) {
        this.companId = companId;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    @Override
    public String toString() {
        // Prints only the size of adMains, or null when it is unset, and never the items
        // themselves. The colon after attrID and the comma before explain are full-width
        // characters, so splitting this text on ASCII commas leaves explain joined to the adMains
        // part.
        return "attrID：" + attrId + ",category:" + category +",companId:" + companId
                +",attrValue:" + attrValue+",adMains:" + (adMains==null?"null":""+adMains.size()) + "，explain:" + explain;
    }
}
