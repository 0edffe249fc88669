package com.welbetec.gaeagame.login;

import android.content.Context;

import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.base.android.model.GaeaUser;

public class GaeaGameLogout {

    /**
     * Ends the current login: the user (token, ids) and the login auth data are cleared, so
     * isLogin() is false. Saved accounts stay for the next login.
     */
    public static void logout(Context context, IGaeaCallbackListener callbackListener) {
        // Only static state is cleared; no server call is made. A null listener is allowed, and
        // the listener is called at once on this thread.
        GaeaUser.gaeaUserInstance = null;
        GaeaGame.LOGIN_AUTH_DATA = "";
        GaeaGame.LOGIN_AUTH_USERID = "";
        GaeaGame.LOGIN_AUTH_TOKEN = "";
        if (callbackListener != null) {
            callbackListener.onSuccess("logout");
        }
    }
}
