package com.welbetec.gaeagame.login.authorization.GaeaBtn;

import android.app.Activity;
import android.content.Context;

import com.welbetec.gaeagame.login.authorization.facebook.GaeaGameFaceBookHttpAuthorizationObject;

public class GaeaGameBtnFacebook {

    /** Shows the Facebook web login for this activity; it ends in a fast regist. */
    public static void GaeaGameGaeabtnfacebook(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException.
        new GaeaGameFaceBookHttpAuthorizationObject((Activity) context).show();
    }
}
