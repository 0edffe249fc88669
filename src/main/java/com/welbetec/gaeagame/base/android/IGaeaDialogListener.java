/*
 * Hears which button of a tips dialog was tapped.
 */
package com.welbetec.gaeagame.base.android;

/** 提示框按钮回调 */
public interface IGaeaDialogListener {

    void clickPositiveCallback();

    void clickNegativeCallback();
}
