package cn.edu.garmero.wordsnet_d.bean.json;

/**
 * One row of the balance lists (income or expense): the amount as shown, the item name and the
 * time in epoch milliseconds.
 */
public class BalanceBean {

    String price;
    String name;
    long time;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
