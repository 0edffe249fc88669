/*
 * Holds the SDK's configuration in shared static fields, filled in stages and then read through
 * the static getters. initLocalConfig reads the bundled gaeaconfig.json asset (game id, facebook
 * app id, pay channel), and setInitParameters caches the app's version name.
 * setConfigurationParameters then parses the server's init response into notice flags, legal URLs,
 * payment keys, social-login credentials and update data. initOperationConfig fetches banner and
 * update data asynchronously. initLocalConfig must run first, because the server's facebook appid
 * is checked against AppId_fb and the operation request sends game_id. Both update paths post
 * message 6 to GaeaGame.GaeaGameHandler.
 */
package com.welbetec.gaeagame.base.android;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.welbetec.gaeagame.base.android.constant.GameURL;
import com.welbetec.gaeagame.base.android.model.BannerItem;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.base.gaeagameaccount.notice.GaeaGameGaeaLoginNotice;
import com.welbetec.gaeagame.lib.http.GaeaResponse;
import com.welbetec.gaeagame.lib.http.IResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GaeaConfig {

    /**
     * Module version labels; the static block copies most of them into versionNameMap, which
     * getVersionName serialises into one JSON string.
     */
    public static final String GAEASDK_VERSION_NAME = "V2.4.0";
    public static final String GAEALIB_VERSION_NAME = "v1.0.0";
    public static final String GAEABASE_VERSION_NAME = "v1.0.0";
    public static final String GAEALOGIN_VERSION_NAME = "v1.0.0";
    public static final String GAEASHARE_VERSION_NAME = "v1.0.0";
    public static final String GAEAPAY_VERSION_NAME = "v1.0.0";
    public static final String GOOGLEPAY_VERSION_NAME = "v1.0.0";
    public static final String MYCARD_VERSION_NAME = "v1.0.0";
    public static final String ONESTORE_VERSION_NAME = "v1.0.0";
    public static final String BLUEPAY_VERSION_NAME = "v1.0.0";
    public static final String DGDPAY_VERSION_NAME = "v1.0.0";
    /**
     * The login types are distinct powers of two, so several fit in one int: Google plus guest
     * would be 1 | 8 = 9.
     */
    public static final int GAEA_LOGIN_TYPE_GOOGLE = 1;
    public static final int GAEA_LOGIN_TYPE_FACEBOOK = 2;
    public static final int GAEA_LOGIN_TYPE_TWITTER = 4;
    public static final int GAEA_LOGIN_TYPE_GUEST = 8;
    public static final int GAEA_LOGIN_TYPE_GAEA = 16;
    public final static String GAEA_SHARE_LINK_URL = "http://passport.studio.example/agreement/facebook";
    public final static String PLATFORM_SOURCE_BURNINGGAME = "burninggame";
    public final static String PLATFORM_SOURCE_OVEASEAS = "overseas";
    /**
     * Set from "loginbtn_ext" in the server's "other" object; optInt leaves 0 when that key is
     * absent.
     */
    public static int loginTypeOptions;
    public static int pay_channel_id;
    static String TAG = "GaeaCommonConfig";
    public static String game_id;
    public static String developer_product_id;
    /**
     * The "overseas" default only lasts until initLocalConfig runs, because optString there stores
     * "" when platform_source is missing from the asset.
     */
    public static String platform_source = PLATFORM_SOURCE_OVEASEAS;
    public static String APPSecret_fb;
    public static String AppId_fb;
    /**
     * Stays "" unless the local asset supplies appsflyer_key; an empty value in the asset throws
     * instead of being stored.
     */
    public static String Appflyer_Dev_Key = "";
    public static String callbackurl_fb;
    public static String shareLinkUrl = GAEA_SHARE_LINK_URL;
    public static String google_play_key;
    /**
     * Starts at 1, but initLocalConfig's optInt stores 0 when pay_channel is missing from the
     * asset.
     */
    public static int PAY_CHANNEL = 1;
    public static String INS_SHAREACTIVITY_NAME = "";
    public static String onestore_pay_key;
    public static String bluepay_key;
    public static int bluepay_appId;
    /**
     * Replaced whenever a "bluepay" object arrives; optString stores "" if that object has no
     * promotionId, so the "1000" default is lost.
     */
    public static String bluepay_promotionId = "1000";
    /**
     * Maps product id to product name from "android_product_id". Entries accumulate across calls
     * and are never removed, and a repeated id overwrites its name.
     */
    public static Map<String, String> payPromptMap = new HashMap<String, String>();//谷歌支付-商品
    public static String latest_version;
    public static String down_url;
    public static String oauthConsumerKey_twitter;
    public static String oauthConsumerSecret_twitter;
    public static String oauthCallback_twitter;
    /** Google AppAuth sign-in: redirect URI and OAuth client id. */
    public static String URIScheme;
    public static String clientId;
    public static String language;
    /**
     * Kept as the server's string; isForcedUpdate treats every value except "0" as forced.
     */
    public static String forced_update = "0";
    public static String marketPkg = "";
    /**
     * Defaults to true and is overridden only when the manifest meta-data CollectAndroidId exists.
     * The value is cast to Boolean, so a non-boolean entry throws ClassCastException out of
     * initLocalConfig, which catches only IO and JSON errors.
     */
    public static boolean isCollectAndroidID = true;
    /**
     * Built in setConfigurationParameters as "update_" plus the channel meta-data, and used as the
     * key of the update section to read.
     */
    public static String updateChannel;
    private static int accept_privacy;
    private static Map<String, String> versionNameMap = new HashMap<String, String>();
    private static List<BannerItem> bannerItemList;
    /**
     * notice_webclose_disable, notice_browser_open, bannerVisible and useUnConfig_banner come from
     * "gaea_notice". They hold 0 until a response sets them, and keep old values when a later
     * response omits the section.
     */
    private static int notice_webclose_disable;
    private static int notice_browser_open;
    private static int bannerVisible;
    private static int useUnConfig_banner;
    private static String _clientVersion = "";
    private static String latestVersion = "";
    private static boolean forcedUpdate;
    private static String userAgreementURL = "";
    private static String privacyPolicyURL = "";
    /**
     * uc_webclose_disable and uc_browser_open come from the "user_center" object, and follow the
     * same 0 default as the notice flags.
     */
    private static int uc_webclose_disable;
    private static int uc_browser_open;
    private static String cs_email = "";

    static {
        // Runs once at class load. versionNameMap is a HashMap, so the key order in
        // getVersionName's JSON is not fixed.
        versionNameMap.put("GAEASDK", GAEASDK_VERSION_NAME);
        versionNameMap.put("GAEALIB", GAEALIB_VERSION_NAME);
        versionNameMap.put("GAEABASE", GAEABASE_VERSION_NAME);
        versionNameMap.put("GAEALOGIN", GAEALOGIN_VERSION_NAME);
        versionNameMap.put("GAEASHARE", GAEASHARE_VERSION_NAME);
        versionNameMap.put("GAEAPAY", GAEAPAY_VERSION_NAME);
        versionNameMap.put("DGDPAY", DGDPAY_VERSION_NAME);
        versionNameMap.put("GOOGLEPAY", GOOGLEPAY_VERSION_NAME);
        versionNameMap.put("MYCARD", MYCARD_VERSION_NAME);
    }

    /**
     * Needs GaeaGame.CONTEXT to be set already. The version name is trimmed of surrounding
     * whitespace before it is cached for getClientVersion.
     */
    public static void setInitParameters() {
        _clientVersion = String.valueOf(GaeaGameUtil.getVersionName(GaeaGame.CONTEXT)).trim();
    }

    /**
     * Returns false only for null input, and true otherwise, even when the update section fails.
     * Each section is read only if present, so missing sections keep earlier values. A section
     * that is not a JSON object makes optJSONObject return null, and the next call on it throws.
     * The facebook appid mismatch throws out of this method and skips every later section.
     */
    public static boolean setConfigurationParameters(JSONObject jObject) {
        GaeaLog.i(TAG, "开始解析 init数据" + jObject);
        if (null == jObject || !(jObject instanceof JSONObject)) {
            return false;
        }

        // optInt returns 0 for missing keys, so a partial gaea_notice object clears the flags it
        // omits.
        if (!jObject.isNull("gaea_notice")) {
            JSONObject juObject = jObject.optJSONObject("gaea_notice");
            if (!TextUtils.isEmpty(juObject.toString())) {
                bannerVisible = juObject.optInt("open");
                GaeaLog.i(TAG, "gaea_notice : " + bannerVisible);
                notice_webclose_disable = juObject.optInt("close_disable");
                GaeaLog.i(TAG, "close_disable : " + notice_webclose_disable);
                notice_browser_open = juObject.optInt("browser_open");
                GaeaLog.i(TAG, "browser_open : " + notice_browser_open);
                useUnConfig_banner = juObject.optInt("useUnConfig");
                GaeaLog.i(TAG, "useUnConfig_banner : " + useUnConfig_banner);
            }
        }

        // Reads the static useUnConfig_banner, so a response without gaea_notice still uses the
        // value from an earlier call.
        if (useUnConfig_banner == 1) {
            JSONObject juBannerUrl = jObject.optJSONObject("notice_images");// 获取banner的链接
            JSONObject JSONBannerHref = jObject.optJSONObject("notice_image_links");// 获取banner图片所打开的链接网址
            GaeaLog.i(TAG, "imageURLJson: " + juBannerUrl);
            GaeaLog.i(TAG, "imageLinkJson: " + JSONBannerHref);
            // The own-banner list is built only when notice_images has entries; notice_image_links
            // may be null and is passed on unchecked.
            if (null != juBannerUrl && juBannerUrl.length() > 0) {
                GaeaGameGaeaLoginNotice.initOwnBanner(GaeaGame.CONTEXT, juBannerUrl, JSONBannerHref);// 设置本地bannerlist
            }
        }


        if (!jObject.isNull("other")) {
            GaeaLog.i(TAG, "other:");
            JSONObject juObject = jObject.optJSONObject("other");
            if (!TextUtils.isEmpty(juObject.toString())) {
                cs_email = juObject.optString("cs_email");
                loginTypeOptions = juObject.optInt("loginbtn_ext");

                // The "_txt" variants win. With both user_agreement_txt and user_agreement
                // present, the _txt value is stored; with neither, the previous URL stays.
                if (!juObject.isNull("user_agreement_txt")) {
                    userAgreementURL = juObject.optString("user_agreement_txt");
                } else if (!juObject.isNull("user_agreement")) {
                    userAgreementURL = juObject.optString("user_agreement");
                }

                if (!juObject.isNull("privacy_policy_txt")) {
                    privacyPolicyURL = juObject.optString("privacy_policy_txt");
                } else if (!juObject.isNull("privacy_policy")) {
                    privacyPolicyURL = juObject.optString("privacy_policy");
                }

                accept_privacy = juObject.optInt("accept_privacy");

                INS_SHAREACTIVITY_NAME = juObject.optString("ins_share");
                GaeaLog.i(TAG, "INS_SHAREACTIVITY_NAME : " + INS_SHAREACTIVITY_NAME);
            }
        }
        if (!jObject.isNull("user_center")) {
            JSONObject juObject = jObject.optJSONObject("user_center");
            uc_webclose_disable = juObject.optInt("close_disable");
            GaeaLog.i(TAG, "uc_webclose_disable : " + uc_webclose_disable);
            uc_browser_open = juObject.optInt("browser_open");
            GaeaLog.i(TAG, "uc_browser_open : " + uc_browser_open);
        }

        // Copies every key of android_product_id into payPromptMap. For example {"p1":"Gems"} adds
        // p1 → Gems.
        if (!jObject.isNull("android_product_id")) {
            GaeaLog.i(TAG, "开始解析android_product_id");
            JSONObject juObject = jObject.optJSONObject("android_product_id");
            Iterator<?> iterator = juObject.keys();
            while (iterator.hasNext()) {
                String iterator_key = iterator.next().toString();
                GaeaLog.i(TAG, "product_id : " + iterator_key + ", product_name : "
                        + juObject.optString(iterator_key));
                payPromptMap.put(iterator_key, juObject.optString(iterator_key));
            }
        }

        if (!jObject.isNull("google")) {
            // The null fallback means a "google" object without "key" stores null rather than "",
            // unlike the optString calls elsewhere.
            google_play_key = jObject.optJSONObject("google").optString("key", null);
            GaeaLog.i(TAG, "google_play_key:" + google_play_key);
        }

        if (!jObject.isNull("onestore")) {
            onestore_pay_key = jObject.optJSONObject("onestore").optString("key", null);
            GaeaLog.i(TAG, "onestore_key:" + onestore_pay_key);
        }

        if (!jObject.isNull("bluepay")) {
            JSONObject juObject = jObject.optJSONObject("bluepay");
            bluepay_key = juObject.optString("key");
            // Logs only whether the key is non-empty, so the key itself never reaches the log.
            GaeaLog.i(TAG, "bluepay_key set: " + !TextUtils.isEmpty(bluepay_key));
            bluepay_appId = juObject.optInt("appId");
            GaeaLog.i(TAG, "bluepay_appId:" + bluepay_appId);
            bluepay_promotionId = juObject.optString("promotionId");
            GaeaLog.i(TAG, "bluepay_promotionId:" + bluepay_promotionId);
        }

        // The server appid must equal the one from the local asset. If initLocalConfig never set
        // AppId_fb, it is null, and any appid in the response throws.
        if (!jObject.isNull("facebook")) {
            JSONObject juObject = jObject.optJSONObject("facebook");
            if (!juObject.isNull("appid")) {
                String appid_http = juObject.optString("appid");
                GaeaLog.i(TAG, "facebook_appid : " + appid_http);
                if (!appid_http.equals(AppId_fb)) {
                    throw new RuntimeException("facebook_appid is mismatching in http.");
                }
            }

            if (!juObject.isNull("secret")) {
                APPSecret_fb = juObject.optString("secret");
                GaeaLog.i(TAG, "facebook_APPSecret set: " + !TextUtils.isEmpty(APPSecret_fb));
            }
            if (!juObject.isNull("callback")) {
                callbackurl_fb = juObject.optString("callback");
                GaeaLog.i(TAG, "facebook_callbackurl : " + callbackurl_fb);
            }
        }

        // optString stores "" for any missing twitter key, replacing earlier values.
        if (!jObject.isNull("twitter")) {
            JSONObject twitterJSONObject = jObject.optJSONObject("twitter");

            oauthConsumerKey_twitter = twitterJSONObject.optString("key");
            oauthConsumerSecret_twitter = twitterJSONObject.optString("secret");
            oauthCallback_twitter = twitterJSONObject.optString("callback");

            GaeaLog.i(TAG, "oauthConsumerKey_twitter : " + oauthConsumerKey_twitter);
            GaeaLog.i(TAG, "oauthConsumerSecret_twitter set: " + !TextUtils.isEmpty(oauthConsumerSecret_twitter));
            GaeaLog.i(TAG, "oauthCallback_twitter : " + oauthCallback_twitter);
        }
        // Any exception in the update lookup, including getInt or getString on a wrong type, is
        // swallowed here, and the method still returns true.
        try {
            Iterator<?> iterator = jObject.keys();
            // The channel name has its spaces removed and is lowercased. For example "My Store"
            // gives "update_mystore"; a missing or empty meta-data value gives "update_gaea".
            updateChannel = GameUtils.getApplicationMetaData(GaeaGame.CONTEXT, "gata_channel");
            if (!TextUtils.isEmpty(updateChannel)) {
                updateChannel = "update_" + updateChannel.replaceAll(" ", "").toLowerCase();
            } else {
                updateChannel = "update_gaea";
            }

            // Only the key equal to updateChannel is used. Its fields are taken only when
            // useUnConfig is 1, and the loop stops after that one match.
            while (iterator.hasNext()) {
                String iterator_key = iterator.next().toString();
                if (iterator_key.equals(updateChannel)) {
                    GaeaLog.i(TAG, "upadte_channel：" + iterator_key);
                    JSONObject juObject = jObject.getJSONObject(iterator_key);
                    if (juObject.has("useUnConfig") && juObject.getInt("useUnConfig") == 1) {
                        if (juObject.has("latest_version")) {
                            latest_version = juObject.getString("latest_version");
                            GaeaLog.i(TAG, "latest_version:" + latest_version);
                        }
                        if (juObject.has("down_url")) {
                            down_url = juObject.getString("down_url");
                            GaeaLog.i(TAG, "down_url:" + down_url);
                        }
                        if (juObject.has("marketPkg")) {
                            marketPkg = juObject.getString("marketPkg");
                            GaeaLog.i(TAG, "marketPkg:" + marketPkg);
                        }
                        if (juObject.has("forced_update")) {
                            forced_update = juObject.getString("forced_update");
                            GaeaLog.i(TAG, "forced_update:" + forced_update);
                        }
                        // Posts message 6 with GaeaGame.CONTEXT to GaeaGame.GaeaGameHandler after
                        // the update fields are stored. setOperationConfigParam sends the same
                        // message for its update data.
                        Message msg = new Message();
                        msg.what = 6;
                        msg.obj = GaeaGame.CONTEXT;
                        GaeaGame.GaeaGameHandler.sendMessage(msg);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        return true;
    }

    /**
     * Missing or malformed JSON is logged, and the fields keep their defaults. An empty game_id,
     * or a present but empty facebook_appid or appsflyer_key, throws NullPointerException, which
     * is not caught here and reaches the caller.
     */
    public static void initLocalConfig(Context cx) {
        try {
            GaeaLog.i(TAG, "开始解析本地配置项");
            InputStream is = cx.getAssets().open("gaeaconfig.json");
            // The whole asset goes into one buffer sized by available(), and new String decodes it
            // with the platform default charset, which is UTF-8 on Android.
            int length = is.available();
            byte[] configbyte = new byte[length];
            is.read(configbyte);
            is.close();
            String configStr = new String(configbyte);
            JSONObject jObject = new JSONObject(configStr);
            game_id = jObject.optString("game_id");
            if (TextUtils.isEmpty(game_id)) {
                throw new NullPointerException("gameId is null.");
            }
            GaeaLog.i(TAG, "game_id : " + game_id);

            // facebook_appid is optional, but when present it must be non-empty.
            // setConfigurationParameters later compares the server's appid against it.
            if (!jObject.isNull("facebook_appid")) {
                AppId_fb = jObject.optString("facebook_appid");
                if (TextUtils.isEmpty(AppId_fb)) {
                    throw new NullPointerException("facebook_appid is null.");
                }
                GaeaLog.i(TAG, "facebook_appid : " + AppId_fb);
            }

            if (!jObject.isNull("appsflyer_key")) {
                Appflyer_Dev_Key = jObject.optString("appsflyer_key");
                if (TextUtils.isEmpty(Appflyer_Dev_Key)) {
                    throw new NullPointerException("appsflyer_key is null.");
                }
                GaeaLog.i(TAG, "appsflyer_key : " + Appflyer_Dev_Key);
            }

            platform_source = jObject.optString("platform_source");
            GaeaLog.i(TAG, "platform_source : " + platform_source);

            Object obj = GameUtils.getAppMetaData(cx, "com.gaeamobile.sdk.CollectAndroidId");
            if (null != obj) {
                isCollectAndroidID = (Boolean) obj;
                GaeaLog.i(TAG, "isCollectAndroidID : " + isCollectAndroidID);
            }

            // pay_channel and pay_channel_id are read separately; both become 0 when missing.
            PAY_CHANNEL = jObject.optInt("pay_channel");
            GaeaLog.i(TAG, "pay_channel : " + PAY_CHANNEL);

            developer_product_id = jObject.optString("developer_product_id");
            pay_channel_id = jObject.optInt("pay_channel_id");
        } catch (IOException e) {
            GaeaLog.e(TAG, e.toString());
        } catch (JSONException e) {
            GaeaLog.e(TAG, e.toString());
        }
    }

    /**
     * game_id must already be loaded, or the request sends a null gameId. The TreeMap keeps the
     * parameters in key order, configStr then gameId, before signParam signs them.
     */
    public static void initOperationConfig() {
        Map<String, String> paramsMap = new TreeMap<String, String>();
        paramsMap.put("gameId", getGameID());
        paramsMap.put("configStr", "banner,update");// 配置字段
        // The reply arrives later in the listener. Data is parsed only when the response reports
        // success and carries data. A payload that is not a JSONObject fails the cast, and the
        // error is logged.
        GaeaGameNetUtils.asyncRequest(GameURL.getAppConfigURL(), GaeaGameNetUtils.signParam(paramsMap), "POST", new IResultListener() {
            @Override
            public void onComplete(GaeaResponse gaeaResponse) {
                try {
                    GaeaLog.i(TAG, gaeaResponse.toString());
                    Object obj = gaeaResponse.getData();
                    if (gaeaResponse.getSuccess() && null != obj) {
                        setOperationConfigParam((JSONObject) gaeaResponse.getData());
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                    GaeaLog.exception(TAG, e);
                }
            }

            @Override
            public void onIOException(IOException e) {
                e.getStackTrace();
                GaeaLog.exception(TAG, e);
            }
        });
    }

    /**
     * Banner and version are parsed in separate try blocks, so a bad banner string does not
     * prevent the update data from being applied.
     */
    private static void setOperationConfigParam(JSONObject message) {
        if (!message.isNull("banner")) {
            try {
                String bannerStr = message.getString("banner");
                GaeaLog.i(TAG, "bannerStr = " + bannerStr);
                if (!TextUtils.isEmpty(bannerStr)) {
                    GaeaGameGaeaLoginNotice.initOperationBanner(GaeaGame.CONTEXT, bannerStr);// 设置banner
                }
            } catch (Exception e) {
                e.getStackTrace();
                GaeaLog.e(TAG, e.getMessage());
            }
        }
        if (!message.isNull("gaea_version")) {
            try {
                JSONObject gvjuObject = message.getJSONObject("gaea_version");
                // An empty gaea_version object stores nothing and sends no message. A non-empty
                // one overwrites the update fields that the init response may have set.
                if (gvjuObject.length() > 0 && !gvjuObject.equals("0")) {
                    if (gvjuObject.has("latest_version")) {
                        latest_version = gvjuObject.getString("latest_version");
                        GaeaLog.i(TAG, "latest_version:" + latest_version);
                    }
                    if (gvjuObject.has("down_url")) {
                        down_url = gvjuObject.getString("down_url");
                        GaeaLog.i(TAG, "down_url:" + down_url);
                    }
                    if (gvjuObject.has("marketPkg")) {
                        marketPkg = gvjuObject.getString("marketPkg");
                        GaeaLog.i(TAG, "marketPkg:" + marketPkg);
                    }
                    if (gvjuObject.has("forced_update")) {
                        forced_update = gvjuObject.getString("forced_update");
                    }
                    Message msg = new Message();
                    msg.what = 6;
                    msg.obj = GaeaGame.CONTEXT;
                    GaeaGame.GaeaGameHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.getStackTrace();
                GaeaLog.e(TAG, e.getMessage());
            }
        }
    }

    public static String getLanguage() {
        return language;
    }

    public static String getGameID() {
        return game_id;
    }

    public static String getClientVersion() {
        return _clientVersion;
    }

    /**
     * Returns the raw "open" value from gaea_notice, which is 0 until a response sets it.
     */
    public static int isBannerVisible() {
        return bannerVisible;
    }

    public static List<BannerItem> getBannerItemList() {
        return bannerItemList;
    }

    public static String getUserAgreementURL() {
        return userAgreementURL;
    }

    public static String getPrivacyPolicyURL() {
        return privacyPolicyURL;
    }

    /**
     * Read from the parsed forced_update and latest_version: forced unless "0", as the update
     * prompt reads it; the version is latestVersion's "" until an update config arrives.
     */
    public static boolean isForcedUpdate() {
        return !"0".equals(forced_update);
    }

    /**
     * A server value from either parser wins once set; before that, the private latestVersion is
     * returned.
     */
    public static String getLatestVersion() {
        return latest_version != null ? latest_version : latestVersion;
    }

    public static int getLoginTypeOptions() {
        return loginTypeOptions;
    }

    public static String getCs_email() {
        return cs_email;
    }

    public static int getWebCloseDisable() {
        return notice_webclose_disable;
    }

    public static int getBrowserOpen() {
        return notice_browser_open;
    }

    public static int getUcWebCloseDisable() {
        return uc_webclose_disable;
    }

    public static int getUcBrowserOpen() {
        return uc_browser_open;
    }

    public static int getAccept_privacy() {
        return accept_privacy;
    }


    /**
     * Produces a JSON string such as {"GAEASDK":"V2.4.0","GAEALIB":"v1.0.0",…} with unfixed key
     * order. If building it throws, the error is logged and "" is returned.
     */
    public static String getVersionName() {
        String versionName = "";
        try {
            JSONObject object = new JSONObject();
            for (Map.Entry<String, String> entry : versionNameMap.entrySet()) {
                object.put(entry.getKey(), entry.getValue());
            }
            versionName = object.toString();
            GaeaLog.d(TAG, "versionName=" + versionName);
        } catch (Exception e) {
            GaeaLog.e(TAG, e.toString());
        }

        return versionName;
    }
}
