/*
 * Receives the AppAuth token exchange result. An access token is passed to the activity's
 * user-info request; otherwise "authorization failed" is reported and the running activity is
 * finished.
 */
package com.welbetec.gaeagame.login.authorization.googleplus;

import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.login.authorization.GaeaBtn.GaeaGameBtnGooglePlus;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.TokenResponse;

class GaeaGameGoogleAuthTokenCallback implements AuthorizationService.TokenResponseCallback {

    final GaeaGameGoogleAuthReciveResponseActivity activity;

    GaeaGameGoogleAuthTokenCallback(GaeaGameGoogleAuthReciveResponseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTokenRequestCompleted(TokenResponse response, AuthorizationException ex) {
        // Only response is checked; the exception argument is not read on either branch.
        if (response != null) {
            GaeaLog.i(GaeaGameGoogleAuthReciveResponseActivity.getTag(),"performTokenRequest succeeded");
            GaeaLog.i(GaeaGameGoogleAuthReciveResponseActivity.getTag(),response.toString());

            String accessToken = response.accessToken;
            GaeaLog.i(GaeaGameGoogleAuthReciveResponseActivity.getTag(),"accessToken="+(accessToken != null ? "***" : null));

            // The same activity is both the receiver and the argument, so it becomes the one the
            // user-info callback finishes.
            activity.requestForUserInfo(activity, accessToken);
        } else {
            GaeaGameBtnGooglePlus.mgaealoginCenterListener.onError("google", "authorization failed", "");
            GaeaGameGoogleAuthReciveResponseActivity.mGoogleAuthReciveResponseActivity.finish();
        }
    }

}
