/*
 * Wraps the server's recharge reply: BaseBean's success flag and message plus the product list,
 * which stays null until set.
 */
package cn.edu.garmero.wordsnet_d.bean.json;

import java.util.List;

import cn.edu.garmero.wordsnet_d.bean.pay.Product;

/**
 * The recharge products offered by the server.
 */
public class ProductList extends BaseBean {

    List<Product> list;

    public List<Product> getList() {
        return list;
    }

    public void setList(List<Product> list) {
        this.list = list;
    }
}
