/*
 * Handles the result of fetching the authorization server configuration with AppAuth. On success
 * it builds an authorization-code request using the configured client id, a redirect URI parsed
 * from GaeaConfig.URIScheme and the scopes "openid email profile". It then launches the request
 * with a PendingIntent that returns to GaeaGameGoogleAuthReciveResponseActivity. On failure it
 * reports "google" errors through GaeaGameBtnGooglePlus's listener and finishes the activity held
 * in that class's static field.
 */
package com.welbetec.gaeagame.login.authorization.googleplus;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.login.authorization.GaeaBtn.GaeaGameBtnGooglePlus;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationServiceConfiguration;

class GaeaGameGoogleAuthConfigCallback implements AuthorizationServiceConfiguration.RetrieveConfigurationCallback {

    final GaeaGameGoogleAuthReciveResponseActivity activity;

    GaeaGameGoogleAuthConfigCallback(GaeaGameGoogleAuthReciveResponseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFetchConfigurationCompleted(@Nullable AuthorizationServiceConfiguration serviceConfiguration,
                                              @Nullable AuthorizationException ex) {
        // A non-null exception means the fetch failed; serviceConfiguration is not used in that
        // case.
        if (ex != null) {
            GaeaLog.e(GaeaGameGoogleAuthReciveResponseActivity.getTag(),"Failed to retrieve configuration for " + ex.toString());
            GaeaGameBtnGooglePlus.mgaealoginCenterListener.onError("google", "Failed to retrieve configuration", "");
            GaeaGameGoogleAuthReciveResponseActivity.mGoogleAuthReciveResponseActivity.finish();
            return;
        }
        // ex is always null at this point, so this message ends with "null".
        GaeaLog.e(GaeaGameGoogleAuthReciveResponseActivity.getTag(),"Success to retrieve configuration for " + ex);
        Uri redirectUri = null;
        // Any throwable from parsing is reported as "Failed to redirectUri", and the running
        // activity is finished.
        try {
            redirectUri = Uri.parse(GaeaConfig.URIScheme);
        }catch (Throwable e){
            e.printStackTrace();
            GaeaGameBtnGooglePlus.mgaealoginCenterListener.onError("google", "Failed to redirectUri", "");
            GaeaGameGoogleAuthReciveResponseActivity.mGoogleAuthReciveResponseActivity.finish();
            return;
        }
        GaeaLog.d(GaeaGameGoogleAuthReciveResponseActivity.getTag(),"2222222222 "+ GaeaConfig.clientId);
        // The response type "code" asks for an authorization code rather than a token in the
        // redirect.
        AuthorizationRequest.Builder authRequestBuilder
                = new AuthorizationRequest.Builder(serviceConfiguration,
                GaeaConfig.clientId,
                "code",
                redirectUri);

        authRequestBuilder.setScope("openid email profile");

        AuthorizationRequest authRequest = authRequestBuilder.build();

        // The PendingIntent, with request code 0 and no flags, brings the authorization result
        // back to the response activity.
        Intent postAuthorizationIntent = new Intent(activity, GaeaGameGoogleAuthReciveResponseActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, postAuthorizationIntent, 0);
        // getAuthorizationService creates a new AuthorizationService for this single request.
        GaeaGameGoogleAuthReciveResponseActivity.getAuthorizationService(activity).performAuthorizationRequest(authRequest, pendingIntent);
        GaeaLog.d(GaeaGameGoogleAuthReciveResponseActivity.getTag(),"333333333333 ");
    }

}
