/*
 * Callback that receives a loaded bitmap together with the URL it was requested for.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.graphics.Bitmap;

/**
 * 图片加载结果回调
 */
public interface InterfaceBitmap {

    void getDataOfBitmap(String url, Bitmap bitmap);
}
