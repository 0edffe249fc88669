/*
 * Shows a full-screen dialog holding a WebView that loads a web payment page, with a close button
 * in the top-right corner. The page reports its result through a JavaScript bridge named
 * "android"; a success result (retCode 1) becomes a GaeaGameOrderInfo passed to
 * GaeaGameADUtil.GaeaAdPurcharse. Instances come only from newInstance, which first resolves the
 * "Translucent_NoTitle" style into the static theme id that the private constructor hands to
 * Dialog. Every dismissal, including one from the close button, tears down and destroys the
 * WebView.
 */
package com.welbetec.gaeagame.gaeapay;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.gaeapay.model.GaeaGameOrderInfo;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import org.json.JSONObject;

public class GaeaGamePayWebDialog extends Dialog {

    /**
     * Shared by all instances and set by initDefaultTheme just before each construction.
     * getIdentifier returns 0 when the style is missing, and Dialog then uses its default theme.
     */
    private static volatile int webDialogTheme;
    
    /**
     * Used as the message "what" in onReceivedSslError.
     */
    private static final int LOADING_DIALOG_DISMISS = 1002;

    private static final int MAX_PADDING_SCREEN_WIDTH = 800;
    private static final int MAX_PADDING_SCREEN_HEIGHT = 1280;
    private static final int NO_PADDING_SCREEN_WIDTH = 480;
    private static final int NO_PADDING_SCREEN_HEIGHT = 800;
    private static final double MIN_SCALE_FACTOR = 0.5;
    /**
     * The alpha byte 0xCC is 204 of 255, so the page background is black at about 80% opacity.
     */
    private static final int BACKGROUND_GRAY = 0xCC000000;
    private static final String TAG = "GaeaGamePayWebDialog";

    private String url;

    private WebView webView;
    private FrameLayout contentFrameLayout;
    private ImageView iv_close;
    private Context mContext;

    /**
     * With a null context, the theme id from the previous call is kept.
     */
    protected static void initDefaultTheme(Context context) {
        if (context == null) {
            return;
        }

        webDialogTheme = context.getResources().getIdentifier("Translucent_NoTitle", "style",
                context.getPackageName());
    }

    /**
     * The theme must be resolved first because the constructor passes it straight to the Dialog
     * super constructor.
     */
    public static GaeaGamePayWebDialog newInstance(Context context, String url) {
        initDefaultTheme(context);
        return new GaeaGamePayWebDialog(context, url);
    }

    private GaeaGamePayWebDialog(Context context, String url) {
        super(context, webDialogTheme);
        mContext = context;
        this.url = url;
    }

    @Override
    public void dismiss() {
        // The WebView is destroyed before the window goes, so the page stops running its scripts
        // when the dialog closes.
        clearWebView();
        super.dismiss();
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void clearWebView() {
        if (webView == null)
            return;
        // Loading a blank page and stopping it halts the payment page's scripts and network work
        // before teardown.
        webView.loadUrl("about:blank");
        webView.stopLoading();
        
        if (webView.getHandler()!=null) {
            webView.getHandler().removeCallbacksAndMessages(null);
        }
        // Remove WebView from parent container
        webView.removeAllViews();
        // The WebView is detached from its container before destroy(), because destroy() is meant
        // to run on a WebView already removed from the view system.
        ViewGroup group = (ViewGroup) webView.getParent();
        if (group != null) {
            group.removeView(webView);
        }
        // Reset WebView
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.setTag(null);
        webView.clearHistory();
        
        webView.destroy();
        webView = null;
    }

    /*
     * Override the onCreate() method to set up the complete view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why they come ahead of
        // building the layout below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            getWindow().setGravity(Gravity.CENTER);
            // The window fills the screen, and ADJUST_RESIZE shrinks it above the soft keyboard so
            // input fields on the payment page stay visible.
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // Setup the layout as a whole. Set its background to translucent gray,
        // and create the embedded WebView for the Gaea dialog contents.
        contentFrameLayout = new FrameLayout(getContext());
        setContentView(contentFrameLayout);
        // The web container is added before the close button; FrameLayout draws children in the
        // order added, so the button sits on top of the page.
        setUpWebView();
        addCloseView();
    }

    private void addCloseView() {
        iv_close = new ImageView(getContext());
        iv_close.setImageResource(GaeaGameRhelperUtil.getDrawableResIDByName(getContext(),
                "com_gaeagame_webview_close_new"));
        // A 50dp square with 15dp padding on each side leaves a 20dp icon. Gravity RIGHT with no
        // vertical part places it at the top-right corner.
        int close_SRC_SIZE = GaeaGameUtil.dip2px(getContext(), 50f);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(close_SRC_SIZE,
                close_SRC_SIZE);
        layoutParams.rightMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.gravity = Gravity.RIGHT;
        int close_SRC_PADDING = GaeaGameUtil.dip2px(getContext(), 15f);

        iv_close.setPadding(close_SRC_PADDING, close_SRC_PADDING, close_SRC_PADDING,
                close_SRC_PADDING);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This goes through the overridden dismiss, so the WebView is destroyed as well.
                GaeaGamePayWebDialog.this.dismiss();
            }
        });

        iv_close.setVisibility(View.VISIBLE);
        contentFrameLayout.addView(iv_close, layoutParams);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView() {
        LinearLayout webViewContainer = new LinearLayout(getContext());
        // The anonymous subclass swallows a NullPointerException from focus changes so it cannot
        // crash the dialog.
        webView = new WebView(getContext()) {
            @Override
            public void onWindowFocusChanged(boolean hasWindowFocus) {
                try {
                    super.onWindowFocusChanged(hasWindowFocus);
                } catch (NullPointerException e) {
                    // ignored: some WebView versions throw here
                }
            }
        };
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        webView.setWebViewClient(new DialogWebViewClient());
        webView.setWebChromeClient(new DialogWebChromeClient());
        // Exposes JavaScriptInterface to the page as window.android, so the page reports results
        // by calling android.sendResult(json).
        webView.addJavascriptInterface(new JavaScriptInterface(), "android");

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true); // 本地存储

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl(url);
        webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.getSettings().setBlockNetworkImage(false);
        // On API 21 and above, compatibility mode lets a secure page load some insecure
        // subresources, such as images, instead of blocking them all.
        if (Build.VERSION.SDK_INT >= 21) {
            WebSettings ws = webView.getSettings();
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // A touch pulls focus to the WebView so page input fields can raise the keyboard;
        // returning false lets the WebView still handle the touch itself.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!v.hasFocus()) {
                    v.requestFocus();
                }
                return false;
            }
        });
        webViewContainer.addView(webView);
        webViewContainer.setBackgroundColor(BACKGROUND_GRAY);
        contentFrameLayout.addView(webViewContainer);
    }

    /**
     * sendResult is called from the WebView's JavaScript thread, not the UI thread.
     */
    public final class JavaScriptInterface
    {
        @JavascriptInterface
        public void sendResult(String jsonStr) {
            GaeaLog.i(TAG, "pay sendResult ：" + jsonStr);
            try {
                JSONObject object = new JSONObject(jsonStr);
                // optInt gives 0 when retCode is missing, so only an explicit 1 with a data object
                // reports a purchase. For example,
                // {"retCode":1,"data":{"orderId":"A1","productId":"p","price":"0.99","currency":"USD"}}
                // yields order number and transaction number "A1" and channel "webpay".
                int retCode = object.optInt("retCode");
                String retMsg = object.optString("retMsg");
                if (retCode == 1) {
                    GaeaGameOrderInfo orderInfo = new GaeaGameOrderInfo();
                    JSONObject objectdata = object.optJSONObject("data");
                    if (objectdata != null) {
                        // optString gives an empty string for any missing key, so a partial data
                        // object still produces a report.
                        orderInfo.setGaeaOrderNo(objectdata.optString("orderId"));
                        orderInfo.setTransNo(objectdata.optString("orderId"));
                        orderInfo.setProductId(objectdata.optString("productId"));
                        orderInfo.setPay_amount(objectdata.optString("price"));
                        orderInfo.setPay_currency( objectdata.optString("currency"));
                        orderInfo.setPayChannel("webpay");
                        GaeaGameADUtil.GaeaAdPurcharse(mContext, orderInfo);
                    }
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

    private class DialogWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Shows the page's alert as a native dialog whose OK button does nothing but close it.
            new AlertDialog.Builder(getContext())
                    .setIcon(
                            GaeaGameRhelperUtil.getDrawableResIDByName(getContext(),
                                    "com_gaeagame_gaea_icon"))
                    .setTitle(
                            GaeaGameRhelperUtil.getStringResIDByName(getContext(), "dialog_title_1"))
                    .setMessage(message)
                    .setPositiveButton(
                            GaeaGameRhelperUtil.getStringResIDByName(getContext(),
                                    "dialog_button_ok"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    return;
                                }
                            }).create().show();
            // The JS alert is completed at once rather than when OK is tapped, so the page's
            // script continues while the dialog is still showing; returning true stops the
            // WebView's own alert.
            result.cancel();
            return true;
        }
    }

    private class DialogWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            GaeaLog.i(TAG, "shouldOverrideUrlLoading: url==>" + url);
            // Every navigation, whatever its scheme, is loaded in this same WebView; returning
            // true stops the system from handling it elsewhere.
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            // Load errors are only logged; the WebView's own error page remains on screen.
            super.onReceivedError(view, errorCode, description, failingUrl);
            GaeaLog.e(TAG, "onReceivedError: errorCode : " + errorCode + ", description : "
                    + description + ", failingUrl : " + failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            GaeaLog.i(TAG, "onPageStarted: url ====》" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            GaeaLog.i(TAG, "onPageFinished: onPageFinished");
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler,
        		SslError error) {
            GaeaLog.e(TAG, "onReceivedSslError: " + error);
            // The superclass call cancels the request, so the page with the certificate error does
            // not load; the dialog that follows only informs the user.
            super.onReceivedSslError(view, handler, error);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(GaeaGameRhelperUtil.getStringResIDByName(getContext(), "sslerror_text"));
            builder.setPositiveButton(GaeaGameStringUtil.resIdtoString(getContext(), "dialog_button_ok"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    });
            builder.create().show();
            handler.sendEmptyMessage(LOADING_DIALOG_DISMISS);
        }
    }
}
