/*
 * Wraps the Facebook SDK share dialog for link and photo posts and maps its outcome to an
 * IGaeaCallbackListener. Each instance creates a fresh CallbackManager, stores it in the static
 * mCallbackManager (replacing any earlier one) and registers the dialog callback on it.
 * GaeaGameShare.gaeaOnActivityResult then forwards activity results to whichever manager was
 * created last. Success and cancel reach the listener as onSuccess and onCancel, while SDK errors
 * and thrown exceptions arrive as onError with GaeaGameShare.SHARE_FB_ERROR.
 */
package com.welbetec.gaeagame.share.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.share.GaeaGameShare;

import java.util.ArrayList;

public class GaeaGameFBShare {
	private static final String TAG = "GaeaGameFBShare";

	ShareDialog shareDialog;

	IGaeaCallbackListener mGaeaGameShareCallBack;

	Context mContext;

	String shareLinkUrl = "http://passport.sharehost.example/agreement/facebook";

	public static CallbackManager mCallbackManager;

	public GaeaGameFBShare(Context context,
			IGaeaCallbackListener gaeagameShareCallBack) {
		mContext = context;
		// Must exist before initFBShareDialog registers the dialog callback on it.
		mCallbackManager = CallbackManager.Factory.create();

		// The context is cast to Activity, so a non-Activity context throws ClassCastException
		// here.
		shareDialog = new ShareDialog((Activity) mContext);

		mGaeaGameShareCallBack = gaeagameShareCallBack;

		// 初始化shareDialogCallback
		initFBShareDialog();
	}

	private void initFBShareDialog() {

		GaeaLog.i(TAG, "initFBShareDialog");

		shareDialog.registerCallback(mCallbackManager,
				new FacebookCallback<Sharer.Result>() {

					@Override
					public void onSuccess(Sharer.Result result) {

						GaeaLog.i(TAG, "onSuccess");
						// 分享成功
						mGaeaGameShareCallBack.onSuccess("onSuccess");
					}

					@Override
					public void onCancel() {

						GaeaLog.i(TAG, "onCancel");
						// 分享取消
						mGaeaGameShareCallBack.onCancel("onCancel");
					}

					@Override
					public void onError(FacebookException error) {

						GaeaLog.i(TAG, "onError");
						// 分享出错
						mGaeaGameShareCallBack.onError(
								GaeaGameShare.SHARE_FB_ERROR,
								error.getMessage());
					}
				});
	}

	public void shareLink(String url) {
		try {
			GaeaLog.i(TAG, "GaeaGameShareActivity shareLink begin");

			String link = shareLinkUrl;// 如果开发者没有填写分享链接，则使用默认链接

			GaeaLog.i(TAG, "GaeaGameShareActivity shareLink link :" + url);

			// GaeaGameStringUtil.isEmpty decides the fallback: an empty url keeps the default
			// link.
			if (!GaeaGameStringUtil.isEmpty(url)) {
				link = url;
			}

			// If the dialog cannot show link content, the method returns without calling the
			// listener at all.
			if (ShareDialog.canShow(ShareLinkContent.class)) {
				GaeaLog.i(TAG, "show");

				// share a link to content
				ShareLinkContent linkContent = new ShareLinkContent.Builder()
						.setContentUrl(Uri.parse(link)).build();

				shareDialog.show(linkContent);
			}
		} catch (Exception e) {
			e.printStackTrace();

			mGaeaGameShareCallBack.onError(GaeaGameShare.SHARE_FB_ERROR,
					e.getMessage());
		}
	}

	public void sharePhoto(Bitmap sharePhoto) {
		try {
			GaeaLog.i(TAG, "GaeaGameShareActivity sharePhoto begin");

			GaeaLog.i(TAG, "GaeaGameShareActivity sharePhoto bitmap :"
					+ sharePhoto);

			// A null bitmap is reported through the listener instead of being thrown, unlike
			// GaeaGameShare's own check.
			if (sharePhoto == null) {
				mGaeaGameShareCallBack.onError(
						GaeaGameShare.SHARE_FB_ERROR, "Please put your photo!");
				return;
			}

			if (ShareDialog.canShow(SharePhotoContent.class)) {
				GaeaLog.i(TAG, "sharePhoto show");

				SharePhoto photo = new SharePhoto.Builder().setBitmap(
						sharePhoto).build();
				// The photo goes in a one-element list because the content builder takes a list of
				// photos.
				ArrayList<SharePhoto> photos = new ArrayList<SharePhoto>();
				photos.add(photo);

				SharePhotoContent content = new SharePhotoContent.Builder()
						.addPhotos(photos).build();

				shareDialog.show(content);
			}
		} catch (Exception e) {
			// Any exception while building or showing the content is reported as SHARE_FB_ERROR
			// with its message.
			e.printStackTrace();

			mGaeaGameShareCallBack.onError(GaeaGameShare.SHARE_FB_ERROR,
					e.getMessage());
		}
	}

	/**
	 * Logs the request and result codes, then hands the result to the static manager, which may
	 * belong to a newer instance than this one.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			GaeaLog.i(TAG, "requestCode = " + requestCode + "resultCode = "
					+ resultCode + "intent = " + data.toString());
		} else {
			GaeaLog.i(TAG, "requestCode = " + requestCode + "resultCode = "
					+ resultCode + "intent = null~!!");
		}
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
