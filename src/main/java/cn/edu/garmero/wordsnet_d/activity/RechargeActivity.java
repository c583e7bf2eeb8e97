/*
 * Lists recharge products and starts an order for the one the user selects. The list is first
 * filled from WordDatabase with getProducts(0), then cleared and refilled in place when
 * OrderService.loadProducts replies with what 1 and a list, after which the adapter is notified.
 * selectedPosition stays -1 until a row is tapped. The pay button sends the chosen product's id,
 * as a string, to OrderService.createOrder, and a -1 reply shows a busy toast.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;
import cn.edu.garmero.wordsnet_d.adapter.ProductAdapter;
import cn.edu.garmero.wordsnet_d.db.WordDatabase;
import cn.edu.garmero.wordsnet_d.manager.OrderService;
import cn.edu.garmero.wordsnet_d.pay.Product;

import java.util.List;

public class RechargeActivity extends WordBaseActivity implements View.OnClickListener {


    ListView productList;
    private Button payButton;
    private TextView agreementText;

    List<Product> products;
    ProductAdapter productAdapter;
    /**
     * Index into products, or -1 while nothing is selected.
     */
    int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarStyle(1);
        setTitleText("支付宝充值");
        setContentView(R.layout.activity_recharge);
        productList = (ListView) findViewById(R.id.pay_lv);
        payButton = (Button) findViewById(R.id.pay_button);
        agreementText = (TextView) findViewById(R.id.pay_tv);
        products = WordDatabase.getInstance(this).getProducts(0);
        productAdapter = new ProductAdapter(products, this);
        productList.setAdapter(productAdapter);
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the already selected row skips the adapter refresh.
                if (selectedPosition != position) {
                    selectedPosition = position;
                    productAdapter.notifyDataSetChanged();
                }
            }
        });
        payButton.setOnClickListener(this);
        agreementText.setOnClickListener(this);

        loadProducts();
    }

    @Override
    public void onClick(View v) {
        if (v == payButton) {
            if (selectedPosition == -1) {
                Toast.makeText(this, "请先选择充值金额", Toast.LENGTH_SHORT).show();
            } else if (selectedPosition >= 0){
                // The product id is turned into a string by concatenation before being passed to
                // pay.
                pay(products.get(selectedPosition).getId() + "");
            }
        } else if (v == agreementText) {
            AgreementActivity.start(this, 0);
        }
    }


    void pay(String productId) {
        // Posts what 0 before the order request; payHandler has no case for it, and only -1 is
        // acted on.
        payHandler.sendMessage(payHandler.obtainMessage(0));
        OrderService.getInstance(this).createOrder(productId, payHandler);
    }


    Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1: {
                    Toast.makeText(RechargeActivity.this, "服务器繁忙", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    };

    void loadProducts() {
        OrderService.getInstance(this).loadProducts(productHandler);
    }

    Handler productHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    // A null payload keeps the current list. selectedPosition is not reset, so
                    // after a refill it points to whatever product now sits at that index.
                    if (msg.obj != null && products != null) {
                        products.clear();
                        // msg.obj is cast unchecked to a Product list, so OrderService must
                        // deliver that type with what 1.
                        products.addAll((List<Product>) msg.obj);
                        productAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    };

}
