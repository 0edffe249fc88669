/*
 * Main-thread handler that acts on the show request posted by GaeaGameLogin: unless an update is
 * pending it opens the login center, first passing through the user-agreement dialog when the
 * stored preference asks for it.
 */
package com.welbetec.gaeagame.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.update.GaeaGameUpdateAPK;
import com.welbetec.gaeagame.base.sqlite.GaeaGameSharedPreferencesUtil;

public class GaeaGameLoginHandler extends Handler {

    public static final int LoginHandler = 1;

    public GaeaGameLoginHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // While isNeedUpdate is true the request is dropped, not kept for later.
        if (msg.what == LoginHandler && !GaeaGameUpdateAPK.isNeedUpdate) {
            final Context LoginCtx = (Context)msg.obj;

            if (GaeaGameSharedPreferencesUtil.getPolicyShow(LoginCtx)) {
                GaeaGame.verifyLanguage();
                // The center opens only from the agreement dialog's click, and the listener is
                // read from GaeaGameLogin at that moment rather than when the message arrived.
                GaeaGameUserAgreementPolicyDialog.getInstance().showAgreementDialog(LoginCtx, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GaeaGameLoginCenter.gaeaLoginCenter(LoginCtx,
                                GaeaGameLogin.getInstance().iGaeaLoginCenterListener, false);
                    }
                });
            } else {
                GaeaGameLoginCenter.gaeaLoginCenter(LoginCtx,GaeaGameLogin.getInstance().iGaeaLoginCenterListener, false);
            }
        }
    }

}
