/*
 * Sends any exception to GaeaLog under one fixed tag, so errors from all callers can be filtered
 * together.
 */
package com.welbetec.gaeagame.base.android.utils;

import com.welbetec.gaeagame.lib.log.GaeaLog;

/**
 * 异常统一记录
 */
public class GaeaGameExceptionUtil {

    public static void handle(Exception e) {
        GaeaLog.exception("GaeaGameException", e);
    }
}
