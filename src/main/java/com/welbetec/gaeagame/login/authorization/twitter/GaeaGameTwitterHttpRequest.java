package com.welbetec.gaeagame.login.authorization.twitter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.constant.GaeaGameHttpConstant;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;

import static com.welbetec.gaeagame.base.android.apilogin.twitterhttp.GaeaGameTwitterHttpRequest.loadConfig;
import static com.welbetec.gaeagame.base.android.apilogin.twitterhttp.GaeaGameTwitterHttpRequest.oauthParams;
import static com.welbetec.gaeagame.base.android.apilogin.twitterhttp.GaeaGameTwitterHttpRequest.sign;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Twitter login (OAuth 1.0a): request token, the authorize page, then the access token (in
 * GaeaGameTwitterHttpAuthorizationObject) and a fast regist of type "twitter".
 */
public class GaeaGameTwitterHttpRequest {

    /** Secret of the request token; it signs the access-token call. */
    public static String oauthSecretForRequestToken;

    private static WeakReference<Context> mContext;
    private static IGaeaLoginCenterListener loginListener;

    public static void twitterLogin(Context context, IGaeaLoginCenterListener iGaeaLoginCenterListener) {
        mContext = new WeakReference<Context>(context);
        loginListener = iGaeaLoginCenterListener;
        GaeaGameUtil.showProgressDialog(null);
        String url = GaeaGameHttpConstant.twitterRequestForTokenUrl;
        Bundle params = signedParams("POST", url, "", "oauth_callback", GaeaConfig.oauthCallback_twitter);
        GaeaGameNetUtils.asyncRequest(url, params, "POST", new RequestTokenResultListener(0, iGaeaLoginCenterListener));
    }

    /** Shows the authorize page for the request token (on the UI thread). */
    static void twitterAuthorizeRequest(final String oauthToken, String oauthTokenSecret, int flag) {
        final Activity activity = (Activity) mContext.get();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GaeaGameTwitterHttpAuthorizationObject dialog = new GaeaGameTwitterHttpAuthorizationObject(activity,
                        GaeaGameHttpConstant.twitterAuthorizeUrl + "?oauth_token=" + URLEncoder.encode(oauthToken));
                dialog.iTwitterLoginListener = loginListener;
                dialog.show();
            }
        });
    }

    /**
     * The OAuth 1.0a fields of a call to url with the given name/value pairs, signed with the app's
     * consumer secret and tokenSecret by the base package's Twitter signing.
     */
    static Bundle signedParams(String method, String url, String tokenSecret, String... pairs) {
        loadConfig();
        Map<String, String> p = oauthParams(null);
        for (int i = 0; i < pairs.length; i += 2) {
            p.put(pairs[i], pairs[i + 1]);
        }
        p.put("oauth_signature", sign(method, url, p, tokenSecret));
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> e : p.entrySet()) {
            bundle.putString(e.getKey(), e.getValue());
        }
        return bundle;
    }
}
