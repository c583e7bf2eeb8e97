/*
 * Holds one order with its product, display name and price text, amount, buyer and user ids,
 * times, platform, pay channel and trade status, on top of BaseBean, through plain getters and
 * setters. Trade status uses the three TRADE_ constants, 0, 1 and 2.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean;

public class Order extends BaseBean {
    public static final int TRADE_CREATE = 0;
    public static final int TRADE_SUCCESS = 1;
    public static final int TRADE_CANCEL = 2;

    //Order id
    private long id;
    private long productType;
    private String displayName;
    private int productId;
    private String displayPrice;
    private int buyerId;
    private long gmtCreate;
    private long gmtModified;
    private int userId;
    /**
     * A String kept apart from the numeric id field; the two are set independently.
     */
    private String orderId;
    /**
     * Numeric amount stored apart from displayPrice; neither is derived from the other in this
     * class.
     */
    private double orderAmount;
    private long orderTime;
    private long platform;
    /**
     * An Integer, so it can be null, whereas the other numeric fields default to zero.
     */
    private Integer payChannel;
    private long transfered;
    /**
     * Starts at TRADE_SUCCESS (1) rather than TRADE_CREATE (0), so an Order whose status is never
     * set reads as successful.
     */
    private int tradeStatus = TRADE_SUCCESS;


    public int getBuyerId() {
        return buyerId;
    }

    public void setBuyerId(int buyerId) {
        this.buyerId = buyerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayPrice() {
        return displayPrice;
    }

    public void setDisplayPrice(String displayPrice) {
        this.displayPrice = displayPrice;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public double getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(double orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }

    public Integer getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(Integer payChannel) {
        this.payChannel = payChannel;
    }

    public long getPlatform() {
        return platform;
    }

    public void setPlatform(long platform) {
        this.platform = platform;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getTradeStatus() {
        return tradeStatus;
    }

    public void setTradeStatus(int tradeStatus) {
        this.tradeStatus = tradeStatus;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getProductType() {
        return productType;
    }

    public void setProductType(long productType) {
        this.productType = productType;
    }

    public long getTransfered() {
        return transfered;
    }

    public void setTransfered(long transfered) {
        this.transfered = transfered;
    }
}
