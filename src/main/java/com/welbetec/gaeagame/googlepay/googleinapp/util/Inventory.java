/*
 * Two SKU-keyed maps filled by IabHelper's inventory query: product details and verified owned
 * purchases. IabHelper writes the package-private maps directly, and callers read through the SKU
 * lookups, which return null for unknown SKUs.
 */
package com.welbetec.gaeagame.googlepay.googleinapp.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What an inventory query found: product details and the (verified) purchases still owned.
 */
public class Inventory {
    final Map<String, SkuDetails> mSkuMap = new HashMap<>();
    final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public boolean hasDetails(String sku) {
        return mSkuMap.containsKey(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    /**
     * Returns a copy, so changing the list does not change the map.
     */
    List<String> getAllOwnedSkus() {
        return new ArrayList<>(mPurchaseMap.keySet());
    }

    @Override
    public String toString() {
        return "Inventory(skus:" + mSkuMap.keySet() + ", owned:" + mPurchaseMap.keySet() + ")";
    }
}
