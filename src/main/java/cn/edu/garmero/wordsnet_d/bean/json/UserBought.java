/*
 * Pairs a uid with a list of Order entries, on top of BaseBean. The setter stores the list
 * reference as passed, so the caller and this bean share one list.
 */
package cn.edu.garmero.wordsnet_d.bean.json;

import java.util.List;

public class UserBought extends BaseBean{
    int uid;
    List<Order> boughtAll;

    public List<Order> getBoughtAll() {
        return boughtAll;
    }

    public int getUid() {
        return uid;
    }

    public void setBoughtAll(List<Order> boughtAll) {
        this.boughtAll = boughtAll;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
