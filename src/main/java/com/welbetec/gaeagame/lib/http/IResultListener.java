/*
 * Callback pair for parsed responses: success arrives as a GaeaResponse, and failure only as an
 * IOException.
 */
package com.welbetec.gaeagame.lib.http;

import java.io.IOException;

/** 接口请求结果回调（已解析的 GaeaResponse） */
public interface IResultListener {

    void onComplete(GaeaResponse response);

    void onIOException(IOException e);
}
