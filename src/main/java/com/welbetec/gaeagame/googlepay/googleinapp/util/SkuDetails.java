package com.welbetec.gaeagame.googlepay.googleinapp.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product as Play's getSkuDetails describes it (JSON).
 */
public class SkuDetails {
    private final String mJson;
    private final JSONObject mJsonObject;

    public SkuDetails(String json) throws JSONException {
        mJson = json;
        // Invalid JSON throws here. The getters use opt*, so missing fields give "" or 0.
        mJsonObject = new JSONObject(json);
    }

    public String getJson() {
        return mJson;
    }

    public String getSku() {
        return mJsonObject.optString("productId");
    }

    public String getType() {
        return mJsonObject.optString("type");
    }

    /** Formatted price with its currency sign, e.g. "US$4.99". */
    public String getPrice() {
        return mJsonObject.optString("price");
    }

    public String getTitle() {
        return mJsonObject.optString("title");
    }

    public String getDescription() {
        return mJsonObject.optString("description");
    }

    /** The price as a number in text: price_amount_micros / 1e6. */
    public String getPriceAmount() {
        // For example, 4990000 micros gives "4.99" and a missing field gives "0.0". Amounts of
        // 10^7 or more print in E notation, for example "1.0E7".
        return String.valueOf(mJsonObject.optLong("price_amount_micros") / 1e6);
    }

    /** ISO 4217 code of the price, e.g. "USD". */
    public String getCurrency() {
        return mJsonObject.optString("price_currency_code");
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
