/*
 * Serializable ranking reply: a board list of strings plus three string-to-string maps, on top of
 * BaseBean.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class RanksData extends BaseBean implements Serializable{
    public Map<String, String> inClassMap;
    public Map<String, String> idMap;
    public Map<String, String> picMap;
    public List<String> board;
}
