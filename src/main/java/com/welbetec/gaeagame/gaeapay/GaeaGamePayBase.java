/*
 * Gives every pay channel a common base that keeps the launching activity and a channel label for
 * logs. The start and result hooks only log at this level. finish() is where a payment ends: it
 * hides the progress dialog, closes the purchase activity unless the user cancelled, and then maps
 * the result code onto the shared GaeaGamePay.gaeaPayListener.
 */
package com.welbetec.gaeagame.gaeapay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.gaeapay.model.GaeaGamePayInfo;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.lang.ref.WeakReference;

public class GaeaGamePayBase {

    private static final String TAG = "GaeaGamePayBase";
    /**
     * Held weakly so a pending payment does not keep the activity alive; get() can return null
     * once the activity has been collected, which finish() checks for.
     */
    protected WeakReference<Activity> mActivity;
    protected String mPayChannel;

    public GaeaGamePayBase(Activity activity, String payChannel) {
        super();
        mActivity = new WeakReference<Activity>(activity);
        mPayChannel = payChannel;
    }

    /**
     * Only logs the channel name; no purchase is started at this level.
     */
    public void startPurCharse(GaeaGamePayInfo gaeaGamePayInfo) {
        GaeaLog.e(TAG, mPayChannel + " pay startPurCharse.开始支付");
    }

    public void startReplacementOrders() {
        GaeaLog.e(TAG, mPayChannel + " pay startReplacementOrders.开始补单");
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        GaeaLog.e(TAG, mPayChannel + " pay onActivityResult. requestCode: " + requestCode + ", resultCode: "
                + resultCode);
    }

    /**
     * Codes are 4001 success, 4002 error and 4003 cancel, and any other code is only logged. For
     * example, finish(4003, "x") leaves the purchase page open and calls onCancel("x").
     */
    public void finish(int code, String message) {
        try {
            GaeaLog.e(TAG, mPayChannel + "pay finish, code: " + code + ", message: " + message);
            // 关闭loading
            GaeaGameUtil.dismissProgressDialog();

            // 关闭购买页面
            if (mActivity.get() != null) {
                // Matched by class-name substring, so any activity whose class name contains this
                // text is closed.
                if (mActivity.get().getClass().getName().contains("GaeaGamePurchaseActivity")) {
                    // A cancel keeps the purchase page open so the user can try again from it.
                    if (code != 4003) {
                        mActivity.get().finish();
                    }
                }
            }

            // The listener is a static field shared by all channels; when it is null, no callback
            // is made, but the dialog and activity are still closed above.
            if (GaeaGamePay.gaeaPayListener != null) {
                switch (code) {
                case 4001: {
                    GaeaLog.e(TAG, mPayChannel + "pay success.");
                    GaeaGamePay.gaeaPayListener.onSuccess(message);
                    break;
                }
                case 4002: {
                    GaeaLog.e(TAG, mPayChannel + "pay error.");
                    GaeaGamePay.gaeaPayListener.onError(code, message);
                    break;
                }
                case 4003: {
                    GaeaLog.e(TAG, mPayChannel + "pay cancel.");
                    GaeaGamePay.gaeaPayListener.onCancel(message);
                    break;
                }
                default: {
                    GaeaLog.e(TAG, mPayChannel + "pay other code.");
                    break;
                }
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }
}
