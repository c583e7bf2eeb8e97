/*
 * Public-field record that pairs an int value with a long modification time.
 */
package cn.edu.garmero.wordsnet_d.bean.json;

public class ExchangeRecord {
    public int value;
    public long gmtModified;
}
