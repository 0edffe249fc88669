// Stand-in for the AppsFlyer attribution SDK (see README).
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the AppsFlyer attribution SDK: records and logs each event it is given
 * ("name {key=value, ...}" in EVENTS); nothing is sent anywhere.
 */
public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerStandIn";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    /** Every event received, oldest first. */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());
    private String devKey;
    private AppsFlyerInAppPurchaseValidatorListener validatorListener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void startTracking(Application application, String devKey) {
        this.devKey = devKey;
        record("start", Collections.<String, Object>singletonMap("dev_key", devKey));
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        record(eventName, eventValues);
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        validatorListener = listener;
    }

    /**
     * Records the purchase; the stand-in has no validation server, so a registered listener hears
     * that validation failed.
     */
    public void validateAndTrackInAppPurchase(Context context, String publicKey, String signature,
            String purchaseData, String price, String currency, Map<String, String> additionalParameters) {
        Map<String, Object> values = new TreeMap<String, Object>();
        values.put("af_revenue", price);
        values.put("af_currency", currency);
        values.put("purchase_data", purchaseData);
        record("af_purchase_validate", values);
        if (validatorListener != null) {
            validatorListener.onValidateInAppFailure("no validation service (stand-in)");
        }
    }

    private void record(String name, Map<String, ?> values) {
        String event = name + " " + new TreeMap<String, Object>(values == null
                ? Collections.<String, Object>emptyMap() : values);
        EVENTS.add(event);
        Log.i(TAG, (devKey == null ? "(not started) " : "") + event);
    }
}
