/*
 * Holds one purchasable item, read from a database row or built from values: name, type, price,
 * sale price, id and zmWealth. compareTo orders products by zmWealth alone, so sorting puts the
 * smallest zmWealth first and treats equal zmWealth as equal whatever the prices.
 */
package cn.edu.garmero.wordsnet_d.bean.pay;

import android.database.Cursor;

public class Product implements Comparable {
    private String product_name; // 商品名称
    private int product_type; // 商品种类
    private float price; // 商品价格
    private float salePrice; // 商品促销价格
    private int id;
    private int zmWealth;


    /**
     * price and salePrice are both float and adjacent, so swapping them compiles silently;
     * salePrice comes before id here.
     */
    public Product(String productName, int productType, float price, float salePrice, int id, int zmWealth) {
        super();
        this.product_name = productName;
        this.product_type = productType;
        this.price = price;
        this.id = id;
        this.salePrice = salePrice;
        this.zmWealth = zmWealth;
    }

    @Override
    public int compareTo(Object another) {
        Product p2 = (Product) another;
        if (this.getZmWealth() > p2.getZmWealth())
            return 1;
        if (this.getZmWealth() < p2.getZmWealth())
            return -1;
        return 0;
    }

    public int getId() {
        return id;
    }

    public float getPrice() {
        return price;
    }

    public String getProductName() {
        return product_name;
    }

    public int getProductType() {
        return product_type;
    }

    public float getSalePrice() {
        return salePrice;
    }

    public int getZmWealth() {
        return zmWealth;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setProductName(String productName) {
        this.product_name = productName;
    }

    public void setProductType(int productType) {
        this.product_type = productType;
    }

    public void setSalePrice(int salePrice) {
        this.salePrice = salePrice;
    }

    public void setZmWealth(int zmWealth) {
        this.zmWealth = zmWealth;
    }

    /**
     * Reads the cursor's current row, so the cursor must already be moved onto a row. Every named
     * column must exist, since getColumnIndex gives -1 for an unknown name.
     */
    public Product(Cursor cursor) {
        this(cursor.getString(cursor.getColumnIndex("product_name")),
                cursor.getInt(cursor.getColumnIndex("product_type")),
                cursor.getFloat(cursor.getColumnIndex("price")),
                cursor.getFloat(cursor.getColumnIndex("sale_price")),
                cursor.getInt(cursor.getColumnIndex("id")),
                cursor.getInt(cursor.getColumnIndex("zmWealth")));
    }

}
