/*
 * Shows the transaction history. Cached orders from WordDatabase are displayed first, then a sync
 * request goes to OrderService, with results delivered to resultHandler. Before display, orders
 * whose platform is 1 are removed from the list, and when nothing is left an empty-state view
 * replaces the list.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;
import cn.edu.garmero.wordsnet_d.adapter.OrderListAdapter;
import cn.edu.garmero.wordsnet_d.db.WordDatabase;
import cn.edu.garmero.wordsnet_d.net.OrderService;
import cn.edu.garmero.wordsnet_d.pay.Order;
import cn.edu.garmero.wordsnet_d.util.Logger;

import java.util.Iterator;
import java.util.List;

/**
 * 显示交易记录
 */
public class ConsumeRecordActivity extends WordBaseActivity {
    private ListView recordList;

    Handler resultHandler = new OrderResultHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consume_record);
        setTitleStyle(1);
        setTitleText("交易记录");
        recordList = (ListView)findViewById(R.id.lv_order);
        // 显示本地缓存
        loadRecords();
        // 请求最新的订单数据
        requestOrders();
    }

    /**
     * 显示本地缓存
     */
    void loadRecords() {
        List<Order> orderList = WordDatabase.getInstance(this).getOrders();
        filterIosOrders(orderList);
        // Checked after filtering, so a cache holding only platform 1 orders shows the empty view.
        if (orderList.size() == 0) {
            findViewById(R.id.cl_no_records).setVisibility(View.VISIBLE);
            recordList.setVisibility(View.GONE);
        } else {
            recordList.setAdapter(new OrderListAdapter(orderList, this));
        }
    }

    private void filterIosOrders(List<Order> orderList) {
        Logger.info("过滤ios交易记录,过滤前条数:" + orderList.size());
        Iterator<Order> orderIterator = orderList.iterator();
        while (orderIterator.hasNext()) {
            Order order = orderIterator.next();
            // Platform 1 marks an order to drop; every other value is kept.
            if (order.getPlatform() == 1) {
                orderIterator.remove();
                orderList.remove(order);
            }
        }
        Logger.info("过滤ios交易记录,过滤后条数:" + orderList.size());
    }

    /**
     * 请求订单数据，结果交给resultHandler处理
     */
    void requestOrders() {
        OrderService.getInstance(this).syncOrders(resultHandler);
    }
}
