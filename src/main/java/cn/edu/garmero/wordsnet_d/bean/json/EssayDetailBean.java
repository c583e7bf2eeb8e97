/*
 * Serializable public-field record of one essay's id, title, content and word count.
 */
package cn.edu.garmero.wordsnet_d.bean.json;

import java.io.Serializable;

public class EssayDetailBean implements Serializable {
    public int id;
    public String title;
    public String content;
    public int wordCount;
}
