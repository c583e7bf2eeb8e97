/*
 * Holds a parsed statistics reply: success flag, word count and message.
 */
package cn.edu.garmero.wordsnet_d.bean.essay;

public class EassyStatistics {
    public boolean success;
    public int wordsCount;
    public String message;
}
