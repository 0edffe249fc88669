/*
 * Handles the server's reply to a Google Plus auto-register request. On code 0 it stores the
 * account locally, then reads user_id and sign from the data into GaeaGame's static login fields.
 * Whatever the outcome, the login listener is called exactly once, with negative codes for
 * transport errors.
 */
package com.welbetec.gaeagame.base.android.apilogin.googleplushttp;

import android.content.Context;

import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.dao.GaeaGameDBDao;
import com.welbetec.gaeagame.base.android.model.GaeaGameResponse;
import com.welbetec.gaeagame.lib.http.IHttpResultListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

final class GoogleRegisterListener implements IHttpResultListener {

	final Context context;
	final String uid;
	final String accessToken;
	final GaeaGame.IGaeaLoginListener googlePlusLoginListener;
	
	GoogleRegisterListener(Context con, String openid, String tk, GaeaGame.IGaeaLoginListener listener) {
		context = con;
		uid = openid;
		accessToken = tk;
		googlePlusLoginListener = listener;
	}

	@Override
	public void onComplete(String response) {
		GaeaGameResponse gameRes = new GaeaGameResponse(response);
		int code = gameRes.getCode();
		String message = gameRes.getMessage();
		String data = gameRes.getData();
		// Stays "-1" unless parsing succeeds. For example, data {"user_id":"42","sign":"s"} yields
		// "42", while a missing sign leaves userId as "42" but the static fields unchanged.
		String userId = "-1";
		if (code == 0) {
			GaeaGameDBDao dbDao = GaeaGameDBDao.getInstance(context);
			// The account is saved before the data is parsed, so it is stored even when the JSON
			// is malformed.
			dbDao.insertAccount("googleplus", uid, accessToken);
			try {
				// get user_id & sign;
				JSONObject object = new JSONObject(data);
				userId = object.getString("user_id");
				String sign = object.getString("sign");
				
				GaeaGame.LOGIN_AUTH_USERID = userId;
				GaeaGame.LOGIN_AUTH_TOKEN = sign;
			} catch (Exception e) {
				e.printStackTrace();			
			} 
		}
		// A parse failure is only printed, so the listener still sees code 0.
		googlePlusLoginListener.onComplete(code, message, data, userId);
	}
	

	@Override
	public void onMalformedURLException(MalformedURLException e) {
		googlePlusLoginListener.onComplete(-4, e.getMessage(), null, "");
	}

	@Override
	public void onIOException(IOException e) {
		googlePlusLoginListener.onComplete(-2, e.getMessage(), null, "");
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e) {
		googlePlusLoginListener.onComplete(-3, e.getMessage(), null, "");
	}

}
