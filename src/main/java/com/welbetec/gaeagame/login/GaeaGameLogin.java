/*
 * Keeps one shared login entry point that turns a request to show the login center into a message
 * for a handler bound to the main looper, so the center is built later on the UI thread rather
 * than inside the caller's call. The listener passed in is parked in a public field that the
 * handler and the icon grid read when they need it. Teardown dismisses dialogs and clears view
 * references held in static fields of the other login classes, then drops any still-queued show
 * request. Logout is passed straight through to GaeaGameLogout.
 */
package com.welbetec.gaeagame.login;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

public class GaeaGameLogin {

    private static final String TAG = "GaeaGameLogin";
    /**
     * Last listener given to showGaeaLoginCenter; the handler and the grid's icon taps read it
     * when they use it, and teardown sets it to null.
     */
    public IGaeaLoginCenterListener iGaeaLoginCenterListener;
    private GaeaGameLoginHandler loginHandler;


    /**
     * Runs init so the handler exists before the first showGaeaLoginCenter call can post to it.
     */
    private GaeaGameLogin() {
        init();
    }

    public final static GaeaGameLogin getInstance() {
        return GaeaGameLoginHolder.INSTANCE;
    }

    /**
     * Creates the handler only once; binding it to the main looper makes handleMessage run on the
     * UI thread whatever thread posts.
     */
    public void init() {
        if (loginHandler == null) {
            loginHandler = new GaeaGameLoginHandler(Looper.getMainLooper());
        }
    }

    /**
     * The listener is stored before the message is sent because the handler reads it from this
     * field, not from the message; a second call before the first is handled replaces it for both.
     */
    public void showGaeaLoginCenter(Context context, IGaeaLoginCenterListener iGaeaLoginCenterListener) {
        this.iGaeaLoginCenterListener = iGaeaLoginCenterListener;
        Message message = new Message();
        message.what = GaeaGameLoginHandler.LoginHandler;
        message.obj = context;
        loginHandler.sendMessage(message);
    }

    public void gaeaSDKonDestory(Context context) {
        if (GaeaGameLoginCenter.dialogLoginCenter != null) {
            GaeaLog.i("Dialog diss", "GaeaGameGaeaLoginCenter");
            GaeaGameLoginCenter.dialogLoginCenter.dismiss();
            GaeaGameLoginCenter.dialogLoginCenter = null;
        }
        if (GaeaGameLoginRegist.getInstance().dialogLoginCenter != null) {
            GaeaLog.i("Dialog diss", "GaeaGameLoginRegist");
            GaeaGameLoginRegist.getInstance().dialogLoginCenter.dismiss();
            GaeaGameLoginRegist.getInstance().dialogLoginCenter = null;
        }
        if (GaeaGameLoginRegist.getInstance().dialogLoginCenter != null) {
            GaeaLog.i("Dialog diss", "GaeaGameLoginRegist");
            GaeaGameLoginRegist.getInstance().dialogLoginCenter.dismiss();
            GaeaGameLoginRegist.getInstance().dialogLoginCenter = null;
        }
        GaeaGameLoginRegist.gaeaGameLoginRegist = null;
        if (GaeaGameUserAgreementPolicyDialog.getInstance().userAgreementDialog != null) {
            GaeaLog.i("Dialog diss", "GaeaGameUserAgreementPolicyDialog");
            GaeaGameUserAgreementPolicyDialog.getInstance().userAgreementDialog.dismiss();
            GaeaGameUserAgreementPolicyDialog.getInstance().userAgreementDialog = null;
        }
        if (GaeaGameLoginCenter.btnBack != null) {
            GaeaGameLoginCenter.btnBack = null;
        }
        GaeaGameLoginCenter.rl_root = null;
        if (GaeaGameLoginCenter.gv_logincenter != null) {
            GaeaGameLoginCenter.gv_logincenter.removeAllViews();
            GaeaGameLoginCenter.gv_logincenter.removeAllViewsInLayout();
            GaeaGameLoginCenter.gv_logincenter = null;
        }
        if (GaeaGameLoginCenter.loginIconGvAdapter != null) {
            GaeaGameLoginCenter.loginIconGvAdapter = null;
        }
        GaeaGameLoginCenterTwice.getInstance().onDestroy();
        if (GaeaGameAccountLoginManager.iNeedDismissDialog != null) {
            GaeaGameAccountLoginManager.iNeedDismissDialog.dismiss();
            GaeaGameAccountLoginManager.iNeedDismissDialog = null;
        }
        if (this.iGaeaLoginCenterListener != null) {
            this.iGaeaLoginCenterListener = null;
        }
        if (loginHandler != null) {
            // A null token removes every pending message and callback, so a queued show request
            // cannot reopen the center after teardown.
            loginHandler.removeCallbacksAndMessages(null);
        }
    }

    public void gaeaLoginCenterLogout(final Context context, final IGaeaCallbackListener callbackListener) {
        GaeaGameLogout.logout(context, callbackListener);
    }


    /**
     * The holder class is initialized on the first getInstance call, so INSTANCE is created lazily
     * and only once during class initialization.
     */
    private static class GaeaGameLoginHolder {
        private static final GaeaGameLogin INSTANCE = new GaeaGameLogin();
    }


}
