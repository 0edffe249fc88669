/*
 * Collects every application meta-data entry plus selected GaeaConfig values into one JSONObject,
 * then logs and returns it. Meta-data values are stored as String.valueOf text, so numbers and
 * booleans appear as strings. The GaeaConfig entries are added after the meta-data, so they
 * overwrite a meta-data key with the same name.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import org.json.JSONObject;

/**
 * 调试用：把 Manifest meta-data 与本地配置合成一个 JSON 打到日志
 */
public class GaeaGameCheckConfigUtil {

    private static final String TAG = "GaeaGameCheckConfig";

    public static JSONObject setManifestConfigToJson(Context context) {
        JSONObject json = new JSONObject();
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (meta != null) {
                for (String key : meta.keySet()) {
                    json.put(key, String.valueOf(meta.get(key)));
                }
            }
            json.put("game_id", GaeaConfig.game_id);
            json.put("facebook_appid", GaeaConfig.AppId_fb);
            json.put("appsflyer_key", GaeaConfig.Appflyer_Dev_Key);
            json.put("platform_source", GaeaConfig.platform_source);
            json.put("pay_channel", GaeaConfig.PAY_CHANNEL);
            json.put("pay_channel_id", GaeaConfig.pay_channel_id);
            json.put("developer_product_id", GaeaConfig.developer_product_id);
            json.put("isCollectAndroidID", GaeaConfig.isCollectAndroidID);
        } catch (Exception e) {
            GaeaLog.exception(TAG, e);
        }
        GaeaLog.i(TAG, "config: " + json);
        return json;
    }
}
