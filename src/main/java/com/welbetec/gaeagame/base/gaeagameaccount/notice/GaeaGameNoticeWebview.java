/*
 * Shows a banner item's link in a full-screen, translucent dialog with a JavaScript-enabled
 * WebView. The constructor keeps the link and turns the banner's show position into a one-bit
 * mask. onCreate makes the root FrameLayout, and setUpWebView fills it with a RelativeLayout
 * holding the WebView and a close image laid over it. The close image is shown only when the
 * position bit is also set in the configured mask. Page loads show and hide the shared progress
 * dialog, back steps through web history before dismissing, and page script can clear the stored
 * login token and user id through the bridge.
 */
package com.welbetec.gaeagame.base.gaeagameaccount.notice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.constant.GameURL;
import com.welbetec.gaeagame.base.android.model.BannerItem;
import com.welbetec.gaeagame.base.android.utils.AndroidBug5497Workaround;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;

/**
 * 用于显示web网址的公告对话框
 */
@SuppressLint("SetJavaScriptEnabled")
public class GaeaGameNoticeWebview extends Dialog {
    private static final String TAG = "GaeaGameNoticeWebview";
    private int mPosition;
    private Context mContext;
    private String mUrl;
    private FrameLayout mContent;

    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    private WebView mWebView;
    private View redPoint;
    private ImageView iv_close;

    public GaeaGameNoticeWebview(Context context, BannerItem bannerItem) {
        // The dialog style is looked up by resource name at runtime, so a theme named
        // "Translucent_NoTitle" must exist in the host app's resources.
        super(context, GaeaGameRhelperUtil.getStyleIdByName(context, "Translucent_NoTitle"));
        mContext = context;
        // Turns the show position into a single-bit mask for the close-button check: a show
        // position of 2 gives 1 << 2 = 4, binary 100.
        mPosition = 1 << bannerItem.getShowPosition();
        GaeaLog.d(TAG, "mPosition = " + mPosition);
        mUrl = bannerItem.getLinkURL();
        GaeaLog.d(TAG, "mUrl = " + mUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView below, or the platform throws;
        // that is why both requests come before the content is built.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_PROGRESS);

        // mContent has to exist before setUpWebView runs, because that method adds its layout to
        // it.
        mContent = new FrameLayout(getContext());
        setUpWebView();
        GaeaLog.d(TAG, "LayoutParams.MATCH_PARENT = " + WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(mContent);
        Window window = getWindow();
        if (window != null) {
            // Zero decor padding plus the MATCH_PARENT layout lets the dialog cover the whole
            // screen instead of the theme's default size.
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.CENTER);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        // 解决键盘遮挡问题
        AndroidBug5497Workaround.assistActivity(mContent);
    }

    private void setUpWebView() {
        Context context = getContext();
        RelativeLayout rl = new RelativeLayout(context);
        mWebView = new WebView(context);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // All page navigation goes through TYWebViewClient, which drives the progress dialog and
        // handles SSL errors.
        mWebView.setWebViewClient(new TYWebViewClient());

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Page script can call the JavaScriptInterface methods through the global object
        // "_script_2_java_".
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "_script_2_java_");
        mWebView.setLayoutParams(FILL);
        mWebView.setVisibility(View.VISIBLE);
        // With a null or empty link nothing is loaded, and the dialog opens on a blank WebView.
        if (!GaeaGameStringUtil.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
        mWebView.requestFocus();
        rl.addView(mWebView);

        // 叉叉按钮
        iv_close = new ImageView(context);
        iv_close.setImageResource(GaeaGameRhelperUtil.getDrawableResIDByName(context,
                "com_gaeagame_webview_close_new"));
        // The tap area is a 50dp square, and 15dp padding on each side leaves 20dp for the icon
        // itself.
        int closeLength = GaeaGameUtil.dip2px(context, 50);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(closeLength, closeLength);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iv_close.setPadding(GaeaGameUtil.dip2px(context, 15), GaeaGameUtil.dip2px(context, 15),
                GaeaGameUtil.dip2px(context, 15), GaeaGameUtil.dip2px(context, 15));
        // The close image is added after the WebView, so it draws on top of it in the top-right
        // corner.
        rl.addView(iv_close, lp);
        // Hidden by default; only the mask check below makes it visible.
        iv_close.setVisibility(View.GONE);

        // 显示关闭按钮
        if ((mPosition & GaeaConfig.getWebCloseDisable()) > 0) {
            GaeaLog.d(TAG, "mPositionl111 = " + mPosition);
            GaeaLog.d(TAG, "GaeaCommonConfig.getWebCloseDisable() = "
                    + GaeaConfig.getWebCloseDisable());
            GaeaLog.d(TAG, "mUrl111 = " + mUrl);
            iv_close.setVisibility(View.VISIBLE);
        }

        // A tap always dismisses the dialog; the indexOf value is only logged, and -1 means the
        // bind-email URL is not in the link.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaeaLog.e(TAG,
                        "isShowDialog: " + String.valueOf(mUrl).indexOf(GameURL.getBindEmailURL()));
                    dismiss();
            }
        });
        mContent.addView(rl);
        GaeaLog.i(TAG, "GaeaGameFloatWebview：" + mUrl);
    }

    @Override
    public void onBackPressed() {
        // Back first walks back through the WebView's own history and closes the dialog only when
        // there is no earlier page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            GaeaLog.e(TAG,
                    "isShowDialog1: " + String.valueOf(mUrl).indexOf(GameURL.getBindEmailURL()));
            dismiss();
        }
    }
    public class TYWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            GaeaLog.e("onPageStarted", url + "开始加载界面。。。。。");
            // Each page start opens the shared progress dialog, and onPageFinished closes it.
            GaeaGameUtil.showProgressDialog(null);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false keeps every link inside this WebView instead of handing it to
            // another app.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            GaeaGameUtil.dismissProgressDialog();
            GaeaLog.e(TAG, "isShowDialog3: "
                    + mUrl.indexOf(GameURL.getBindEmailURL()));
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Both buttons call handler.cancel(), so a page with a certificate error never goes on
            // loading, whichever button the user picks.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(GaeaGameRhelperUtil.getStringResIDByName(mContext, "sslerror_text"));
            builder.setPositiveButton(
                    GaeaGameStringUtil.resIdtoString(mContext, "dialog_button_ok"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
            builder.setNegativeButton(
                    GaeaGameStringUtil.resIdtoString(mContext, "dialog_button_cancel"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
            builder.create().show();
        }
    }

    public final class JavaScriptInterface {
        @JavascriptInterface
        public void doClose() {
        }

        @JavascriptInterface
        public void doFinish() {
        }

        /**
         * Clears the static login token and user id on GaeaGame, logging the player out from page
         * script.
         */
        @JavascriptInterface
        public void GAEA_Logout() {
            GaeaLog.i(TAG, "logout执行");

            // 清除token
            GaeaGame.LOGIN_AUTH_TOKEN = null;
            GaeaGame.LOGIN_AUTH_USERID = null;
        }
    }
}
