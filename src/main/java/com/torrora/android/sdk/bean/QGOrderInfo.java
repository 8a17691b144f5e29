/*
 * A plain holder for one order's details. Each string field starts null and amount starts at 0.0
 * until its setter runs, and nothing here checks or converts a value.
 */
package com.torrora.android.sdk.bean;

public class QGOrderInfo {
    private String orderSubject;
    private String productOrderId;
    private String extrasParams;
    private String goodsId;
    private String suggestCurrency;
    /**
     * The amount is a double, so a price such as 0.1 is kept as the nearest binary fraction rather
     * than exactly.
     */
    private double amount;

    public String getOrderSubject() {
        return orderSubject;
    }

    public void setOrderSubject(String orderSubject) {
        this.orderSubject = orderSubject;
    }

    public String getProductOrderId() {
        return productOrderId;
    }

    public void setProductOrderId(String productOrderId) {
        this.productOrderId = productOrderId;
    }

    public String getExtrasParams() {
        return extrasParams;
    }

    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getSuggestCurrency() {
        return suggestCurrency;
    }

    public void setSuggestCurrency(String suggestCurrency) {
        this.suggestCurrency = suggestCurrency;
    }

    public double getAmount() {
        return amount;
    }

    /**
     * Any value is accepted here, zero and negative amounts included.
     */
    public void setAmount(double amount) {
        this.amount = amount;
    }
}
