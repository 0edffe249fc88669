package com.welbetec.gaeagame.gaeapay.model;

import java.io.Serializable;

/**
 * A finished or pending order as the pay channels report it (store price, raw amount, order numbers).
 */
public class GaeaGameOrderInfo implements Serializable {
    /**
     * These fields are the default serialized form, so renaming, removing or retyping one breaks
     * reading objects serialized earlier.
     */
    private String productId;
    /** Store price without the currency sign, e.g. "4.99". */
    private String amount;
    /** Currency sign of the store price, e.g. "US$". */
    private String currency;
    /** Raw amount and currency code, for the ad platforms. */
    private String pay_amount;
    private String pay_currency;
    private String gaeaOrderNo;
    private String payExt;
    private String transNo;
    private String paySignData;
    /**
     * Every field is an unchecked String and stays null until its setter runs. Note that
     * payChannel is text here, not the int bit mask kept in GaeaGamePayConstant.
     */
    private String payChannel;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPay_amount() {
        return pay_amount;
    }

    public void setPay_amount(String pay_amount) {
        this.pay_amount = pay_amount;
    }

    public String getPay_currency() {
        return pay_currency;
    }

    public void setPay_currency(String pay_currency) {
        this.pay_currency = pay_currency;
    }

    public String getGaeaOrderNo() {
        return gaeaOrderNo;
    }

    public void setGaeaOrderNo(String gaeaOrderNo) {
        this.gaeaOrderNo = gaeaOrderNo;
    }

    public void setPayExt(String payExt) {
        this.payExt = payExt;
    }

    public String getTransNo() {
        return transNo;
    }

    public void setTransNo(String transNo) {
        this.transNo = transNo;
    }

    public void setPaySignData(String paySignData) {
        this.paySignData = paySignData;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }
}
