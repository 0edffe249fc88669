/*
 * Starts the attribution and analytics SDKs when the application starts, and forwards login,
 * registration and custom events to them. init starts AppsFlyer only when a dev key is configured
 * and creates the Branch instance. It activates Facebook app events only when a Facebook app id is
 * configured. Every event goes to AppsFlyer through trackEvent, and registration is logged to
 * Facebook as well.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import io.branch.referral.Branch;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告与归因 SDK（AppsFlyer、Branch、Facebook 事件）的启动与事件上报；每个 SDK 调用各自 try
 */
public class GaeaGameADUtil {

    private static final String TAG = "GaeaGameADUtil";

    public static void init(Application application) {
        try {
            if (!TextUtils.isEmpty(GaeaConfig.Appflyer_Dev_Key)) {
                AppsFlyerLib.getInstance().startTracking(application, GaeaConfig.Appflyer_Dev_Key);
            }
        } catch (Exception e) {
            GaeaLog.exception(TAG, e);
        }
        try {
            Branch.getAutoInstance(application);
        } catch (Exception e) {
            GaeaLog.exception(TAG, e);
        }
        try {
            if (!TextUtils.isEmpty(GaeaConfig.AppId_fb)) {
                AppEventsLogger.activateApp(application, GaeaConfig.AppId_fb);
            }
        } catch (Exception e) {
            GaeaLog.exception(TAG, e);
        }
    }

    public static void setCustomEvent(Context context, String eventName, String category, String action, String label) {
        // The three values go into the AppsFlyer event map under the keys category, action and
        // label. HashMap accepts null, so null arguments are sent as null values.
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("category", category);
        values.put("action", action);
        values.put("label", label);
        trackEvent(context, eventName, values);
    }

    public static void setLoginEvent(Context context, String type) {
        Map<String, Object> values = new HashMap<String, Object>();
        // Uses AppsFlyer's predefined login event and parameter names.
        values.put("af_login_method", type);
        trackEvent(context, "af_login", values);
    }

    /** Registration goes to AppsFlyer and to Facebook app events. */
    public static void setRegistEvent(Context context, String type) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("af_registration_method", type);
        trackEvent(context, "af_complete_registration", values);
        try {
            // Checked again here because init only activates Facebook app events when this id is
            // set.
            if (!TextUtils.isEmpty(GaeaConfig.AppId_fb)) {
                Bundle params = new Bundle();
                params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, type);
                AppEventsLogger.newLogger(context).logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);
            }
        } catch (Exception e) {
            GaeaLog.exception(TAG, e);
        }
    }

    private static void trackEvent(Context context, String eventName, Map<String, Object> values) {
        try {
            // An exception from AppsFlyer is logged and not thrown to the caller, so a tracking
            // failure does not interrupt a login or registration flow.
            AppsFlyerLib.getInstance().trackEvent(context, eventName, values);
        } catch (Exception e) {
            GaeaLog.exception(TAG, e);
        }
    }
}
