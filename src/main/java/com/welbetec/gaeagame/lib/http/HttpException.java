/*
 * An IOException that carries the HTTP status code. Listeners that handle IOException also receive
 * it, with getCode available.
 */
package com.welbetec.gaeagame.lib.http;

import java.io.IOException;

/** 服务器返回 200 以外的状态码 */
public class HttpException extends IOException {

    private final int code;

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
