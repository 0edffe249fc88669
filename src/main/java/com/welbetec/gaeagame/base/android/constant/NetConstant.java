/*
 * Shared mutable request settings. It holds the signing key and channel, which
 * initSignKeyAndChannel loads from application meta-data through GaeaGame.CONTEXT, plus server and
 * role fields for the user center that stay null until other code assigns them.
 */
package com.welbetec.gaeagame.base.android.constant;

import android.text.TextUtils;

import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GameUtils;

/**
 * 请求签名 key、渠道，以及用户中心的区服与角色
 */
public class NetConstant {

    public static String GAEA_CHANNEL = "gaea";
    public static String GAEA_SIGN_KEY = "";
    public static String serverId;
    public static String serverName;
    public static String roleId;
    public static String roleName;

    /** Reads gaea_sign_key and gata_channel (default "gaea") from the manifest. */
    public static void initSignKeyAndChannel() {
        String key = GameUtils.getApplicationMetaData(GaeaGame.CONTEXT, "gaea_sign_key");
        // A missing key is stored as a string rather than null, so callers can use the field
        // without a null check.
        GAEA_SIGN_KEY = key == null ? "" : key;
        String channel = GameUtils.getApplicationMetaData(GaeaGame.CONTEXT, "gata_channel");
        // An empty or missing channel falls back to the value the field starts with.
        GAEA_CHANNEL = TextUtils.isEmpty(channel) ? "gaea" : channel;
    }
}
