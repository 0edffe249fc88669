/*
 * Reports an SDK call's outcome: success, error with a code, or cancel.
 */
package com.welbetec.gaeagame.base.android;

/** SDK 通用回调 */
public interface IGaeaCallbackListener {

    void onSuccess(String result);

    void onError(int code, String msg);

    void onCancel(String msg);
}
