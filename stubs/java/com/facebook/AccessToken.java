package com.facebook;

/**
 * Stand-in for the Facebook SDK's AccessToken: the token of the current Facebook login, if any.
 */
public final class AccessToken {

    private static AccessToken current;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + token + "}";
    }
}
