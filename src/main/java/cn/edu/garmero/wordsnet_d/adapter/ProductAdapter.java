/*
 * Binds a list of purchasable products into rows that show the name, the sale price and, when
 * there is a discount, the original price struck through, with at most one row marked as selected.
 * setSelectedPosition stores the chosen index and redraws, and setProducts swaps in a whole new
 * list and redraws.
 */
package cn.edu.garmero.wordsnet_d.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.pay.Product;

import java.util.List;

public class ProductAdapter extends BaseAdapter {
    private final Context context;
    private List<Product> products;
    /**
     * -1 never equals a valid position, so every row shows the unselected icon until a position is
     * set.
     */
    private int selectedPosition = -1;

    public ProductAdapter(List<Product> products, Context context) {
        this.products = products;
        this.context = context;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call instead of reusing convertView, so the discount
        // styling below never has to be undone for rows without a discount.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_product, null);
        ImageView checkBox = convertView.findViewById(R.id.item_selectable_icon);
        TextView nameText = convertView.findViewById(R.id.product_name);
        TextView salePriceText = convertView.findViewById(R.id.sale_price);
        TextView priceText = convertView.findViewById(R.id.price);

        checkBox.setVisibility(View.VISIBLE);

        Product product = products.get(position);
        nameText.setText(product.getProductName() + " = ");
        salePriceText.setText(product.getSalePrice() + "元");
        // Only a price strictly above the sale price counts as a discount; equal prices such as 30
        // and 30 leave the original-price view and sale colour as the layout sets them.
        if (product.getPrice() > product.getSalePrice()) {
            priceText.setText(product.getPrice() + "元");
            priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            priceText.setVisibility(View.VISIBLE);

            salePriceText.setTextColor(Color.rgb(255, 163, 55));
        }

        if (selectedPosition == position) {
            checkBox.setImageResource(R.drawable.selected);
        } else {
            checkBox.setImageResource(R.drawable.no_selected);
        }

        return convertView;
    }
}
