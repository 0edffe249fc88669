package com.welbetec.gaeagame.login.authorization.twitter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.constant.GaeaGameHttpConstant;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;

import static com.welbetec.gaeagame.base.android.apilogin.twitterhttp.GaeaGameTwitterHttpRequest.signedParams;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

/**
 * Twitter login (OAuth 1.0a): request token, the authorize page, then the access token (in
 * GaeaGameTwitterHttpAuthorizationObject) and a fast regist of type "twitter".
 */
public class GaeaGameTwitterHttpRequest {

    /** Secret of the request token; it signs the access-token call. */
    public static String oauthSecretForRequestToken;

    /**
     * Held weakly so the activity can be collected. twitterAuthorizeRequest casts it to Activity.
     */
    private static WeakReference<Context> mContext;
    private static IGaeaLoginCenterListener loginListener;

    public static void twitterLogin(Context context, IGaeaLoginCenterListener iGaeaLoginCenterListener) {
        mContext = new WeakReference<Context>(context);
        loginListener = iGaeaLoginCenterListener;
        GaeaGameUtil.showProgressDialog(null);
        String url = GaeaGameHttpConstant.twitterRequestForTokenUrl;
        // There is no token secret before the request token exists, so none is passed to the
        // signing.
        Bundle params = signedParams("POST", url, "", "oauth_callback", GaeaConfig.oauthCallback_twitter);
        GaeaGameNetUtils.asyncRequest(url, params, "POST", new RequestTokenResultListener(0, iGaeaLoginCenterListener));
    }

    /** Shows the authorize page for the request token (on the UI thread). */
    static void twitterAuthorizeRequest(final String oauthToken, String oauthTokenSecret, int flag) {
        // The context given to twitterLogin must be an Activity that is still alive here.
        final Activity activity = (Activity) mContext.get();
        // This may be reached off the UI thread, so the dialog is created and shown on it.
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
}
