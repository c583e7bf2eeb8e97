package cn.edu.garmero.wordsnet_d.bean.json;

import cn.edu.garmero.wordsnet_d.bean.json.social.BoardItem;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable BaseBean subclass with the user's school name and rank and two BoardItem lists.
 */
public class RanksSchoolData extends BaseBean implements Serializable {

    public String myschool;
    public int myschoolrank;
    public List<BoardItem> top10;
    public List<BoardItem> near10;
}
