/*
 * Holds a raw API response string and parses it as JSON lazily, at most once, on the first call to
 * any getter other than getResponseString. The parse takes the status code from retCode and the
 * two messages from retMsg and retCn. It fills the data payload only when the code is 0, and
 * getSuccess reports whether the code is 0.
 */
package com.welbetec.gaeagame.lib.http;

import android.text.TextUtils;

import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.lib.util.GaeaUtil;

import java.io.Serializable;

import org.json.JSONObject;

/** 将接口返回值进行json解析 **/
public class GaeaResponse implements Serializable {
	
	private String responseString = "";
	
	private Object responseJSONObject = null;
	
	/**
	 * A value of -1 marks an empty or unparseable response, so getSuccess is false for empty text
	 * or invalid JSON.
	 */
	private int code = -1;
	
	private String message = "";
	
	private String messageCN = "";
	
	private Object data = null;
	
	/**是否已解析*/
	private boolean parsed = false;
	
	/**
	 * 将接口响应值赋值
	 * @param content
	 */
	public GaeaResponse(String content) {
		this.responseString = content;
	}
	
	/**
	 * 解析接口返回值
	 */
	private void parseJson() {
		if (parsed) {
			return;
		}
		// Set before the parse runs, so a failed parse is not retried on later getter calls.
		parsed = true;
		
		if (TextUtils.isEmpty(responseString)) {
			GaeaLog.d(getClass().getName(), ": response string is null");
			return;
		}
		
		GaeaLog.d(getClass().getName(), "responseString ：" + responseString);
		
		try {
			responseJSONObject = GaeaUtil.parseJson(responseString);
			
			// optInt returns 0 when retCode is absent, so a JSON object without retCode counts as
			// a success.
			code = ((JSONObject) responseJSONObject)
					.optInt("retCode");
			
			message = ((JSONObject) responseJSONObject)
					.optString("retMsg");
			
			messageCN = ((JSONObject) responseJSONObject)
					.optString("retCn");
			
			if (code == 0) {
				
				data = ((JSONObject) responseJSONObject).opt("data");
			}
			
		} catch (Exception e) {
			
			// Any exception is only logged, including a failed cast when the parsed value is not a
			// JSONObject; fields assigned before the failure keep their values.
			GaeaLog.e(getClass().getName(), ":Parse Json error:" + e.getMessage());
			
		}
	}
	
	/**
	 * 获取接口响应值
	 * @return
	 */
	public String getResponseString() {
		
		return responseString;
	}
	
	/**
	 * 获取json响应值
	 * @return
	 */
	public Object getResponseJSONObject() {
		
		parseJson();
		
		return responseJSONObject;
	}
	
	/**
	 * 获取状态码
	 * @return
	 */
	public int getCode() {
		
		parseJson();
		
		return code;
	}
	
	/**
	 * 获取英文状态信息
	 * @return
	 */
	public String getMessage() {
		
		parseJson();
		
		return message;
	}
	
	/**
	 * 获取中文状态信息
	 * @return
	 */
	public String getMessageCN() {
		
		parseJson();
		
		return messageCN;
		
	}
	
	/**
	 * 获取接口状态
	 * @return
	 */
	public boolean getSuccess() {
		
		parseJson();
		
		return code == 0;
		
	}
	
	/**
	 * 获取接口data信息
	 * @return
	 */
	public Object getData() {
		
		parseJson();
		
		return data;
		
	}

}
