/*
 * Parses Play's purchase JSON once, in the constructor, into fields, and keeps the raw text and
 * signature alongside them. IabHelper builds one only after verify accepts the signature. Missing
 * keys give empty strings or zero through optString, optLong and optInt, while text that is not a
 * JSON object throws JSONException.
 */
package com.welbetec.gaeagame.googlepay.googleinapp.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Play reports it: its purchase data (JSON) and Play's signature of that data.
 */
public class Purchase {
    private final String mItemType;
    private String mOrderId;
    private final String mPackageName;
    private final String mSku;
    private final long mPurchaseTime;
    private final int mPurchaseState;
    private String mDeveloperPayload;
    private final String mToken;
    private String mOriginalJson;
    private final String mSignature;

    public Purchase(String itemType, String json, String signature) throws JSONException {
        mItemType = itemType;
        // The raw text is kept because the signature covers these exact characters.
        // setOriginalJson can replace it later without changing the parsed fields or the
        // signature.
        mOriginalJson = json;
        JSONObject o = new JSONObject(json);
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        // SKU read from productId; Inventory keys owned purchases by it.
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        // Token used by consumeAsync. It is empty when the key is absent, which consume reports as
        // a missing token.
        mToken = o.optString("purchaseToken");
        mSignature = signature;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        mDeveloperPayload = developerPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public void setOriginalJson(String originalJson) {
        mOriginalJson = originalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
