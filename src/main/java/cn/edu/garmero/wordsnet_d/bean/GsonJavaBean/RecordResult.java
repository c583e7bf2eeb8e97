/*
 * Wraps a public list of ExchangeRecord on top of BaseBean.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean;

import java.util.List;

public class RecordResult extends BaseBean {

    public List<ExchangeRecord> records;
}
