/*
 * A serializable order bean passed in intents to the payment screens and on to the payment binder
 * and result callback. payType stays null until PayActivity.payOrder sets it. The payment screens
 * read qkOrderNo as the order number they send to the stores, the server and the recharge URL.
 */
package com.torrora.android.sdk.bean;

import java.io.Serializable;

public class QGOrderInfo implements Serializable {

    private String orderSubject;
    private String productOrderId;
    private String extrasParams;
    /**
     * Stored as a float, so decimal prices are not exact; e.g. 0.1f is not exactly 0.1.
     */
    private float amount;
    private String callbackURL;
    private String goodsId;
    /**
     * HWPayWayActivity treats any non-null value as proof that an order was already placed.
     */
    private String payType;
    private String qkOrderNo;

    public String getOrderSubject() { return orderSubject; }
    public void setOrderSubject(String orderSubject) { this.orderSubject = orderSubject; }
    public String getProductOrderId() { return productOrderId; }
    public void setProductOrderId(String productOrderId) { this.productOrderId = productOrderId; }
    public String getExtrasParams() { return extrasParams; }
    public void setExtrasParams(String extrasParams) { this.extrasParams = extrasParams; }
    public float getAmount() { return amount; }
    public void setAmount(float amount) { this.amount = amount; }
    public String getCallbackURL() { return callbackURL; }
    public void setCallbackURL(String callbackURL) { this.callbackURL = callbackURL; }
    public String getGoodsId() { return goodsId; }
    public void setGoodsId(String goodsId) { this.goodsId = goodsId; }
    public String getPayType() { return payType; }
    public void setPayType(String payType) { this.payType = payType; }
    public String getQkOrderNo() { return qkOrderNo; }
    public void setQkOrderNo(String qkOrderNo) { this.qkOrderNo = qkOrderNo; }

    @Override
    public String toString() {
        // Lists all eight fields for logging, in an order that differs from the declarations.
        return "QGOrderInfo{orderSubject=" + orderSubject + ", productOrderId=" + productOrderId + ", amount=" + amount
                + ", goodsId=" + goodsId + ", payType=" + payType + ", qkOrderNo=" + qkOrderNo
                + ", callbackURL=" + callbackURL + ", extrasParams=" + extrasParams + "}";
    }
}
