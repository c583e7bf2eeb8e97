package cn.edu.garmero.wordsnet_d.bean.json;

import java.util.List;

/**
 * BaseBean subclass that wraps a list of ExchangeRecord entries.
 */
public class RecordResult extends BaseBean {
    public List<ExchangeRecord> records;
}
