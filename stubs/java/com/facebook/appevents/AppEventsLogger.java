// Stand-in for Facebook app events (see README).
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Facebook app events: records and logs each event it is given
 * ("name {params}" in EVENTS); nothing is sent anywhere.
 */
public class AppEventsLogger {

    /** Every event received, oldest first. */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());
    private static String appId;

    public static void activateApp(Application application, String applicationId) {
        appId = applicationId;
        record("fb_mobile_activate_app", null);
    }

    /** A logger, or null before activateApp. */
    public static AppEventsLogger newLogger(Context context) {
        // Gives null before activateApp, unlike the Facebook SDK, whose newLogger always returns a
        // logger.
        return appId == null ? null : new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName, parameters);
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        Bundle params = parameters == null ? new Bundle() : new Bundle(parameters);
        params.putString("_valueToSum", amount.toPlainString());
        params.putString("fb_currency", currency.getCurrencyCode());
        record("fb_mobile_purchase", params);
    }

    private static void record(String eventName, Bundle parameters) {
        Map<String, Object> values = new TreeMap<String, Object>();
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                values.put(key, parameters.get(key));
            }
        }
        String event = eventName + " " + values;
        EVENTS.add(event);
        Log.i("AppEventsStandIn", "app " + appId + ": " + event);
    }
}
