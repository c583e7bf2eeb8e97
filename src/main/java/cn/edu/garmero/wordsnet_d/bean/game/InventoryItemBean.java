package cn.edu.garmero.wordsnet_d.bean.game;

/**
 * One kind of arena tool in the player's inventory, as the server sends it: the tool's id (901 to
 * 905), how many the player holds and its price in beans.
 */
public class InventoryItemBean {
    private long id;
    private long amount;
    private long price;

    public long getId() {
        return id;
    }

    public long getAmount() {
        return amount;
    }

    public long getPrice() {
        return price;
    }
}
