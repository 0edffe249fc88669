/*
 * Serializable holder for one purchase request, carried as an Intent extra and read by the
 * purchase dialog. Besides the product, server, role and order fields, it keeps a numeric channel
 * id and a channel name. The constructor derives the name from the configured PAY_CHANNEL value,
 * and setPayChannelId can later replace it for ids 11 to 15. setPayChannel overrides the name
 * directly, so whichever setter runs last decides it.
 */
package com.welbetec.gaeagame.gaeapay.model;

import com.welbetec.gaeagame.gaeapay.GaeaGamePayConstant;

import java.io.Serializable;

public class GaeaGamePayInfo implements Serializable{
    private String productId;
    private String productName;
    private String payExt;
    private String serverId;
    private String roleId;
    private String gameOrderNo;
    private String productPrice;
    private String productCurrency;
    /**
     * Copied from the configured channel mask when the object is built.
     */
    private int payChannelId = GaeaGamePayConstant.PAY_CHANNEL;
    /**
     * Channel name that the purchase dialog passes to the payment class's constructor.
     */
    private String payChannel;

    public GaeaGamePayInfo() {
        // Only a value equal to one of these cases gets its own name; for example, 3 (bits 1 and
        // 2) or 0 falls to "mulpay".
        switch (payChannelId) {
            case 1:
                payChannel = "google";
                break;
            case 2:
                payChannel = "mycard";
                break;
            case 16:
                payChannel = "bluepay";
                break;
            case 8:
                payChannel = "onestore";
                break;
            case 32:
                payChannel = "developer";
                break;
            case 4:
                payChannel = "dgd";
                break;
            default:
                payChannel = "mulpay";
                break;
        }
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPayExt() {
        return payExt;
    }

    public void setPayExt(String payExt) {
        this.payExt = payExt;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getGameOrderNo() {
        return gameOrderNo;
    }

    public void setGameOrderNo(String gameOrderNo) {
        this.gameOrderNo = gameOrderNo;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductCurrency() {
        return productCurrency;
    }

    public void setProductCurrency(String productCurrency) {
        this.productCurrency = productCurrency;
    }

    public int getPayChannelId() {
        return payChannelId;
    }

    /**
     * Only ids 11 to 15 change payChannel; any other id, such as 1, updates payChannelId but
     * leaves the name chosen by the constructor or setPayChannel.
     */
    public void setPayChannelId(int payChannelId) {
        this.payChannelId = payChannelId;
        switch (payChannelId) {
            case 11:
                payChannel =  "bluepay_thailand";
                break;
            case 12:
                payChannel = "bluepay_vietnam";
                break;
            case 13:
                payChannel = "bluepay_indonesia";
                break;
            case 14:
                payChannel = "bluepay_china";
                break;
            case 15:
                payChannel = "developer";
                break;
            default:
                break;
        }
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, with string values in single quotes and the
        // numeric channel id unquoted.
        return "GaeaGamePayInfo{" +
                "productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", payExt='" + payExt + '\'' +
                ", serverId='" + serverId + '\'' +
                ", roleId='" + roleId + '\'' +
                ", gameOrderNo='" + gameOrderNo + '\'' +
                ", productPrice='" + productPrice + '\'' +
                ", productCurrency='" + productCurrency + '\'' +
                ", payChannelId=" + payChannelId +
                ", payChannel='" + payChannel + '\'' +
                '}';
    }
}
