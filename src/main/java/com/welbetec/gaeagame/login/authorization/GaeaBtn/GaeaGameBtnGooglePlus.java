package com.welbetec.gaeagame.login.authorization.GaeaBtn;

import android.content.Context;
import android.content.Intent;

import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.login.GaeaGameLogin;
import com.welbetec.gaeagame.login.authorization.googleplus.GaeaGameGoogleAuthReciveResponseActivity;

public class GaeaGameBtnGooglePlus {

    /** The login center's listener, read by the Google sign-in activity and its callbacks. */
    public static IGaeaLoginCenterListener mgaealoginCenterListener;

    /** Starts the activity that signs in through Google Sign-In (in its onStart). */
    public static void googleAuthLogin(Context context) {
        // The listener is stored before the activity starts, so the activity can read it. It stays
        // set until the next call replaces it.
        mgaealoginCenterListener = GaeaGameLogin.getInstance().iGaeaLoginCenterListener;
        // The intent carries no FLAG_ACTIVITY_NEW_TASK, so the context should be an Activity.
        context.startActivity(new Intent(context, GaeaGameGoogleAuthReciveResponseActivity.class));
    }
}
