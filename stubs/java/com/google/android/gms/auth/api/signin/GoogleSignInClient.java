package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Sign-In's GoogleSignInClient: the intent of the sign-in screen, and access
 * revocation.
 */
public class GoogleSignInClient {

    /** Action of the sign-in screen's intent. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    /** An intent for the sign-in screen, naming the calling app and whether e-mail is asked. */
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra("package", activity.getPackageName())
                .putExtra("requestEmail", options.requestEmail);
    }

    /** Forgets the signed-in account; the task is complete at once. */
    public Task<Void> revokeAccess() {
        GoogleSignIn.lastAccount = null;
        return new Task<Void>(null, null);
    }
}
