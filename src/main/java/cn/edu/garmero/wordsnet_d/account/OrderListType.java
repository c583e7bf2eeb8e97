/*
 * Gson type token that carries the generic type `List<Order>` for deserializing order arrays.
 */
package cn.edu.garmero.wordsnet_d.account;

import cn.edu.garmero.wordsnet_d.bean.json.Order;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class OrderListType extends TypeToken<List<Order>> {
    OrderListType(PurchaseRepository repository) {
    }
}
