/*
 * Plain data holder: a success flag with a list of ExchangeRecord entries.
 */
package cn.edu.garmero.wordsnet_d.data.javabean;

import java.util.List;

public class RecordResult {
    public boolean success;
    public List<ExchangeRecord> records;
}
