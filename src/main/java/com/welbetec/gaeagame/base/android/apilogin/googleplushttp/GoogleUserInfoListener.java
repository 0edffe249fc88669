/*
 * Handles the Google user-info response by reading id and name from the JSON and passing the id,
 * with the stored access token, to the Google auto-register request, which continues the login.
 * The context is held weakly, so this listener does not keep it alive; if it has been collected,
 * null is passed on. Transport errors end the flow with codes -4, -2 or -3.
 */
package com.welbetec.gaeagame.base.android.apilogin.googleplushttp;

import android.content.Context;
import android.os.Message;

import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.lib.http.IHttpResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

final class GoogleUserInfoListener implements IHttpResultListener {

	final GaeaGame.IGaeaLoginListener googlePlusLoginListener;
	final WeakReference mContext;
	final String accessToken;	
	
	GoogleUserInfoListener(GaeaGame.IGaeaLoginListener gaeaListener, WeakReference context, String token) {
		googlePlusLoginListener = gaeaListener;
		mContext = context;
		accessToken = token;		
	}

	@Override
	public void onComplete(String response) {
		GaeaLog.i("GaeaGameGoogleHttpRequest", "userinfo response:" + response);
		try {
			JSONObject userInfo = new JSONObject(response);
			String uid = userInfo.getString("id");
			String userName = userInfo.getString("name");
			
			GaeaGameGoogleHttpRequest.googlePlusAutoRegister((Context)mContext.get(), uid, accessToken, googlePlusLoginListener);	
			
		} catch (JSONException e) {
			// A response that is not JSON, or that lacks id or name, ends the login with code -5
			// instead of registering.
			googlePlusLoginListener.onComplete(-5, e.getMessage(), null, "");
			e.printStackTrace();
		}	
		// Both branches of onComplete send what 1 to the auth object's handler; the three error
		// callbacks send nothing.
		Message msg = new Message();
		msg.what = 1;
		GaeaGameGoogleHttpAuthoOjbect.handler.sendMessage(msg);
	}

	
	@Override
	public void onMalformedURLException(MalformedURLException e) {
		googlePlusLoginListener.onComplete(-4, e.getMessage(), null, "");
		e.printStackTrace();
		
	}

	@Override
	public void onIOException(IOException e) {
		googlePlusLoginListener.onComplete(-2, e.getMessage(), null, "");
		e.printStackTrace();
		
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e) {
		googlePlusLoginListener.onComplete(-3, e.getMessage(), null, "");
		e.printStackTrace();
		
	}

}
