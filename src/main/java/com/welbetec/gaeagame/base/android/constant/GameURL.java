/*
 * Builds the server endpoint URLs by appending fixed paths to one shared host. The host starts as
 * a built-in default and is replaced when initGameURLHost reads gaea_url_host from application
 * meta-data through GaeaGame.CONTEXT. That call therefore needs the context to be set first, and
 * any getter used before it returns a default-host URL.
 */
package com.welbetec.gaeagame.base.android.constant;

import android.text.TextUtils;

import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GameUtils;

/**
 * Gaea 服务器地址：host 来自 Manifest 的 gaea_url_host
 */
public class GameURL {

    private static final String DEFAULT_HOST = "http://passport.studio.example";
    private static String host = DEFAULT_HOST;

    /** Reads gaea_url_host from the manifest; the default host when absent. */
    public static void initGameURLHost() {
        String value = GameUtils.getApplicationMetaData(GaeaGame.CONTEXT, "gaea_url_host");
        // Trims spaces and strips every trailing slash. A meta-data value ending in "//" therefore
        // becomes a host that each "/..." path joins with a single slash. An empty or missing
        // value restores the default host.
        host = TextUtils.isEmpty(value) ? DEFAULT_HOST : value.trim().replaceAll("/+$", "");
    }

    public static String getInitURL() {
        return host + "/sdk/init";
    }

    public static String getAppConfigURL() {
        return host + "/sdk/appconfig";
    }

    public static String getLoginURL() {
        return host + "/user/login";
    }

    public static String getRegisterURL() {
        return host + "/user/register";
    }

    public static String getSocialLoginURL() {
        return host + "/user/sociallogin";
    }

    public static String getResetPasswordURL() {
        return host + "/user/resetpassword";
    }

    public static String getBindEmailURL() {
        return host + "/user/bindemail";
    }

    public static String getUserCenterURL() {
        return host + "/usercenter";
    }

    public static String getCreateOrderURL() {
        return host + "/pay/createorder";
    }

    public static String geGoodInfoURL() {
        return host + "/pay/goodinfo";
    }

    public static String getGooglePaymentURL() {
        return host + "/pay/googlepayment";
    }

    public static String getWebPayURL() {
        return host + "/pay/webpay";
    }
}
