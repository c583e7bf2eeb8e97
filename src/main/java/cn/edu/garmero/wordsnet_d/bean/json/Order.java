/*
 * BaseBean subclass that holds one order's ids, amounts, timestamps and status in private fields
 * with getters and setters. tradeStatus starts at 1, and the TRADE constants name the values 0, 1
 * and 2.
 */
package cn.edu.garmero.wordsnet_d.bean.json;

public class Order extends BaseBean {

    private long id;
    private String orderId;
    private int buyerId;
    /**
     * The amount is a double, while displayPrice is a separate string. The two are stored
     * independently, and nothing here derives one from the other.
     */
    private double orderAmount;
    private long gmtCreate;
    private long gmtModified;
    private long orderTime;
    private String displayName;
    private String displayPrice;
    private long platform;
    /**
     * Integer rather than int, so this is the only field here that can be null; unboxing a null
     * getPayChannel result into an int throws NullPointerException.
     */
    private Integer payChannel;
    private long productType;
    private int productId;
    private int userId;
    private long transfered;
    /**
     * Starts at 1, the value of TRADE_SUCCESS, so a new Order reads as succeeded until
     * setTradeStatus is called.
     */
    private int tradeStatus = 1;
    /**
     * setTradeStatus accepts any int and does not check it against these three values.
     */
    public static final int TRADE_CREATE = 0;
    public static final int TRADE_SUCCESS = 1;
    public static final int TRADE_CANCEL = 2;
    public int getBuyerId() {
        return buyerId;
    }
    public String getDisplayName() {
        return displayName;
    }
    public String getDisplayPrice() {
        return displayPrice;
    }
    public long getGmtCreate() {
        return gmtCreate;
    }
    public long getGmtModified() {
        return gmtModified;
    }
    public long getId() {
        return id;
    }
    public double getOrderAmount() {
        return orderAmount;
    }
    public String getOrderId() {
        return orderId;
    }
    public long getOrderTime() {
        return orderTime;
    }
    public Integer getPayChannel() {
        return payChannel;
    }
    public long getPlatform() {
        return platform;
    }
    public int getProductId() {
        return productId;
    }
    public long getProductType() {
        return productType;
    }
    public int getTradeStatus() {
        return tradeStatus;
    }
    public long getTransfered() {
        return transfered;
    }
    public int getUserId() {
        return userId;
    }
    public void setBuyerId(int buyerId) {
        this.buyerId = buyerId;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    public void setDisplayPrice(String displayPrice) {
        this.displayPrice = displayPrice;
    }
    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }
    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }
    public void setId(long id) {
        this.id = id;
    }
    public void setOrderAmount(double orderAmount) {
        this.orderAmount = orderAmount;
    }
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }
    public void setPayChannel(Integer payChannel) {
        this.payChannel = payChannel;
    }
    public void setPlatform(long platform) {
        this.platform = platform;
    }
    public void setProductId(int productId) {
        this.productId = productId;
    }
    public void setProductType(long productType) {
        this.productType = productType;
    }
    public void setTradeStatus(int tradeStatus) {
        this.tradeStatus = tradeStatus;
    }
    public void setTransfered(long transfered) {
        this.transfered = transfered;
    }
    public void setUserId(int userId) {
        this.userId = userId;
    }

}
