/*
 * Sends photos and videos to another app through ACTION_SEND intents, targeting either a
 * configured activity component or only the package. A bitmap is first written as a JPEG under the
 * app's external pictures directory and exposed through a FileProvider content URI, which the
 * Uri-based sharePhoto then sends. The listener passed to each method is kept in a static field so
 * bitmap2uri can report failures too. Only errors are reported, each as onError with
 * GaeaGameShare.SHARE_ERROR.
 */
package com.welbetec.gaeagame.share.instagram;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.share.GaeaGameShare;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class GaeaGameInstagramShareUtil {
    public static final String TAG = "GaeaGameInstagramShareUtil";
    /**
     * Overwritten by every share call and read by the catch blocks, so an error goes to whichever
     * listener was stored most recently.
     */
    public static IGaeaCallbackListener mGameShareCallBack;
    static String type = "image/*";

    /**
     * 用Intent分享图片到instagram
     */
    public static void sharePhoto(Context context, Uri photoUri, IGaeaCallbackListener listener) {
        mGameShareCallBack = listener;
        try {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND); // 设置分享行为
            share.putExtra(Intent.EXTRA_STREAM, photoUri); // 附加内容
            share.setType("image/*"); // 设置分享内容的类型
            // Grants the receiving app read access to a content URI such as the FileProvider one
            // that bitmap2uri returns.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // A configured activity name pins the intent to that exact component; otherwise any
            // matching activity in the package may receive it.
            if (!GaeaGameStringUtil.isEmpty(GaeaConfig.INS_SHAREACTIVITY_NAME)) {
                ComponentName cn = new ComponentName(
                        "com.instagram.android",
                        GaeaConfig.INS_SHAREACTIVITY_NAME);
                share.setComponent(cn);
            } else {
                share.setPackage("com.instagram.android");
            }

            // A successful launch produces no callback; the listener hears only about exceptions
            // thrown while the intent is built or started.
            context.startActivity(Intent.createChooser(share,
                    "Share to"));

        } catch (Exception e) {
            GaeaLog.e(TAG, e.getMessage());
            if (null != mGameShareCallBack) {
                mGameShareCallBack.onError(GaeaGameShare.SHARE_ERROR, e.getMessage());
            }
        }
    }

    /**
     * 用Intent分享视频到instagram
     */
    public static void shareVideo(Context context, Uri videoUri,
                                  IGaeaCallbackListener listener) {
        mGameShareCallBack = listener;
        try {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND); // 设置分享行为
            share.putExtra(Intent.EXTRA_STREAM, videoUri); // 附加内容
            share.setType("video/*"); // 设置分享内容的类型

            // Chooses between a component and the package in the same way as the Uri-based
            // sharePhoto.
            if (!GaeaGameStringUtil.isEmpty(GaeaConfig.INS_SHAREACTIVITY_NAME)) {
                ComponentName cn = new ComponentName(
                        "com.instagram.android",
                        GaeaConfig.INS_SHAREACTIVITY_NAME);
                share.setComponent(cn);
            } else {
                share.setPackage("com.instagram.android");
            }
            context.startActivity(Intent.createChooser(share,
                    "Share to"));
        } catch (Exception e) {
            GaeaLog.e(TAG, e.getMessage());
            if (null != mGameShareCallBack) {
                mGameShareCallBack.onError(GaeaGameShare.SHARE_ERROR, e.getMessage());
            }
        }
    }

    /**
     * 用Intent分享图片到instagram (通过bitmap)
     */
    public static void sharePhoto(Context context, Bitmap bitmap, IGaeaCallbackListener listener) {
        // Stored before the conversion so that bitmap2uri's catch block reports to this listener.
        mGameShareCallBack = listener;

        Uri uriToShare = bitmap2uri(context, bitmap);
        GaeaLog.i(TAG, "Uri====>" + uriToShare);
        // A null URI means bitmap2uri failed and has already reported the error, if a listener was
        // set, so nothing is launched.
        if (uriToShare != null) {
            sharePhoto(context, uriToShare, listener);
        }
    }

    /**
     * 将位图写入到本地sd卡
     */
    public static Uri bitmap2uri(Context context, Bitmap bitmap) {
        String path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();
        // Names the file by the current time in milliseconds, e.g. 123456789 gives 123456789.jpg;
        // two calls in the same millisecond reuse the same name.
        File file = new File(path + File.separator + System.currentTimeMillis() + ".jpg");

        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // Quality 100 is the maximum JPEG setting. The stream is closed before the URI is
            // built, so the file is complete when it is shared.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os); // 将bitmap保存到文件
            os.close();
            // The authority is the package name plus ".fileprovider", so the app's provider must
            // declare exactly that authority and a path that covers this directory.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (Exception e) {
            GaeaLog.e(TAG, e.getMessage());
            if (null != mGameShareCallBack) {
                mGameShareCallBack.onError(GaeaGameShare.SHARE_ERROR, e.getMessage());
            }
        }
        // Reached only after an exception, so callers treat null as failure.
        return null;
    }
}
