// Stand-in for the Facebook SDK's ShareDialog (see README).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

/**
 * Stand-in for the Facebook SDK's ShareDialog: hands the content to the Facebook app by an intent
 * for result (the app must be installed) and turns that result into the registered callback.
 */
public class ShareDialog {

    public enum Mode { AUTOMATIC, NATIVE }

    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    /** Request code of the share dialog's activity result. */
    public static final int REQUEST_CODE = 0xFB5;
    /** Result data extra of the Facebook app's error message. */
    public static final String EXTRA_ERROR = "error_message";

    private static Context appContext;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    /** True when the Facebook app, which shows every content type, is installed. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        // Every content type needs the Facebook app here; the Facebook SDK can also show links
        // through a web dialog.
        if (appContext == null || contentType == null) {
            return false;
        }
        try {
            appContext.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean canShow(ShareContent content, Mode mode) {
        // The mode is ignored here; the Facebook SDK checks what that mode can show.
        return content != null && canShow(content.getClass());
    }

    public static void show(Activity activity, ShareContent content) {
        new ShareDialog(activity).show(content);
    }

    public void show(ShareContent content) {
        show(content, Mode.AUTOMATIC);
    }

    public void show(ShareContent content, Mode mode) {
        if (!canShow(content, mode)) {
            throw new FacebookException("Facebook app is not installed");
        }
        Log.i("ShareDialog", "show " + mode + " " + content.getClass().getSimpleName());
        activity.startActivityForResult(content.toIntent().setPackage(FACEBOOK_PACKAGE), REQUEST_CODE);
    }

    /** The app's answer: OK, OK with an error message, or cancelled. */
    public void registerCallback(CallbackManager callbackManager,
                                 final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                } else if (data != null && data.hasExtra(EXTRA_ERROR)) {
                    callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
                } else {
                    callback.onSuccess(new Sharer.Result());
                }
                return true;
            }
        });
    }
}
