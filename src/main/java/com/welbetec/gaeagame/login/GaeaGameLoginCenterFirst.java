/*
 * Turns the logo code of a tapped login-center icon into the matching login flow: Google, Facebook
 * and guest first show a progress dialog and then start their flow, Twitter gets the listener
 * passed through, and Gaea closes the center and opens the login-or-register dialog.
 */
package com.welbetec.gaeagame.login;

import android.content.Context;

import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.gaeagameaccount.dao.GaeaUserEntityRq;
import com.welbetec.gaeagame.login.authorization.GaeaBtn.GaeaGameBtnFacebook;
import com.welbetec.gaeagame.login.authorization.GaeaBtn.GaeaGameBtnGooglePlus;
import com.welbetec.gaeagame.login.authorization.twitter.GaeaGameTwitterHttpRequest;

public class GaeaGameLoginCenterFirst {

    /**
     * Dispatches on the logo code from GaeaGameLoginCenter.
     */
    public static void gaeaLoginCenterFirst(Context context, Integer type, IGaeaLoginCenterListener iGaeaLoginCenterListener) {
        // type is an Integer unboxed by the switch, so null throws NullPointerException; a code
        // matching no case does nothing.
        switch (type) {
            case GaeaGameLoginCenter.GOOGLELOGO:
                googleLogin(context);
                break;
            case GaeaGameLoginCenter.FACEBOOKLOGO:
                facebookLogin(context);
                break;
            case GaeaGameLoginCenter.TWITTERLOGO:
                GaeaGameTwitterHttpRequest.twitterLogin(context, iGaeaLoginCenterListener);
                break;
            case GaeaGameLoginCenter.GUESTLOGO:
                guestLogin(context);
                break;
            case GaeaGameLoginCenter.GAEALOGO:
                gaeaLogin(context, iGaeaLoginCenterListener);
                break;
            default:
                break;
        }
    }

    private static void googleLogin(Context context) {
        GaeaGameUtil.showProgressDialog(null);
        GaeaGameBtnGooglePlus.googleAuthLogin(context);
    }

    private static void facebookLogin(Context context) {
        GaeaGameUtil.showProgressDialog(null);
        GaeaGameBtnFacebook.GaeaGameGaeabtnfacebook(context);
    }

    private static void guestLogin(Context context) {
        GaeaGameUtil.showProgressDialog(null);
        gaeaFastRegist(context);
    }

    /**
     * The guest name is the local device id, or the MAC address when the id is null; the request,
     * typed "guest", goes to GaeaGameAccountLoginManager together with the center dialog.
     */
    private static void gaeaFastRegist(Context context) {
        String deviceName = GaeaGameUtil.getLocalDeviceId(context);
        if (deviceName == null) {
            deviceName = GaeaGameUtil.getLocalMacAddress(context);
        }
        GaeaUserEntityRq rq = new GaeaUserEntityRq();
        rq.setName(deviceName);
        rq.setType("guest");
        GaeaGameAccountLoginManager.gaeaFastRegist(context, rq, GaeaGameLoginCenter.dialogLoginCenter);
    }

    /**
     * Needs the center dialog to exist, which holds when this is reached from a grid tap; it is
     * dismissed before the Gaea login-or-register dialog opens.
     */
    private static void gaeaLogin(Context context, IGaeaLoginCenterListener iGaeaLoginCenterListener) {
        GaeaGameLoginCenter.dialogLoginCenter.dismiss();
        GaeaGameLoginRegist.getInstance().gaeaLoginOrRegist(context, iGaeaLoginCenterListener, true);
    }

}
