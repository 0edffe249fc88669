/*
 * Runs a full-screen Twitter authorization page in a WebView, then, once the page redirects to the
 * configured callback address, exchanges the returned token and verifier for an access token and
 * posts the share text and picture. The dialog builds its view tree in onCreate, and
 * TYWebViewClient drives the rest. Its onPageStarted spots the callback, signs an OAuth 1.0
 * access-token GET with HMAC, and sends it through GaeaGameNetUtils. On a reply it parses the
 * token fields and hands them to GaeaGameTwitterHttpRequest.updateStatusWithMedia. Cancellation,
 * back-press and network failure go to the same IGaeaCallbackListener through onError.
 */
package com.welbetec.gaeagame.base.android.apilogin.twitterhttp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.lib.http.IHttpResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript is enabled on the WebView in setUpWebView, so the lint warning for that call is
 * suppressed for the whole class.
 */
@SuppressLint("SetJavaScriptEnabled")
public class GaeaGameTwitterHttpSharePicObject extends Dialog {

    private static final String TAG = "GaeaGameTwitterHttpSharePicObject";

    private WebView mWebView;

    private FrameLayout mContent;

    private ProgressDialog mSpinner;

    /**
     * The authorization page address, loaded once in setUpWebView.
     */
    private String url;

    /**
     * Kept until the access token arrives, then passed unchanged to updateStatusWithMedia together
     * with shareBitmap.
     */
    String shareText;

    Bitmap shareBitmap;

    /**
     * Receives onError with code 1 when the user declines or backs out, and -1 for a failed or
     * unreadable token exchange.
     */
    IGaeaCallbackListener iTwitterShareListener;

    /**
     * Shared match-parent layout params, applied to the WebView so it fills its container.
     */
    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    public GaeaGameTwitterHttpSharePicObject(Activity activity, String url,
            String shareText, Bitmap shareBitmap,
            IGaeaCallbackListener iTwitterShareListener) {
        // The no-title fullscreen theme makes the dialog cover the whole screen.
        super(activity,
                android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        this.url = url;
        this.shareText = shareText;
        this.shareBitmap = shareBitmap;
        this.iTwitterShareListener = iTwitterShareListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before any content is added, so the content view is
        // attached only after it. setUpWebView needs mContent to exist because it adds the WebView
        // container to it.
        super.onCreate(savedInstanceState);

        // 隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 程序内容view
        mContent = new FrameLayout(getContext());
        setUpWebView();

        GaeaLog.d(TAG, "LayoutParams.MATCH_PARENT = " + ViewGroup.LayoutParams.MATCH_PARENT);

        addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置webview加载的控件
     */
    private void setUpWebView() {
        // The WebView starts loading at once, but it stays invisible behind the spinner until
        // onPageFinished shows it.
        Context context = getContext();
        // view容器，因为它的layout_width和layout_height都是ViewGroup.LayoutParams.FILL_PARENT,
        // 所以它将填满全部的空间
        LinearLayout webViewContainer = new LinearLayout(context);
        // 进行初始化WebView控件
        mWebView = new WebView(context);
        // 进行加载地址
        mWebView.loadUrl(url);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // 设置WebView的客户端
        mWebView.setWebViewClient(new TYWebViewClient());
        // 控制支持javascript
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setLayoutParams(FILL);
        // 表示控件不可见
        mWebView.setVisibility(View.INVISIBLE);
        // Stops the WebView from offering to store the password typed on the login page.
        mWebView.getSettings().setSavePassword(false);
        // 顾名思义， 支持插件
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // 请求获得焦点
        mWebView.requestFocus();
        // Nesting is WebView inside a LinearLayout inside mContent, and mContent is added to the
        // dialog in onCreate.
        webViewContainer.addView(mWebView);
        mContent.addView(webViewContainer);
    }

    class TYWebViewClient extends WebViewClient {
        /**
         * Returning false lets the WebView follow redirects itself, so the redirect to the
         * callback address still reaches onPageStarted.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 由WebView自身加载
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            GaeaLog.i(TAG, "onPageFinished:" + url + "加载界面结束。。。。。");
            super.onPageFinished(view, url);
            // mSpinner is created in onPageStarted, which the WebView calls before onPageFinished
            // for the same load.
            mSpinner.dismiss();
            // 显示WebView
            mContent.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            GaeaLog.i(TAG, "onPageStarted:" + url + "开始加载界面。。。。。");
            // One ProgressDialog is created lazily and reused for every later page load.
            if (mSpinner == null) {
                mSpinner = new ProgressDialog(getContext());
                mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mSpinner.setMessage("Loading...");
            }
            mSpinner.show();

            // The callback address marks the end of the user's authorization. Loading it is
            // stopped so the dialog never renders it, and its query holds the request token and
            // verifier.
            if (url.startsWith(GaeaConfig.oauthCallback_twitter)) {
                view.cancelLongPress();
                view.stopLoading();// 停止加载

                Uri uri = Uri.parse(url);
                String oauthToken = uri.getQueryParameter("oauth_token");
                String oauthVerifier = uri.getQueryParameter("oauth_verifier");
                GaeaLog.i(TAG, "oauthVerifier:" + oauthVerifier);
                // When the user denies access, the callback arrives without these parameters, and
                // the flow ends as a cancellation with code 1.
                if (oauthToken == null || oauthVerifier == null) {
                    // 未授权:关闭分享窗口并回调分享失败接口
                    mSpinner.dismiss();
                    dismiss();
                    iTwitterShareListener.onError(1, "cancelled");
                    return;
                }

                // The nonce and the timestamp in whole seconds take part in the signature; for
                // example, 12345678 ms gives "12345".
                String randomNum = GaeaGameUtil.RandomString(32);
                String timeSeconds = String.valueOf(System.currentTimeMillis()/1000l);

                // The pairs are written in alphabetical key order, as OAuth 1.0 signing requires,
                // and each key and value is URL-encoded before joining.
                String parameter = URLEncoder.encode("oauth_consumer_key") + "=" + URLEncoder.encode(GaeaGameTwitterHttpRequest.oauthConsumerKey) + "&" +
                        URLEncoder.encode("oauth_nonce") + "=" + URLEncoder.encode(randomNum) + "&" +
                        URLEncoder.encode("oauth_signature_method") + "=" + URLEncoder.encode(GaeaGameTwitterHttpRequest.oauthSignatureMethod) + "&" +
                        URLEncoder.encode("oauth_timestamp") + "=" + URLEncoder.encode(timeSeconds) + "&" +
                        URLEncoder.encode("oauth_token") + "=" + URLEncoder.encode(oauthToken) + "&" +
                        URLEncoder.encode("oauth_verifier") + "=" + URLEncoder.encode(oauthVerifier) + "&" +
                        URLEncoder.encode("oauth_version") + "=" + URLEncoder.encode(GaeaGameTwitterHttpRequest.oauthVersion);


                // The signature base string is method, request URL and parameter string, each
                // encoded once more and joined by '&'.
                String baseString = URLEncoder.encode("GET") + "&" +
                        URLEncoder.encode(GaeaGameTwitterHttpRequest.twitterAccessTokenUrl) + "&" +
                        URLEncoder.encode(parameter);
                GaeaLog.i(TAG, "twitter access_token baseString = " + baseString);
                // The signing key is the consumer secret and the request-token secret joined by
                // '&'; both halves come from GaeaGameTwitterHttpRequest.
                String signKey = GaeaGameTwitterHttpRequest.oauthConsumerSecret + "&" +
                        GaeaGameTwitterHttpRequest.oauthSecretForRequestToken;
                try {
                    // The Bundle repeats the signed values exactly and adds the signature.
                    // Changing any value in one place and not the other breaks verification.
                    String sign = GaeaGameHMACSHA1.computeHmac(baseString, signKey);
                    GaeaLog.i(TAG, "authorize sign=" + sign);
                    Bundle param = new Bundle();
                    param.putString("oauth_consumer_key", GaeaGameTwitterHttpRequest.oauthConsumerKey);
                    param.putString("oauth_nonce", randomNum);
                    param.putString("oauth_signature_method", GaeaGameTwitterHttpRequest.oauthSignatureMethod);
                    param.putString("oauth_timestamp", timeSeconds);
                    param.putString("oauth_token", oauthToken);
                    param.putString("oauth_version", GaeaGameTwitterHttpRequest.oauthVersion);
                    param.putString("oauth_signature", sign);
                    param.putString("oauth_verifier", oauthVerifier);

                    // The access-token request is sent asynchronously as a GET to the same URL
                    // used in the base string.
                    GaeaGameNetUtils.asyncRequest(
                            GaeaGameTwitterHttpRequest.twitterAccessTokenUrl,
                            param, "GET", new IHttpResultListener() {
                                @Override
                                public void onComplete(String response) {
                                    GaeaLog.i(TAG, "access_token response received");
                                    dismiss();
                                    String oauthToken = "";
                                    String oauthTokenSecret = "";
                                    String oauthUserId = "";
                                    // 将 key=value&key=value 形式的响应转换为JSON
                                    String strResult = "{\"" + response + "}";
                                    strResult = strResult.replaceAll("=", "\":");
                                    strResult = strResult.replaceAll("&", ",\"");
                                    GaeaLog.i(TAG, "strResult converted");
                                    JSONObject object;
                                    try {
                                        object = new JSONObject(strResult);
                                        // A missing key throws JSONException; then
                                        // updateStatusWithMedia is never called and the share
                                        // listener hears onError with the reply.
                                        oauthToken = object.getString("oauth_token");
                                        oauthUserId = object.getString("user_id");
                                        oauthTokenSecret = object.getString("oauth_token_secret");
                                        GaeaLog.i(TAG, "accessTokenUrl oauthToken received");
                                        GaeaLog.i(TAG, "accessTokenUrl oauthUserId:" + oauthUserId);
                                        GaeaLog.i(TAG, "accessTokenUrl oauthTokenSecret received");
                                        // The access token and its secret sign the media upload,
                                        // and that call reports to the share listener.
                                        GaeaGameTwitterHttpRequest.updateStatusWithMedia(oauthToken, oauthTokenSecret,
                                                shareText, shareBitmap, iTwitterShareListener);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        iTwitterShareListener.onError(-1, response);
                                    }
                                }

                                // A network failure closes the dialog and the spinner and is
                                // reported to the share listener.
                                @Override
                                public void onIOException(IOException e) {
                                    mSpinner.dismiss();
                                    dismiss();
                                    iTwitterShareListener.onError(-1, String.valueOf(e.getMessage()));
                                }

                                @Override
                                public void onFileNotFoundException(
                                        FileNotFoundException e) {
                                }

                                @Override
                                public void onMalformedURLException(
                                        MalformedURLException e) {
                                }
                            });
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }catch (IllegalStateException e) {
                    e.printStackTrace();
                }catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            // A page load error closes the whole dialog.
            super.onReceivedError(view, errorCode, description, failingUrl);
            dismiss();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
            // 遇到ssl错误取消
            handler.cancel();
        }
    }

    // 当客户点击返回键时激发
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back opens a confirmation instead of closing the
        // dialog at once. The title and button labels are looked up by resource name at run time.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(GaeaGameRhelperUtil.getStringResIDByName(getContext(), "dialog_message_2"));
        builder.setPositiveButton(GaeaGameRhelperUtil.getStringResIDByName(getContext(), "dialog_button_ok"),
                new DialogInterface.OnClickListener() {

                    // Confirming ends the share as a cancellation, with the same code 1 that a
                    // denied authorization uses.
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // 关闭分享窗口
                        GaeaGameTwitterHttpSharePicObject.this.dismiss();
                        // 回调分享失败接口
                        iTwitterShareListener
                                .onError(1, "cmd_OnBackPressed");
                    }
                });
        builder.setNegativeButton(GaeaGameRhelperUtil.getStringResIDByName(getContext(), "dialog_button_cancel"),
                new DialogInterface.OnClickListener() {

                    // Choosing cancel only closes the confirmation, and the login page stays open.
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });
        builder.create().show();
    }

}
