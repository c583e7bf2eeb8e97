/*
 * Collects what a share action needs: an optional bitmap, a share way, remote and local image
 * references, a title, content and a url. It also keeps a separate picture url and three content
 * strings under the weibo-prefixed names. All fields are private and are only passed through
 * getters and setters, so any choice between bitmap, local path and url is left to the caller.
 */
package cn.edu.garmero.wordsnet_d.bean.json;

import android.graphics.Bitmap;

import cn.edu.garmero.wordsnet_d.bean.enums.Enums;

/**
 * 分享相关信息集合类
 *
 */
public class ShareBean {

    /**
     * The setter stores the Bitmap reference itself, and this class neither copies nor recycles
     * it.
     */
    private Bitmap imgBt;//分享的图片
    private Enums.ShareWay shareWay;
    private String logoUrl;//网络图片地址
    /**
     * A local path kept apart from logoUrl, so one share can carry both a remote and a local image
     * reference.
     */
    private String localBtPath;
    private String title;//标题
    private String content;//分享内容
    private String url;

    private String weiboPicUrl;//微博分享所使用图片的地址
    /**
     * Three independent strings; nothing here decides which one is used.
     */
    private String weiboContentA;
    private String weiboContentB;
    private String weiboContentC;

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
