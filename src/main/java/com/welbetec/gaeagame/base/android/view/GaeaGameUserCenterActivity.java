/*
 * Shows a web page named by the intent's "url" extra in a WebView, with a right-hand strip of
 * close, back, forward and reload images that drive the page history. WebViewClient and
 * WebChromeClient callbacks run a loading dialog: a page start shows it, and a 2-second delayed
 * message, progress reaching 100, load errors or SSL errors dismiss it through MsgHandler. The
 * dialog and handler are static, so every instance shares them, and onDestroy clears them along
 * with the WebView. A JavaScript bridge named "view_order_details" lets the page clear the game's
 * login token and user id.
 */
package com.welbetec.gaeagame.base.android.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.GameUtils;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.gaeagameaccount.util.GaeaGameGaeaLanguageManage;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.lang.reflect.Field;

@SuppressLint("LongLogTag")
public class GaeaGameUserCenterActivity extends Activity {
	private static final String TAG = "GaeaGameUserCenterActivity";
	private ImageView tv_close, tv_back, tv_forward, tv_reload;// 关闭,返回,前进,刷新
	private WebView wv_uc;
	private RelativeLayout title_uc;
	private String url;
	/**
	 * Created lazily by showLoadingDialog and reused on later calls until onDestroy sets it back
	 * to null.
	 */
	private static Dialog loadingDialog;
	private static final int LOADING_DIALOG_SHOW = 1001;
	private static final int LOADING_DIALOG_DISMISS = 1002;
	/**
	 * Created together with the dialog; while it is null, callbacks skip posting dismiss messages.
	 */
	private static MsgHandler handler = null;
	private boolean DEBUG = GaeaGame.isShowLog;// 是否打印log
	


	/*
	 * 显示加载条
	 */
	void showLoadingDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!isFinishing()) {
					
					
					// Only the first creation makes a MsgHandler and queues a dismiss 2000 ms
					// later. Later calls reuse the dialog with no new timeout, so closing it then
					// depends on progress reaching 100 or an error callback.
					if (loadingDialog ==null ) {
						loadingDialog = GameUtils.createLoadingDialog(GaeaGameUserCenterActivity.this,
								GaeaGameGaeaLanguageManage.getInstance().getString("loading"));
					
						handler = new MsgHandler();
						handler.sendEmptyMessageDelayed(LOADING_DIALOG_DISMISS, 2000);
						
						
					}
					/**
					 * 加载中动画加入个2秒自动关闭的逻辑
					 */
					GaeaLog.i(TAG, "ProgressDialogShow");
					// Called on every page start, even if the dialog is already showing.
					loadingDialog.show();
				} else {
					GaeaLog.i(TAG, "((Activity)context).isFinishing()");
				}

			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Full screen is set on the window before super.onCreate and again in
		// onWindowFocusChanged.
		GaeaGameUtil.setAutoFullScreen(this.getWindow());
		super.onCreate(savedInstanceState);
		GaeaLog.i(TAG, "onCreate");
		// The layout and all view ids are looked up by resource name at run time rather than
		// through generated constants.
		int layoutId = GaeaGameRhelperUtil.getLayoutResIDByName(this, "com_gaeagame_usercenter");
		setContentView(layoutId);
		// No default is applied here; a missing extra leaves url null, and that value goes
		// straight to loadUrl in initView.
		url = getIntent().getStringExtra("url");
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		tv_close = null;
		tv_back = null;
		tv_forward = null;
		tv_reload = null;
		title_uc = null;
		// onDestroy runs on the main thread, so clearWebView does its work here unless the close
		// button already cleared the view.
		clearWebView();
		// Dropping the static dialog makes the next showLoadingDialog build a new one bound to the
		// activity that calls it.
		if (null != loadingDialog) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		handler = null;
		fixInputMethodManagerLeak(this);
	}

	/**
	 * Uses reflection on three private InputMethodManager fields and nulls each one that holds a
	 * View whose context is destContext. It stops at the first View from another context and
	 * leaves the remaining fields untouched. A failing lookup, such as a field absent on some
	 * platform version, is printed and the loop moves on to the next name.
	 */
	private void fixInputMethodManagerLeak(Context destContext) {
		if (destContext == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		String[] arr = new String[] { "mCurRootView", "mServedView", "mNextServedView" };
		Field f = null;
		Object obj_get = null;
		for (int i = 0; i < arr.length; i++) {
			String param = arr[i];
			try {
				f = imm.getClass().getDeclaredField(param);
				if (f.isAccessible() == false) {
					f.setAccessible(true);
				}
				obj_get = f.get(imm);
				if (obj_get != null && obj_get instanceof View) {
					View v_get = (View) obj_get;
					if (v_get.getContext() == destContext) {
						f.set(imm, null);
					} else {
						GaeaLog.d(TAG, "fixInputMethodManagerLeak break, context is not suitable, get_context=" + v_get.getContext() + " dest_context=" + destContext);
						return;
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			GaeaGameUtil.setAutoFullScreen(this.getWindow());
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@SuppressLint("SetJavaScriptnabled")
	@TargetApi(11)
	private void initView() {
		int tv_closeId = GaeaGameRhelperUtil.getIdResIDByName(this, "close_uc");
		tv_close = (ImageView) findViewById(tv_closeId);
		int tv_backId = GaeaGameRhelperUtil.getIdResIDByName(this, "back_uc");
		tv_back = (ImageView) findViewById(tv_backId);
		int tv_forwardId = GaeaGameRhelperUtil.getIdResIDByName(this, "forward_uc");
		tv_forward = (ImageView) findViewById(tv_forwardId);
		int tv_reloadId = GaeaGameRhelperUtil.getIdResIDByName(this, "reload_uc");
		tv_reload = (ImageView) findViewById(tv_reloadId);
		int title_ucId = GaeaGameRhelperUtil.getIdResIDByName(this, "title_uc");
		title_uc = (RelativeLayout) findViewById(title_ucId);

		 // The title strip becomes a 31 dp wide column as tall as the screen, pinned to the right
		 // edge; the width returned by getScreenWidth is not used.
		 int hight = GaeaGameUtil.getScreenHight(this);
		 GaeaGameUtil.getScreenWidth(this);
		 FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(GaeaGameUtil.dip2px(this, 31), hight);
		 linearParams.gravity = Gravity.RIGHT;//右边
		 title_uc.setLayoutParams(linearParams);
		int wv_ucId = GaeaGameRhelperUtil.getIdResIDByName(this, "wv_uc");
		wv_uc = (WebView) findViewById(wv_ucId);
		WebSettings settings = wv_uc.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setUseWideViewPort(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 自适应缩放
		settings.setLoadWithOverviewMode(true);

		settings.setDisplayZoomControls(false);
		settings.setAllowFileAccess(true);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		// 打开缓存
		settings.setAppCacheEnabled(true);
		settings.setDomStorageEnabled(true);

		// json数据的来自js的回调
		wv_uc.addJavascriptInterface(new JavaScriptInterface(), "view_order_details");

		wv_uc.loadUrl(url);
		DisplayMetrics outMetrics = new DisplayMetrics();
		GaeaGameUserCenterActivity.this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

		// 屏幕密度的设置
		int densityDpi = outMetrics.densityDpi;
		if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (densityDpi == DisplayMetrics.DENSITY_LOW) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (densityDpi == DisplayMetrics.DENSITY_TV) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else {
			settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		}

		// Needs the views found above and a non-null wv_uc.
		setAllClickListener();

		wv_uc.setWebViewClient(new WebViewClient() {
			// 拦截apk下载链接,交给系统打开

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				GaeaLog.i(TAG, "shouldOverrideUrlLoading: url==>" + url);
				if (DEBUG) {
					GaeaLog.i(TAG, "shouldOverrideUrlLoading: url==>" + url);
				}
				if (!TextUtils.isEmpty(url) && url.endsWith("apk")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				}
				return false;
			}

			// 获取错误信息
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (DEBUG) {
					GaeaLog.e(TAG, "onReceivedError: errorCode : " + errorCode);
					GaeaLog.e(TAG, "onReceivedError: description : " + description);
					GaeaLog.e(TAG, "onReceivedError: failingUrl : " + failingUrl);
				}
				// 错误提示

				if (handler != null) {
					handler.sendEmptyMessage(LOADING_DIALOG_DISMISS);
				}

				GaeaGameUtil.getInstance().showTipsDialog(GaeaGameUserCenterActivity.this, GaeaGameStringUtil.resIdtoString("network_error"));
			}

			// 开始链接
			@Override
			public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (DEBUG) {
					GaeaLog.i(TAG, "onPageStarted: onPageStarted");
					GaeaLog.i(TAG, "onPageStarted: url ====》" + url);
				}

				// 开始加载动画
				showLoadingDialog();

				// The listener is rebound on each page start, so reload loads the url of the page
				// that started most recently.
				tv_reload.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						view.loadUrl(url);
					}
				});

			}

			// 链接完成
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// wv_uc is null once clearWebView has run, for example after the close button.
				if (null != wv_uc) {
					// Back and forward share two drawables. When a move is possible back uses the
					// first one at 0° and forward uses it at 180°. Otherwise both switch to the
					// second one, with the rotations swapped.
					if (wv_uc.canGoBack()) {
						tv_back.setImageResource(GaeaGameRhelperUtil.getDrawableResIDByName(GaeaGameUserCenterActivity.this, "com_gaeagame_uc_qj"));
						tv_back.setRotation(0);
					} else {
						tv_back.setImageResource(GaeaGameRhelperUtil.getDrawableResIDByName(GaeaGameUserCenterActivity.this, "com_gaeagame_uc_ht"));
						tv_back.setRotation(180);
					}

					if (wv_uc.canGoForward()) {
						tv_forward.setImageResource(GaeaGameRhelperUtil.getDrawableResIDByName(GaeaGameUserCenterActivity.this, "com_gaeagame_uc_qj"));
						tv_forward.setRotation(180);
					} else {
						tv_forward.setImageResource(GaeaGameRhelperUtil.getDrawableResIDByName(GaeaGameUserCenterActivity.this, "com_gaeagame_uc_ht"));
						tv_forward.setRotation(0);
					}
				}

				if (DEBUG) {
					GaeaLog.i(TAG, "onPageFinished: onPageFinished");
				}

			}

			/**
			 * 证书问题的提示框:针对https的
			 */
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				AlertDialog.Builder builder = new AlertDialog.Builder(GaeaGameUserCenterActivity.this);
				int stringResIDByName = GaeaGameRhelperUtil.getStringResIDByName(GaeaGameUserCenterActivity.this, "sslerror_text");
				builder.setMessage(stringResIDByName);
				builder.setPositiveButton(GaeaGameStringUtil.resIdtoString(GaeaGameUserCenterActivity.this, "dialog_button_ok"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				});
				builder.setNegativeButton(GaeaGameStringUtil.resIdtoString(GaeaGameUserCenterActivity.this, "dialog_button_cancel"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				});
				builder.create().show();
				if (GaeaGameUserCenterActivity.handler != null) {
					GaeaGameUserCenterActivity.handler.sendEmptyMessage(LOADING_DIALOG_DISMISS);
				}
			}
		});

		wv_uc.setWebChromeClient(new WebChromeClient() {

			// Alert, confirm and prompt are passed to the default WebChromeClient handling
			// unchanged.
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Reaching 100 dismisses the dialog even when the 2-second timeout was never
				// queued for this page.
				if (newProgress == 100 && handler != null) {
					handler.sendEmptyMessage(LOADING_DIALOG_DISMISS);
				}
			}

		});

	}

	private void setAllClickListener() {
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (wv_uc.canGoBack()) {
					wv_uc.goBack();
				}
			}
		});

		tv_forward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (wv_uc.canGoForward()) {
					wv_uc.goForward();
				}
			}
		});

		// The WebView is cleared before finish; onDestroy's clearWebView then returns early
		// because wv_uc is null.
		tv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			@TargetApi(11)
			public void onClick(View v) {
				clearWebView();
				GaeaGameUserCenterActivity.this.finish();
			}
		});

		wv_uc.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts on key-down only. It steps back in history and consumes the key when it
				// can, and otherwise returns false so the activity handles the back press itself.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						GaeaLog.i(TAG, "KEYCODE_BACK");
						if (wv_uc.canGoBack()) {
							wv_uc.goBack();
							return true;
						}
					}
				}
				return false;
			}
		});
	}

	@TargetApi(11)
	void clearWebView() {
		if (wv_uc == null)
			return;
		if (Looper.myLooper() != Looper.getMainLooper())
			return;
		wv_uc.removeJavascriptInterface("view_order_details");
		wv_uc.loadUrl("about:blank");
		wv_uc.stopLoading();
		if (wv_uc.getHandler() != null) {
			wv_uc.getHandler().removeCallbacksAndMessages(null);
		}
		wv_uc.removeAllViews();
		ViewGroup viewGroup = (ViewGroup) wv_uc.getParent();
		if (viewGroup != null) {
			viewGroup.removeView(wv_uc);
		}

		wv_uc.setWebChromeClient(null);
		wv_uc.setWebViewClient(null);
		wv_uc.setTag(null);
		wv_uc.clearHistory();
		wv_uc.destroy();
		wv_uc = null;
	}

	/**
	 * Bridge methods run on a WebView thread rather than the UI thread. doOpen and doClose only
	 * log and post empty runnables.
	 */
	public final class JavaScriptInterface {

		@JavascriptInterface
		public void doOpen() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

				}
			});
			GaeaLog.d(TAG, "doOpen:");
		}

		@JavascriptInterface
		public void doClose() {

			GaeaLog.d(TAG, "doClose:");
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

				}
			});

		}

		@JavascriptInterface
		public void GAEA_Logout() {// 登出
			GaeaLog.i(TAG, "logout执行");
			GaeaGame.LOGIN_AUTH_TOKEN = null;
			GaeaGame.LOGIN_AUTH_USERID = null;
		}
	}

	/**
	 * Static, so it holds no reference to the activity and reads the static loadingDialog instead.
	 * It is built inside runOnUiThread, so it uses the main looper. A LOADING_DIALOG_SHOW message
	 * only logs.
	 */
	private static class MsgHandler extends Handler {
		public MsgHandler() {

		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADING_DIALOG_SHOW:
				GaeaLog.i(TAG, "ProgressDialogShow");
				break;
			case LOADING_DIALOG_DISMISS:
				GaeaLog.i(TAG, "ProgressDialogDismiss");
				// Dismissal is wrapped so an exception here is printed rather than thrown out of
				// the message loop.
				try {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}

		}

	}

}
