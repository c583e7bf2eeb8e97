/*
 * Public-field record for one discovery entry, with no logic of its own.
 */
package cn.edu.garmero.wordsnet_d.bean.json;

/**
 * 发现页条目
 *
 */
public class DiscoveryItem {

    public int id;
    public String title;
    public String subtitle;
    public String icon;
    public String forwardUrl;
    public int position;
    public int version;
}
