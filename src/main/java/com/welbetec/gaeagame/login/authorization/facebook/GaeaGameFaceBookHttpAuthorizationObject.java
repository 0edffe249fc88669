/*
 * Runs Facebook login in a full-screen dialog whose WebView loads the authorize page and watches
 * each navigation for the configured callback URL. When the callback URL starts loading, the
 * dialog closes and a background thread posts the returned code to exchange it for an access
 * token. The token is then used in an async profile request, and the profile's id and name are
 * passed to gaeaFastRegist as a "facebook" user. Every failure path reports through the login
 * center listener's onError with "facebook" as the platform, and the shared progress dialog is
 * shown at setup and dismissed when a page finishes or on most exits.
 */
package com.welbetec.gaeagame.login.authorization.facebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaDialogListener;
import com.welbetec.gaeagame.base.android.constant.GaeaGameHttpConstant;
import com.welbetec.gaeagame.base.android.utils.GaeaGameExceptionUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.gaeagameaccount.dao.GaeaUserEntityRq;
import com.welbetec.gaeagame.lib.http.GaeaHttpUtil;
import com.welbetec.gaeagame.lib.http.GaeaHttpsUtil;
import com.welbetec.gaeagame.lib.http.IHttpResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.login.GaeaGameAccountLoginManager;
import com.welbetec.gaeagame.login.GaeaGameLogin;
import com.welbetec.gaeagame.login.GaeaGameLoginCenter;

import org.json.JSONObject;

/**
 * The lint suppression covers the setJavaScriptEnabled(true) call in setUpWebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class GaeaGameFaceBookHttpAuthorizationObject extends Dialog {

    private static final String TAG = "GaeaGamefbHttpObject";

    /**
     * Match-parent layout parameters, applied to the WebView so it fills its container.
     */
    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    private WebView mWebView;
    private FrameLayout mContent;
    /**
     * Static, so the last fetched profile name is shared by every instance of this dialog.
     */
    private static String nick_name;

    /**
     * Kept so its application context can be used to create the CookieSyncManager before cookies
     * are cleared.
     */
    private Activity activity;

    /**
     * The light full-screen theme without a title bar makes the login page cover the whole screen.
     */
    public GaeaGameFaceBookHttpAuthorizationObject(Activity activity) {
        super(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        this.activity = activity;
    }

    /**
     * The content frame must exist before setUpWebView runs, because that method adds the WebView
     * container into it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContent = new FrameLayout(getContext());

        setUpWebView();

        GaeaLog.d(TAG, "LayoutParams.MATCH_PARENT = " + ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the progress dialog, then clears cookies, history, form data and cache so a previous
     * login session is not reused. It starts loading the authorize URL with the app id, the
     * callback URL and the requested scopes. The WebView starts invisible and is revealed by
     * onPageFinished.
     */
    private void setUpWebView() {
        GaeaGameUtil.showProgressDialog(null);

        final Context context = getContext();
        LinearLayout webViewContainer = new LinearLayout(context);
        mWebView = new WebView(context);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.destroyDrawingCache();
        // 清除cookie、历史记录及表单数据
        CookieSyncManager.createInstance(activity.getApplicationContext());
        CookieManager.getInstance().removeAllCookie();
        mWebView.clearHistory();
        mWebView.clearFormData();
        // 清除网页访问留下的缓存
        mWebView.clearCache(true);

        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new TYWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setLayoutParams(FILL);
        // Hidden until the first page finishes, so a half-loaded page is not shown over the
        // progress dialog.
        mWebView.setVisibility(View.INVISIBLE);
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // redirect_uri must be the same value that onPageStarted tests with startsWith, or the
        // callback is never intercepted.
        Bundle parameters = new Bundle();
        parameters.putString("client_id", GaeaConfig.AppId_fb);
        parameters.putString("redirect_uri", GaeaConfig.callbackurl_fb);
        parameters.putString("scope", "email,read_stream,status_update");
        mWebView.loadUrl(GaeaGameHttpConstant.fb_Token + GaeaHttpUtil.encodeUrl(parameters));
        mWebView.requestFocus();
        webViewContainer.addView(mWebView);
        mContent.addView(webViewContainer);
    }

    /**
     * Called from the token thread and from the async profile callback as well as the UI thread.
     * It only dismisses the progress dialog and notifies the listener; it does not close this
     * dialog.
     */
    private void fail(String message) {
        GaeaGameUtil.dismissProgressDialog();
        if (GaeaGameLogin.getInstance().iGaeaLoginCenterListener != null) {
            GaeaGameLogin.getInstance().iGaeaLoginCenterListener.onError("facebook", message, "");
        }
    }

    /**
     * Keeps every navigation inside this WebView and turns load errors, SSL errors and the
     * callback redirect into login outcomes.
     */
    private class TYWebViewClient extends WebViewClient {

        /**
         * Returning false lets the WebView load every URL itself, so redirects arrive at
         * onPageStarted, where the callback is detected.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        /**
         * Any page load error closes the dialog, removes the progress dialog and reports "Network
         * error." to the listener.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            dismiss();
            GaeaGameUtil.dismissProgressDialog();
            if (GaeaGameLogin.getInstance().iGaeaLoginCenterListener != null) {
                GaeaGameLogin.getInstance().iGaeaLoginCenterListener.onError("facebook",
                        "Network error.", "");
            }
        }

        /**
         * Cancelling the handler stops the page load when an SSL error is reported.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
            handler.cancel();// Android默认的处理方式
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            GaeaLog.i("onPageStarted", url + "\u5f00\u59cb\u52a0\u8f7d\u754c\u9762\u3002\u3002\u3002\u3002\u3002");

            GaeaLog.i("onPageStarted", GaeaConfig.callbackurl_fb + " : GaeaGameAdstrack.callbackurl_fb");
            // 跳转到回调地址时拦截，用授权码换取 access_token
            if (url.startsWith(GaeaConfig.callbackurl_fb)) {
                view.cancelLongPress();
                // Stops the WebView from loading the callback page itself, since only its query
                // string is needed.
                view.stopLoading();
                Uri uri = Uri.parse(url);
                // Null when the redirect carries no "code" parameter, for example when the user
                // declines, and that case ends in fail("cancelled").
                final String code = uri.getQueryParameter("code");
                GaeaLog.e(TAG, GaeaGameHttpConstant.fb_ACCESS_TOKEN + code);
                // The dialog closes before the exchange starts, so later failures are reported
                // only through fail.
                dismiss();

                // HttpsPost is a blocking network call, and Android forbids network I/O on the
                // main thread, which is where onPageStarted runs.
                new Thread() {
                    @Override
                    public void run() {
                        if (code != null) {
                            Bundle parameters = new Bundle();
                            parameters.putString("client_id", GaeaConfig.AppId_fb);
                            parameters.putString("redirect_uri", GaeaConfig.callbackurl_fb);
                            parameters.putString("client_secret", GaeaConfig.APPSecret_fb);
                            // The code is appended after the encoded parameters without passing
                            // through encodeUrl.
                            String result = GaeaHttpsUtil.HttpsPost(GaeaGameHttpConstant.fb_ACCESS_TOKEN + GaeaHttpUtil.encodeUrl(parameters) + "&code=" + code, "");
                            GaeaLog.e("Https\u5730\u5740", GaeaGameHttpConstant.fb_ACCESS_TOKEN);
                            GaeaLog.e("\u767b\u5f55\u8bf7\u6c42\u7ed3\u679c", result == null ? "null" : "length=" + result.length());
                            JSONObject json = null;

                            String access_token = null;
                            try {
                                // A null or non-JSON result throws, and the catch below reports
                                // "Network error.".
                                json = new JSONObject(result);
                                // isNull is true both when the key is absent and when it holds
                                // JSON null, and either case counts as failure.
                                if (json.isNull("access_token")) {
                                    fail("Network error.");
                                    return;
                                }
                                access_token = json.getString("access_token");
                            } catch (Exception e) {
                                e.printStackTrace();
                                fail("Network error.");
                                return;
                            }
                            GaeaLog.i(TAG, "access_token=" + (access_token != null ? "***" : null));

                            Bundle userParams = new Bundle();
                            userParams.putString("access_token", access_token);
                            // The profile request runs asynchronously, and its outcome arrives
                            // through the listener below.
                            GaeaGameNetUtils.asyncRequest(GaeaGameHttpConstant.fb_user, userParams, "GET", new IHttpResultListener() {
                                @Override
                                public void onComplete(String response) {
                                    GaeaLog.i(TAG, response);
                                    JSONObject userJson = null;
                                    String id = null;
                                    try {
                                        // getString throws when "id" or "name" is missing. That
                                        // exception goes to GaeaGameExceptionUtil.handle instead
                                        // of fail, so this path does not call the listener's
                                        // onError.
                                        userJson = new JSONObject(response);
                                        id = userJson.getString("id");
                                        nick_name = userJson.getString("name");

                                        GaeaUserEntityRq userEntityRq = new GaeaUserEntityRq();
                                        userEntityRq.setType("facebook");
                                        userEntityRq.setNick_name(nick_name);
                                        // The Facebook id becomes the account name, and the
                                        // profile's display name becomes the nickname.
                                        userEntityRq.setName(id);
                                        GaeaGameAccountLoginManager.gaeaFastRegist(getContext(), userEntityRq, GaeaGameLoginCenter.dialogLoginCenter);
                                    } catch (Exception e) {
                                        GaeaGameExceptionUtil.handle(e);
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    fail("Network error.");
                                }
                            });


                        } else {
                            fail("cancelled");
                        }
                    }
                }.start();
            }
        }

        /**
         * Runs for every finished page. Each run dismisses the progress dialog, clears the frame
         * background and makes the WebView visible.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            GaeaGameUtil.dismissProgressDialog();
            GaeaLog.i(TAG, "11111");
            mContent.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Back does not close the dialog directly; super is not called. A confirmation dialog is shown
     * instead, and only the positive choice closes the login and reports "cmd_OnBackPressed". The
     * negative choice leaves the dialog open.
     */
    @Override
    public void onBackPressed() {
        GaeaGameUtil.getInstance()
                .showTipsDialog(GaeaGame.CONTEXT, GaeaGameStringUtil.resIdtoString(getContext(), "dialog_message_2"),
                        new IGaeaDialogListener() {
                            @Override
                            public void clickPositiveCallback() {
                                dismiss();
                                if (GaeaGameLogin.getInstance().iGaeaLoginCenterListener != null) {
                                    GaeaGameLogin.getInstance().iGaeaLoginCenterListener.onError("facebook", "cmd_OnBackPressed", "");
                                }
                                GaeaGameUtil.dismissProgressDialog();
                            }

                            @Override
                            public void clickNegativeCallback() {
                                return;
                            }
                        });
    }
}
