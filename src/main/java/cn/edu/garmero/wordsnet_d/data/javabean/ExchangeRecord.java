/*
 * Plain data holder for one exchange record: an int value and a long gmtModified.
 */
package cn.edu.garmero.wordsnet_d.data.javabean;

public class ExchangeRecord {
    public int value;
    public long gmtModified;
}
