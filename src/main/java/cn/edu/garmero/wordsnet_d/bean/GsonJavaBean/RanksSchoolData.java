/*
 * Serializable school ranking reply: the user's school name and rank, plus top10 and near10 lists
 * of BoardItem.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean;

import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.social.BoardItem;

import java.io.Serializable;
import java.util.List;

public class RanksSchoolData extends BaseBean implements Serializable{

    public String myschool;
    public int myschoolrank;
    public List<BoardItem> near10;
    public List<BoardItem> top10;

}
