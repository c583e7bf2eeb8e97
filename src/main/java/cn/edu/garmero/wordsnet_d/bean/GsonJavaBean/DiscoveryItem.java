/*
 * Public-field record of one discovery entry: title, subtitle, icon, forward URL, id, position and
 * version.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean;

public class DiscoveryItem {
    public String forwardUrl;
    public String icon;
    public int id;
    public int position;
    public String subtitle;
    public String title;
    public int version;
}
