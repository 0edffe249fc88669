/*
 * Static entry point for sharing a game's links, photos and videos to Facebook, Instagram or a
 * general share path. Each app-specific method first rejects a null URI or bitmap, then checks
 * whether the target app's package is installed. It then either hands off to GaeaGameFBShare,
 * GaeaGameFaceBookShareUtil or GaeaGameInstagramShareUtil, or shows a "not installed" toast. For
 * the callback-based Facebook shares, the host must forward its activity results through
 * gaeaOnActivityResult so the dialog outcome reaches the callback, and must call gaeaSDKonDestory
 * to drop the static callback state.
 */
package com.welbetec.gaeagame.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.login.LoginManager;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameToastUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.share.facebook.GaeaGameFBShare;
import com.welbetec.gaeagame.share.facebook.GaeaGameFaceBookShareUtil;
import com.welbetec.gaeagame.share.instagram.GaeaGameInstagramShareUtil;

public class GaeaGameShare {

	public static Bitmap sharePhotoBmp;

	public static IGaeaCallbackListener mGaeaShareCallBack;

	final static String TAG = "GaeaGameShare";

	/**
	 * Result codes for share callbacks; GaeaGameFBShare reports Facebook failures with
	 * SHARE_FB_ERROR.
	 */
	public static final int SHARE_SUCCESS = 0;// 分享成功
	public static final int SHARE_CANCEL = 1001;// 分享取消
	public static final int SHARE_APP_UNINSTALL = 1002;// 应用未安装
	public static final int SHARE_ERROR = 1003;// 分享失败
	public static final int SHARE_FB_ERROR = 1004;// FACE BOOK SDK 异常

	public static final int SHARE_CHNNAL_FACEBOOK = 10001;// 分享途径：facebook
	public static final int SHARE_CHNNAL_INSTAGRAM = 10002;// 分享途径：instagram

	String shareLinkUrl = "http://passport.sharehost.example/agreement/facebook";// 分享链接

	public static final int SHARE_LINK = 20001;
	public static final int SHARE_PHOTO = 20002;

	/**
	 * Shares a link through GaeaGameFBShare, so the context must be an Activity, because that
	 * class casts it when building its dialog. A null or empty url falls back to that class's
	 * default link.
	 */
	public static void shareFBLink(final Context context, String url,
			IGaeaCallbackListener iGaeaGameShareCallBack) {

		// 必须传入shareCallBack
		if (iGaeaGameShareCallBack == null) {
			// A null callback is only logged: no share starts and nothing is thrown.
			GaeaLog.e(TAG, "gameShareCallBack is null");
			return;
		}

		// 判断本地是否有fb客户端
		GaeaLog.i(TAG, "GaeaGameUtil.checkApkExist :"
				+ GaeaGameUtil.checkApkExist(context, "com.facebook.katana"));
		// When the app is missing, the toast is the only outcome and the callback is never called.
		if (GaeaGameUtil.checkApkExist(context, "com.facebook.katana")) {
			GaeaGameFBShare gaeagamesharehandler = new GaeaGameFBShare(context,
					iGaeaGameShareCallBack);
			gaeagamesharehandler.shareLink(url);
		} else {
			// 没有客户端，弹出tips
			GaeaGameToastUtil.ShowLongInfo(context,
					GaeaGameStringUtil.resIdtoString(context, "fb_uninstall"));
		}

	}

	public static void shareFBPhoto(final Context context, Bitmap bitmap,
			IGaeaCallbackListener iGaeaGameShareCallBack) {

		if (iGaeaGameShareCallBack == null) {
			GaeaLog.e(TAG, "gameShareCallBack is null");
			return;
		}

		// Unlike a null callback, a null bitmap throws before any app check.
		if (bitmap == null) {
			throw new NullPointerException("parameters is null or empty");
		}

		// 判断本地是否有fb客户端
		if (GaeaGameUtil.checkApkExist(context, "com.facebook.katana")) {

			GaeaGameFBShare gaeagamesharehandler = new GaeaGameFBShare(context,
					iGaeaGameShareCallBack);
			gaeagamesharehandler.sharePhoto(bitmap);

		} else {
			// 没有客户端，弹出tips
			GaeaGameToastUtil.ShowLongInfo(context,
					GaeaGameStringUtil.resIdtoString(context, "fb_uninstall"));
		}
	}

	/**
	 * The URI-based Facebook and Instagram variants take no callback, so the caller gets no result
	 * beyond the toast shown when the app is missing.
	 */
	public static void shareFBPhoto(final Activity activity, Uri uri) {
		if (uri == null) {
			throw new NullPointerException("parameters is null or empty");
		}
		// 判断本地是否有fb客户端
		if (GaeaGameUtil.checkApkExist(activity, "com.facebook.katana")) {
			GaeaGameFaceBookShareUtil.sharePhoto(activity, uri);
		} else {
			// 没有客户端，弹出tips
			GaeaGameToastUtil.ShowLongInfo(activity,
					GaeaGameStringUtil.resIdtoString(activity, "fb_uninstall"));
		}
	}

	public static void shareFBVideo(final Activity activity, Uri uri) {
		if (uri == null) {
			throw new NullPointerException("parameters is null or empty");
		}
		// 判断本地是否有fb客户端
		if (GaeaGameUtil.checkApkExist(activity, "com.facebook.katana")) {
			GaeaGameFaceBookShareUtil.shareVideo(activity, uri);
		} else {
			// 没有客户端，弹出tips
			GaeaGameToastUtil.ShowLongInfo(activity,
					GaeaGameStringUtil.resIdtoString(activity, "fb_uninstall"));
		}
	}

	/**
	 * Checks the Instagram package rather than Facebook's before handing the URI on.
	 */
	public static void shareInsPhoto(final Context context, Uri uri) {
		if (uri == null) {
			throw new NullPointerException("parameters is null or empty");
		}

		// 判断本地是否有Ins客户端
		if (GaeaGameUtil.checkApkExist(context, "com.instagram.android")) {
			GaeaGameInstagramShareUtil.sharePhoto(context, uri, null);
		} else {
			// 没有客户端，弹出tips
			GaeaGameToastUtil.ShowLongInfo(context, GaeaGameStringUtil
					.resIdtoString(context, "ins_uninstall"));
		}
	}

	public static void shareInsVideo(final Context context, Uri uri) {
		if (uri == null) {
			throw new NullPointerException("parameters is null or empty");
		}

		// 判断本地是否有instagram客户端
		if (GaeaGameUtil.checkApkExist(context, "com.instagram.android")) {
			GaeaGameInstagramShareUtil.shareVideo(context, uri, null);
		} else {
			// 没有客户端，弹出tips
			GaeaGameToastUtil.ShowLongInfo(context, GaeaGameStringUtil
					.resIdtoString(context, "ins_uninstall"));
		}
	}

	/**
	 * Goes to GaeaGameShareAll without any installed-app check.
	 */
	public static void sharePhoto(final Context context, Uri uri) {
		if (uri == null) {
			throw new NullPointerException("parameters is null or empty");
		}
		GaeaGameShareAll.sharePhoto(context, uri, null);
	}

	public static void shareVideo(final Context context, Uri uri) {
		if (uri == null) {
			throw new NullPointerException("parameters is null or empty");
		}
		GaeaGameShareAll.shareVideo(context, uri, null);
	}

	/**
	 * Clears the static Facebook callback manager so gaeaOnActivityResult stops forwarding
	 * results, and drops the Instagram share callback.
	 */
	public static void gaeaSDKonDestory(Context context) {
		if (GaeaGameFBShare.mCallbackManager != null) {
			LoginManager.getInstance().unregisterCallback(
					GaeaGameFBShare.mCallbackManager);
			GaeaGameFBShare.mCallbackManager = null;
		}
		if (GaeaGameInstagramShareUtil.mGameShareCallBack != null) {
			GaeaGameInstagramShareUtil.mGameShareCallBack = null;
		}
	}

	public static void gaeaOnActivityResult(Context context, int requestCode,
			int resultCode, Intent intent) {
		// Without a live manager, such as before any Facebook share or after gaeaSDKonDestory,
		// results are ignored.
		if (GaeaGameFBShare.mCallbackManager != null) {
			GaeaLog.i(TAG, "callbackManager");
			GaeaGameFBShare.mCallbackManager.onActivityResult(requestCode,
					resultCode, intent);
		}
	}
}
