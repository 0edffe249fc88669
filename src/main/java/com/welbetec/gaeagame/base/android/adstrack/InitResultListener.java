/*
 * Turns the outcome of the init HTTP request into a message for PassportRequest's main-thread
 * handler, with what 0 for success and what 1 for every failure. A response whose data is a
 * JSONObject goes to GaeaConfig, and success is reported only if that call returns true. A payload
 * that is not a JSONObject, a failed response or an I/O error all report failure with a text
 * message.
 */
package com.welbetec.gaeagame.base.android.adstrack;

import android.os.Message;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.utils.GaeaGameToastUtil;
import com.welbetec.gaeagame.lib.http.GaeaResponse;
import com.welbetec.gaeagame.lib.http.IResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 初始化结果回调类
 * 
 */
final class InitResultListener implements IResultListener {
	

	InitResultListener() {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onComplete(GaeaResponse response) {
		if (response.getSuccess()) {
			Object returnObj = response.getData();
			GaeaLog.i("PassportRequest", response.getResponseString());
			if (returnObj != null && returnObj instanceof JSONObject) {
				GaeaLog.i("PassportRequest", response.getData().toString());			
				// The boolean from the config call decides the outcome, so a well-formed reply
				// that the config rejects still reaches onError as "Init Failure".
				if (GaeaConfig.setConfigurationParameters((JSONObject)response.getData())) {
					Message message = Message.obtain();
					message.what = 0;
					message.obj = "Init Success";
					PassportRequest.getHandler().sendMessage(message);
				} else {
					Message message = Message.obtain();
					message.what = 1;
					message.obj = "Init Failure";
					PassportRequest.getHandler().sendMessage(message);
				}
			} else {
				Message message = Message.obtain();
				message.what = 1;
				message.obj = response.getMessage();
				PassportRequest.getHandler().sendMessage(message);
			}
		} else {
			// A server-side failure also shows a short toast with the Chinese message text, while
			// the handler receives the getMessage() text.
			GaeaGameToastUtil.ShowShortInfo(response.getMessageCN());
			Message message = Message.obtain();
			message.what = 1;
			message.obj = response.getMessage();
			PassportRequest.getHandler().sendMessage(message);
		}
	}
	

	@Override
	public void onIOException(IOException e) {		
		Message message = Message.obtain();
		message.what = 1;
		message.obj = e.getMessage();
		PassportRequest.getHandler().sendMessage(message);
	}
	
	
}
