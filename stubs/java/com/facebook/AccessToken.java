package com.facebook;

/**
 * Stand-in for the Facebook SDK's AccessToken: the token of the current Facebook SDK login.
 */
public final class AccessToken {

    /** Null: no Facebook SDK login runs here (the login center signs in to Facebook on the web). */
    public static AccessToken getCurrentAccessToken() {
        // Fixed null; the Facebook SDK returns the stored token once a login has set one.
        return null;
    }
}
