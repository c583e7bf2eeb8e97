/*
 * Carries the content of one share action: title and body text, an image given as a Bitmap, a
 * local file path or a logo URL, the link to share, three weibo text variants with a weibo picture
 * URL, and the chosen ShareWay. Every field is private, with a plain getter and setter and no
 * checks, so any of them stays null until it is set.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean;

import android.graphics.Bitmap;

import cn.edu.garmero.wordsnet_d.bean.enums.Enums;

public class ShareBean {
    private String title;
    private String content;
    /**
     * In-memory image; unlike the path and URL fields it holds the pixels themselves.
     */
    private Bitmap imgBt;
    private String localBtPath;
    private String logoUrl;
    private String url;
    /**
     * Three weibo texts kept side by side; this class does not choose between them.
     */
    private String weiboContentA;
    private String weiboContentB;
    private String weiboContentC;
    private String weiboPicUrl;
    /**
     * The share channel as an Enums.ShareWay value; null until setShareWay is called.
     */
    private Enums.ShareWay shareWay;

    public String getContent() {
        return content;
    }

    public Bitmap getImgBt() {
        return imgBt;
    }

    public String getLocalBtPath() {
        return localBtPath;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public Enums.ShareWay getShareWay() {
        return shareWay;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getWeiboContentA() {
        return weiboContentA;
    }

    public String getWeiboContentB() {
        return weiboContentB;
    }

    public String getWeiboContentC() {
        return weiboContentC;
    }

    public String getWeiboPicUrl() {
        return weiboPicUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImgBt(Bitmap imgBt) {
        this.imgBt = imgBt;
    }

    public void setLocalBtPath(String localBtPath) {
        this.localBtPath = localBtPath;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setShareWay(Enums.ShareWay shareWay) {
        this.shareWay = shareWay;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWeiboContentA(String weiboContentA) {
        this.weiboContentA = weiboContentA;
    }

    public void setWeiboContentB(String weiboContentB) {
        this.weiboContentB = weiboContentB;
    }

    public void setWeiboContentC(String weiboContentC) {
        this.weiboContentC = weiboContentC;
    }

    public void setWeiboPicUrl(String weiboPicUrl) {
        this.weiboPicUrl = weiboPicUrl;
    }

}
