/*
 * A payment the game asks for; ShBSDK.pay turns it into the channel's order parameters.
 */
package com.talvavia.rhsdk.entity;

/**
 * ShBSDK.pay reads four fields: order becomes cpOrderId, price becomes amount, ext becomes
 * callbackInfo and paySign becomes aliPaySign in the channel's JSON order.
 */
public class PayParams {
    private String order;
    private String productName;
    /**
     * Kept as a String and put into the JSON unchanged, so the channel receives the amount as
     * text, not as a number.
     */
    private String price;
    private String paySign;
    private String ext;
    private String token;

    public String getOrder() {
        return order;
    }

    public String getPrice() {
        return price;
    }

    public String getPaySign() {
        return paySign;
    }

    public String getExt() {
        return ext;
    }

    /**
     * Unlike the result types, these setters return void, so they can't be chained.
     */
    public void setOrder(String order) {
        this.order = order;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPaySign(String paySign) {
        this.paySign = paySign;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "PayParams{order=" + order + ", productName=" + productName + ", price=" + price
                + ", paySign=" + paySign + ", ext=" + ext + ", token=" + token + "}";
    }
}
