package com.welbetec.gaeagame.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

/**
 * Shares a file to any app the user picks from the system chooser.
 */
public class GaeaGameShareAll {
    public static final String TAG = "GaeaGameShareAll";

    public static void sharePhoto(Context context, Uri photoUri, IGaeaCallbackListener listener) {
        share(context, photoUri, "image/*", listener);
    }

    public static void shareVideo(Context context, Uri videoUri, IGaeaCallbackListener listener) {
        share(context, videoUri, "video/*", listener);
    }

    /** A failure (e.g. no app takes the intent) goes to a non-null listener as error 1003. */
    private static void share(Context context, Uri uri, String type, IGaeaCallbackListener listener) {
        try {
            // The receiving app reads the file through the URI in EXTRA_STREAM.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.setType(type);
            // A chooser that opens is not reported to the listener. Only failures are.
            context.startActivity(Intent.createChooser(share, "Share to"));
        } catch (Exception e) {
            GaeaLog.e(TAG, e.getMessage());
            if (listener != null) {
                listener.onError(GaeaGameShare.SHARE_ERROR, e.getMessage());
            }
        }
    }
}
