package com.welbetec.gaeagame.base.android.apilogin.googleplushttp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welbetec.gaeagame.base.android.GaeaGameUtil;

/**
 * Old Google+ login: the main-thread handler its listeners post to.
 */
public class GaeaGameGoogleHttpAuthoOjbect {

    /** Message 1: the user info step is done; dismisses the progress dialog. */
    public static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any other what is ignored. The handler runs on the main looper, so any thread may
            // post to it.
            if (msg.what == 1) {
                GaeaGameUtil.dismissProgressDialog();
            }
        }
    };
}
