package cn.edu.garmero.wordsnet_d.bean.json;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Serializable BaseBean subclass with a board list of strings and three string-to-string maps.
 */
public class RanksData extends BaseBean implements Serializable {

    public List<String> board;
    public Map<String, String> idMap;
    public Map<String, String> inClassMap;
    public Map<String, String> picMap;
}
