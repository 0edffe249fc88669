/*
 * Receives a request's raw text on success and its exception on failure. The default onError
 * routes the exception by type to one of the handlers below.
 */
package com.welbetec.gaeagame.lib.http;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * 接口请求结果回调（原始返回文本）。onError 按异常类型分给下面三个方法；实现类覆盖 onError 或这三个之一。
 */
public interface IHttpResultListener {

    void onComplete(String response);

    /**
     * FileNotFoundException and MalformedURLException are both IOException subclasses, so they are
     * tested first. Any exception that is not an IOException is dropped without a call.
     */
    default void onError(Exception e) {
        if (e instanceof FileNotFoundException) {
            onFileNotFoundException((FileNotFoundException) e);
        } else if (e instanceof MalformedURLException) {
            onMalformedURLException((MalformedURLException) e);
        } else if (e instanceof IOException) {
            onIOException((IOException) e);
        }
    }

    default void onFileNotFoundException(FileNotFoundException e) {
    }

    default void onMalformedURLException(MalformedURLException e) {
    }

    default void onIOException(IOException e) {
    }
}
