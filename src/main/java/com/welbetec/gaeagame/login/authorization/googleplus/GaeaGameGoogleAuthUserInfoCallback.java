/*
 * Handles the Google user-info response by parsing "id" and "name" and passing them to
 * gaeaFastRegist as a "google" user, along with GaeaGameBtnGooglePlus's listener. It then finishes
 * the activity it was built with. The exception handlers and a JSON parse failure each report the
 * message through that listener and finish the activity held in the static field.
 */
package com.welbetec.gaeagame.login.authorization.googleplus;

import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.gaeagameaccount.dao.GaeaUserEntityRq;
import com.welbetec.gaeagame.lib.http.IHttpResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.login.GaeaGameAccountLoginManager;
import com.welbetec.gaeagame.login.GaeaGameLoginCenter;
import com.welbetec.gaeagame.login.authorization.GaeaBtn.GaeaGameBtnGooglePlus;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

class GaeaGameGoogleAuthUserInfoCallback implements IHttpResultListener {

    final GaeaGameGoogleAuthReciveResponseActivity activity;

    GaeaGameGoogleAuthUserInfoCallback(GaeaGameGoogleAuthReciveResponseActivity activity) {
        this.activity = activity;
    }

    /**
     * Each of the three exception handlers reports the exception message as a "google" error,
     * prints the stack trace and finishes the running activity.
     */
    public void onFileNotFoundException(FileNotFoundException e) {
        GaeaGameBtnGooglePlus.mgaealoginCenterListener.onError("google", e.getMessage(), "");
        e.printStackTrace();
        GaeaGameGoogleAuthReciveResponseActivity.mGoogleAuthReciveResponseActivity.finish();
    }

    public void onIOException(IOException e) {
        GaeaGameBtnGooglePlus.mgaealoginCenterListener.onError("google", e.getMessage(), "");
        e.printStackTrace();
        GaeaGameGoogleAuthReciveResponseActivity.mGoogleAuthReciveResponseActivity.finish();
    }

    public void onMalformedURLException(MalformedURLException e) {
        GaeaGameBtnGooglePlus.mgaealoginCenterListener.onError("google", e.getMessage(), "");
        e.printStackTrace();
        GaeaGameGoogleAuthReciveResponseActivity.mGoogleAuthReciveResponseActivity.finish();
    }

    @Override
    public void onComplete(String response) {
        GaeaLog.i(GaeaGameGoogleAuthReciveResponseActivity.getTag(), "userinfo response:" + response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getString throws JSONException when "id" or "name" is missing, and the catch below
            // then reports the parse message.
            String id = jsonObject.getString("id");
            String nick_name = jsonObject.getString("name");
            GaeaLog.i(GaeaGameGoogleAuthReciveResponseActivity.getTag(), "response=" + response);
            GaeaLog.i(GaeaGameGoogleAuthReciveResponseActivity.getTag(), "nick_name=" + nick_name);
            GaeaLog.i(GaeaGameGoogleAuthReciveResponseActivity.getTag(), "id=" + id);

            GaeaUserEntityRq userEntityRq = new GaeaUserEntityRq();
            userEntityRq.setType("google");
            userEntityRq.setNick_name(nick_name);
            userEntityRq.setName(id);
            // This overload also receives the Google login listener, unlike the three-argument
            // calls in the other login paths.
            GaeaGameAccountLoginManager.gaeaFastRegist(GaeaGame.CONTEXT, userEntityRq, GaeaGameLoginCenter.dialogLoginCenter, GaeaGameBtnGooglePlus.mgaealoginCenterListener);

            // Finishes the activity given to the constructor, while the error paths finish the
            // instance in the static field.
            activity.finish();

        } catch (JSONException e) {
            GaeaGameBtnGooglePlus.mgaealoginCenterListener.onError("google", e.getMessage(), "");
            e.printStackTrace();
            GaeaGameGoogleAuthReciveResponseActivity.mGoogleAuthReciveResponseActivity.finish();
        }
    }
}
