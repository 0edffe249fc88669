/*
 * Shows Twitter's authorize page in a full-screen dialog and watches each page the WebView starts
 * to load for the callback address. When the callback is reached, it stops the load and reads
 * oauth_token and oauth_verifier from the query. It then sends a signed access-token GET, signed
 * with the request-token secret that GaeaGameTwitterHttpRequest keeps, and hands the reply to
 * AccessTokenResultListener. A missing verifier, a load error and a back press each go through
 * fail, which closes the dialog and the progress dialog and then reports to the listener with type
 * "twitter".
 */
package com.welbetec.gaeagame.login.authorization.twitter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.constant.GaeaGameHttpConstant;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;

import static com.welbetec.gaeagame.base.android.apilogin.twitterhttp.GaeaGameTwitterHttpRequest.signedParams;

/**
 * The Twitter authorize page in a WebView; its redirect to the callback URL carries the token
 * and verifier, which are traded for the access token.
 */
@SuppressLint("SetJavaScriptEnabled")
public class GaeaGameTwitterHttpAuthorizationObject extends Dialog {

    /** Screen name of the Twitter user, set from the access-token reply. */
    public static String nick_name;

    /**
     * Set by the caller after construction; while it is null, fail closes the dialogs but reports
     * nothing.
     */
    IGaeaLoginCenterListener iTwitterLoginListener;

    private final String url;

    public GaeaGameTwitterHttpAuthorizationObject(Activity activity, String url) {
        // Full-screen light theme without a title bar, so the authorize page fills the screen.
        super(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        TYWebViewClient client = new TYWebViewClient();
        client.authorizationObject = this;
        webView.setWebViewClient(client);
        // The page only starts loading in onCreate, so nothing is requested until the dialog is
        // first shown.
        webView.loadUrl(url);
        setContentView(webView);
    }

    /**
     * Order: the dialog goes first, then the shared progress dialog, and only then is the error
     * reported. The listener therefore runs with no SDK dialog still on screen.
     */
    private void fail(String message) {
        dismiss();
        GaeaGameUtil.dismissProgressDialog();
        if (iTwitterLoginListener != null) {
            iTwitterLoginListener.onError("twitter", message, "");
        }
    }

    class TYWebViewClient extends WebViewClient {

        GaeaGameTwitterHttpAuthorizationObject authorizationObject;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Twitter's own pages load normally. Only an address that begins with the configured
            // callback prefix is handled here.
            if (!url.startsWith(GaeaConfig.oauthCallback_twitter)) {
                return;
            }
            // Stops the WebView from going on to load the callback address itself; the query is
            // read from the string instead.
            view.stopLoading();
            Uri uri = Uri.parse(url);
            String verifier = uri.getQueryParameter("oauth_verifier");
            // A callback without oauth_verifier is treated as the user declining and is reported
            // as "cancelled". No token exchange is tried.
            if (verifier == null) {
                fail("cancelled");
                return;
            }
            String accessUrl = GaeaGameHttpConstant.twitterAccessTokenUrl;
            // The token and verifier go in as signed parameters. The request-token secret from the
            // first step is the signing secret, so this only works after twitterLogin has set it.
            Bundle params = signedParams("GET", accessUrl,
                    GaeaGameTwitterHttpRequest.oauthSecretForRequestToken,
                    "oauth_token", uri.getQueryParameter("oauth_token"), "oauth_verifier", verifier);
            // The progress dialog covers the access-token call, which runs asynchronously on the
            // next line.
            GaeaGameUtil.showProgressDialog(null);
            GaeaGameNetUtils.asyncRequest(accessUrl, params, "GET", new AccessTokenResultListener(this));
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error reported here ends the login with "Network error"; there is no retry.
            fail("Network error");
        }
    }

    @Override
    public void onBackPressed() {
        // Back is reported as an error with message "cmd_OnBackPressed", not as a cancel. The
        // dialog is closed through fail rather than the default back handling.
        fail("cmd_OnBackPressed");
    }
}
