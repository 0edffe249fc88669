/*
 * Wraps the Facebook SDK ShareDialog to share a link, a bitmap photo or a fixed Open Graph action,
 * and also offers static intent-based photo and video shares. Each instance share method first
 * calls facebookShare(), which builds a new dialog and registers a callback on the caller's
 * CallbackManager. That callback forwards cancel, error and success to mPlatformActionListener.
 * The callback only fires if the hosting Activity passes its activity results to that same
 * CallbackManager. Exceptions caught inside the instance methods' try blocks become onError(-1,
 * message), while the static helpers only log them.
 */
package com.welbetec.gaeagame.share.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.share.ShareParams;

import java.util.ArrayList;

public class GaeaGameFaceBookShareUtil {

    // /share request code
    public static final int SHARE_REQUEST_CODE = 273;
    /**
     * Rebuilt on every shareLink call, so fields set by an earlier share never carry over into the
     * next one.
     */
    private ShareLinkContent.Builder shareLinkContentBuilder;
    /**
     * Receives every share outcome and must be non-null before any instance share runs, since both
     * the dialog callback and the catch blocks call it directly.
     */
    IGaeaCallbackListener mPlatformActionListener;
    public static final String TAG = "GaeaGameFaceBookShareUtil";
    Activity mActivity;
    /**
     * Supplied by the caller; results reach the registered callback only when the Activity's
     * onActivityResult is forwarded to this manager.
     */
    CallbackManager mCallbackManager;
    /**
     * Replaced by a fresh dialog on each facebookShare() call, so every share registers its
     * callback against the current listener.
     */
    ShareDialog shareDialog;

    /**
     * Sets the listener first, then calls facebookShare() at once, so a dialog and its callback
     * exist as soon as construction ends.
     */
    public GaeaGameFaceBookShareUtil(Activity activity,
                                     CallbackManager mCallbackManager,
                                     IGaeaCallbackListener listener) {
        this.mCallbackManager = mCallbackManager;
        this.mPlatformActionListener = listener;
        this.mActivity = activity;
        facebookShare();
    }

    /**
     * Creates neither a dialog nor a listener; setPlatformActionListener must be called before
     * sharing, and each share method builds its own dialog.
     */
    public GaeaGameFaceBookShareUtil(Activity activity,
                                     CallbackManager mCallbackManager) {
        this.mCallbackManager = mCallbackManager;
        mActivity = activity;
    }

    public void setPlatformActionListener(IGaeaCallbackListener listener) {
        this.mPlatformActionListener = listener;
    }

    /**
     * Builds a ShareDialog bound to mActivity and maps the SDK results: cancel goes to onCancel,
     * an exception to onError(-1, its message), and success to onSuccess with the Sharer.Result
     * discarded.
     */
    private void facebookShare() {
        GaeaLog.i(TAG, "facebookShare");
        shareDialog = new ShareDialog(mActivity);
        shareDialog.registerCallback(mCallbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onCancel() {
                        GaeaLog.i(TAG, "onCancel");
                        mPlatformActionListener.onCancel("onCancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        GaeaLog.i(TAG, "onError");
                        // -1 is the only error code this class reports, so callers can tell
                        // failures apart only by the message.
                        mPlatformActionListener.onError(-1, exception.getMessage());
                    }

                    @Override
                    public void onSuccess(Sharer.Result result) {
                        GaeaLog.i(TAG, "onSuccess");
                        mPlatformActionListener.onSuccess("onSuccess");
                    }
                });
    }


    /**
     * Adds only the non-empty fields of sp. The content URL is the one field always set, falling
     * back to a fixed address.
     */
    public void shareLink(final ShareParams sp) {
        try {
            GaeaLog.i(TAG, "show");

            // Recreates the dialog so its callback is registered against the current listener
            // before anything is shown.
            facebookShare();
            shareLinkContentBuilder = new ShareLinkContent.Builder();

            if (!GaeaGameStringUtil.isEmpty(sp.getTitle())) {
                shareLinkContentBuilder.setContentTitle(sp.getTitle());
            }

            if (!GaeaGameStringUtil.isEmpty(sp.getImageUrl())) {
                shareLinkContentBuilder.setImageUrl(Uri.parse(sp.getImageUrl()));
            }
            if (!GaeaGameStringUtil.isEmpty(sp.getDescription())) {
                shareLinkContentBuilder.setContentDescription(sp.getDescription());
            }
            // Example: a ShareParams holding only a title yields content with that title and the
            // fallback URL, with no image and no description.
            if (!GaeaGameStringUtil.isEmpty(sp.getContentUrl())) {
                shareLinkContentBuilder.setContentUrl(Uri.parse(sp.getContentUrl()));
            } else {
                shareLinkContentBuilder.setContentUrl(Uri
                        .parse("https://APPS.FACEBOOK.COM"));
            }

            ShareLinkContent shareLinkContent = shareLinkContentBuilder.build();

            // When the SDK cannot show link content, nothing is displayed and the listener
            // receives no callback at all.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                shareDialog.show(shareLinkContent);
            }
        } catch (Exception e) {
            // Exceptions from the params getters, Uri.parse or build() are reported to the
            // listener instead of being thrown.
            mPlatformActionListener.onError(-1, e.getMessage());
        }
    }

    /**
     * Shares only a URL and falls back to GaeaConfig.shareLinkUrl when link is empty. Unlike
     * shareLink, it requires native mode and reports an error when that mode cannot show the
     * content.
     */
    public void show(String link) {
        try {
            String actUrl = link;
            if (GaeaGameStringUtil.isEmpty(link))
                actUrl = GaeaConfig.shareLinkUrl;

            facebookShare();

            if (ShareDialog.canShow(ShareLinkContent.class)) {
                GaeaLog.i(TAG, "show");
                ShareLinkContent activityContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(actUrl)).build();

                // Native mode is checked and used explicitly, so when it cannot show this content
                // the listener gets an error instead of falling back to another mode.
                if (shareDialog.canShow(activityContent, ShareDialog.Mode.NATIVE)) {
                    GaeaLog.i(TAG, "show NATIVE");
                    shareDialog.show(activityContent, ShareDialog.Mode.NATIVE);
                } else {
                    mPlatformActionListener.onError(-1, "Please Open your Facebook, First");
                }
            }
        } catch (Exception e) {
            mPlatformActionListener.onError(-1, e.getMessage());
        }
    }


    /**
     * Wraps the bitmap in a one-photo SharePhotoContent. A null bitmap is rejected through onError
     * before any dialog is built.
     */
    public void sharePhoto(Bitmap bitmap) {
        try {
            if (null == bitmap) {
                mPlatformActionListener.onError(-1, "Please put your photo!");
                return;
            }

            facebookShare();
            GaeaGameUtil.checkApkExist(mActivity, "com.facebook.katana");

            // When the SDK cannot show photo content at all, the method ends silently without
            // calling the listener.
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                GaeaLog.i(TAG, "sharePhoto show");

                SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(bitmap)
                        .build();
                ArrayList<SharePhoto> photos = new ArrayList<SharePhoto>();
                photos.add(sharePhoto);

                SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder()
                        .addPhotos(photos)
                        .build();

                // Continues only when native mode can show the photo content; otherwise the
                // listener receives the error message below.
                if (shareDialog.canShow(sharePhotoContent, ShareDialog.Mode.NATIVE)) {
                    GaeaLog.i(TAG, "show sharePhoto");
                    shareDialog.show(sharePhotoContent, ShareDialog.Mode.AUTOMATIC);
                } else {
                    mPlatformActionListener.onError(-1, "Please Open your Facebook, First");
                }
            }
        } catch (Exception e) {
            mPlatformActionListener.onError(-1, e.getMessage());
        }
    }

    /**
     * 用Intent分享图片到facebook
     */
    public static void sharePhoto(Context context, Uri photoUri) {
        try {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND); // 设置分享行为
            share.putExtra(Intent.EXTRA_STREAM, photoUri); // 附加内容
            share.setType("image/*"); // 设置分享内容的类型
            // Limits the send intent to the named package, so only that package's activities are
            // offered as targets.
            share.setPackage("com.facebook.katana");
            // If context is not an Activity and the intent lacks FLAG_ACTIVITY_NEW_TASK,
            // startActivity throws; the exception is caught and only logged.
            context.startActivity(Intent.createChooser(share, "Share to"));
        } catch (Exception e) {
            // These static helpers take no listener, so a failure is visible only in the log.
            GaeaLog.e(TAG, e.getMessage());
        }
    }

    /**
     * 用Intent分享视频到facebook
     */
    public static void shareVideo(Context context, Uri videoUri) {
        try {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND); // 设置分享行为
            share.putExtra(Intent.EXTRA_STREAM, videoUri); // 附加内容
            // Apart from this MIME type, the flow matches the static sharePhoto above.
            share.setType("video/*"); // 设置分享内容的类型
            share.setPackage("com.facebook.katana");
            context.startActivity(Intent.createChooser(share, "Share to"));
        } catch (Exception e) {
            GaeaLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Shares a hard-coded Open Graph book-read action. The key "book" links the action's object to
     * the preview property name, so the two must change together.
     */
    public void shareGraph() {
        GaeaLog.i("GaeaGameFaceBookShare", "graphShare show");
        facebookShare();
        GaeaLog.i("GaeaGameFaceBookShare", " AccessToken.getCurrentAccessToken() :"
                + AccessToken.getCurrentAccessToken());
        ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
                .putString("og:type", "books.book")
                .putString("og:title", "A Game of Thrones")
                .putString(
                        "og:description",
                        "In the frozen wastes to the north of Winterfell, sinister and supernatural forces are mustering.")
                .putString("books:isbn", "0-553-57340-3").build();
        ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                .setActionType("books.reads")
                .putObject("book", object)
                .build();
        ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                .setPreviewPropertyName("book")
                .setAction(action)
                .build();

        // This call has no canShow check and no try block, so exceptions from building or showing
        // reach the caller rather than the listener.
        shareDialog.show(content);
    }

    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {

        @Override
        public void onCancel() {
            GaeaLog.e("NEW", "shareCallback Canceled");
            GaeaLog.i(TAG, "onCancel");
            mPlatformActionListener.onCancel("onCancel");
        }

        @Override
        public void onError(FacebookException error) {
            GaeaLog.i(TAG, "onError");
            mPlatformActionListener.onError(-1, error.getMessage());
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            GaeaLog.i(TAG, "onSuccess");
            mPlatformActionListener.onSuccess("onSuccess");
        }
    };

}
