/*
 * Hears the login center's success or error, each with type, message and data strings.
 */
package com.welbetec.gaeagame.base.android;

/** 登录中心回调，type 为登录方式（guest、gaea、facebook…） */
public interface IGaeaLoginCenterListener {

    void onSuccess(String type, String message, String data);

    void onError(String type, String message, String data);
}
