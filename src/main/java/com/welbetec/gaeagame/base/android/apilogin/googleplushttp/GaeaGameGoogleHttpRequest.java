package com.welbetec.gaeagame.base.android.apilogin.googleplushttp;

import android.content.Context;
import android.os.Bundle;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.constant.GameURL;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * Old Google+ login: registers the Google account on the Gaea server.
 */
public class GaeaGameGoogleHttpRequest {

    /**
     * Posts the account to the social login (joint "google"); GoogleRegisterListener handles the
     * reply. gameVersionCode is signed too, as asyncRequest adds it to the sent fields.
     */
    public static void googlePlusAutoRegister(Context context, String uid, String accessToken,
                                              GaeaGame.IGaeaLoginListener listener) {
        // The TreeMap keeps the fields in key order while they are signed and copied.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("username", uid);
        params.put("joint", "google");
        params.put("gameId", GaeaConfig.getGameID());
        // On the first call this may pick the device id and store it.
        params.put("udid", GaeaGameUtil.getLocalDeviceId(context));
        params.put("gameVersionCode", GaeaConfig.getClientVersion());
        Bundle bundle = new Bundle();
        // Only the map returned by signParam is sent, so the fields sent are the signed ones.
        for (Map.Entry<String, String> e : GaeaGameNetUtils.signParam(params).entrySet()) {
            bundle.putString(e.getKey(), e.getValue());
        }
        GaeaGameNetUtils.asyncRequest(GameURL.getSocialLoginURL(), bundle, "POST",
                new GoogleRegisterListener(context, uid, accessToken, listener));
    }
}
