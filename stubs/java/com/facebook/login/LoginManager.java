package com.facebook.login;

import com.facebook.CallbackManager;

/**
 * Stand-in for the Facebook SDK's LoginManager: owns the login dialog's request code in a
 * CallbackManager.
 */
public class LoginManager {

    /** Request code of the Facebook login dialog. */
    public static final int REQUEST_CODE = 0xFB4;

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Drops the login result handler from that manager. */
    public void unregisterCallback(CallbackManager callbackManager) {
        if (callbackManager != null) {
            callbackManager.unregisterCallback(REQUEST_CODE);
        }
    }
}
