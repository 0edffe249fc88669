/*
 * Wraps SDK failures in an unchecked exception that carries an integer code and a message chosen
 * by this class, so callers can branch on getCode rather than on the cause's type. Each
 * constructor fills the code and message from a different source. Plain text gets code 1000. An
 * int looks up a fixed message. A cause is classified by its type into 1001 (parse), 1002 (HTTP
 * status), 1003 (SSL handshake), 1005 (connect), or 1000 for anything else.
 */
package com.welbetec.gaeagame.lib.http;

import android.util.Log;

import com.google.gson.JsonParseException;

import java.net.ConnectException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

/** 封装异常类 **/
public class GaeaGameException extends RuntimeException {
	
	private static final String TAG = "GaeaGameException";
	
	/**错误描述*/
	private static final String HTTP_ERROR = "协议出错";
	private static final String PARSE_ERROR = "解析错误";
	private static final String UNKNOWN = "未知错误";
	private static final String SSL_ERROR = "证书出错";
	private static final String NETWORK_ERROR = "网络错误";
	private static final String INIT_ERROR = "初始化出错";
	
	/**序列号*/
	static final long serialVersionUID = 1L;

	/**错误码*/
	int code;

	/**异常信息*/
	String exMessage;

	/**自定义错误信息*/
	String message;
	
	/**
	 * Leaves code at 0 and both message and exMessage null, so getMessage returns null.
	 */
	public GaeaGameException() {
		
	}

	public GaeaGameException(String detailMessage) {
		super(detailMessage);
		code=1000;
		message=detailMessage;
	}

	/**
	 * Formats like String.format: ("bad %d", 5) gives the message "bad 5" with code 1000.
	 */
	public GaeaGameException(String fmt, Object... args) {
		this(String.format(fmt,args));
	}

	/**
	 * Keeps the caller's text as the message and the cause's own message in exMessage; only the
	 * code is derived from the cause's type.
	 */
	public GaeaGameException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);

		exMessage = throwable.getMessage();
		message = detailMessage;
		
		if (throwable instanceof HttpException) {
			
			code=1002;
			
		} else if (throwable instanceof JsonParseException || throwable instanceof JSONException) {
			
			code=1001;
			
		} else if (throwable instanceof ConnectException) {
			
			code=1005;
			
		} else if (throwable instanceof SSLHandshakeException) {
			
			code=1003;
			
		} else {
			
			code=1000;
			
		}
	}

	public GaeaGameException(int code) {
		super();

		this.code = code;
		
		// Here code 1002 maps to NETWORK_ERROR, not HTTP_ERROR; 1000, 1004 and any other unlisted
		// code get UNKNOWN.
		switch (code) {
			
		case 1001:
			message=PARSE_ERROR;
			break;
		case 1002:
			message=NETWORK_ERROR;
			break;
		case 1003:
			message=SSL_ERROR;
			break;
		case 1005:
			message=NETWORK_ERROR;
			break;
		case 1006:
			message=INIT_ERROR;
			break;
			
		default:
			message=UNKNOWN;
			break;
			
		}
		
		Log.e("tag", "code = " + code
				+ ", message = " + message);
	}
	
	/**
	 * exMessage stays null on this path, and ConnectException and SSLHandshakeException get
	 * literal messages instead of the shared constants.
	 */
	public GaeaGameException(Throwable e) {
		super(e);
		
		Log.e("tag", "throwable.toString = " + e.toString());
		
		if (e instanceof HttpException) {
			
			code=1002;
			message=NETWORK_ERROR;
			
		} else if (e instanceof JsonParseException || e instanceof JSONException ) {
			
			code=1001;
			message=PARSE_ERROR;
			
		} else if (e instanceof ConnectException) {
			
			code=1005;
			message="连接失败";
			
		} else if (e instanceof SSLHandshakeException) {
			
			code=1003;
			message="证书验证失败";
			
		} else {
			
			code=1000;
			message=UNKNOWN;
		}
	}

	
	public String toString(){
		return "code : " + code + ", message : " + getMessage() + ", ExceptionMessage : " + exMessage;
	}
	
	public int getCode() {
		return code;
	}

	public String getExMessage() {
		return exMessage;
	}
	
	/**
	 * Overrides Throwable.getMessage, so the text passed to super is not returned; toString and
	 * callers see the message chosen here.
	 */
	public String getMessage() {
		return message;
	}

}
