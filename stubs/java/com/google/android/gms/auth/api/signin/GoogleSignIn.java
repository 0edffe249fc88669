package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Sign-In's GoogleSignIn: makes the client and reads the account that the
 * sign-in screen puts in its result data (extras GoogleSignInAccount.EXTRA_*).
 */
public final class GoogleSignIn {

    /** Status code of a sign-in the user cancelled. */
    public static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** The account carried in the data; a failed task (cancelled) when there is none. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(GoogleSignInAccount.EXTRA_ID);
        if (id == null) {
            return new Task<GoogleSignInAccount>(null, new ApiException(SIGN_IN_CANCELLED, "sign in cancelled"));
        }
        lastAccount = new GoogleSignInAccount(id, data.getStringExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME));
        return new Task<GoogleSignInAccount>(lastAccount, null);
    }
}
