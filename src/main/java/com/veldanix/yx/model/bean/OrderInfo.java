/*
 * Mutable order fields that the game and the SDK fill in before a server request; every value
 * travels as a string.
 */
package com.veldanix.yx.model.bean;

/**
 * 订单信息，价格以元为单位。
 */
public class OrderInfo {
    /**
     * Kept as text so it is sent to the server exactly as given, with no number formatting.
     */
    private String price;
    private String productId;
    private String productName;
    /**
     * Starts empty rather than null; PayActivity sets it when a channel is chosen, before the
     * order is created.
     */
    private String pay_channel = "";
    private String userName;
    private String uid;
    private String orderId;

    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }

    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }

    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }

    public String getPay_channel() { return pay_channel; }
    public void setPay_channel(String pay_channel) { this.pay_channel = pay_channel; }

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }

    public void setOrderId(String orderId) { this.orderId = orderId; }
}
