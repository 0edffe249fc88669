/*
 * Handles the second leg of the Twitter OAuth flow. The access-token reply is rewritten into JSON,
 * and its user id and screen name become a GaeaUserEntityRq of type "twitter".
 * GaeaGameAccountLoginManager.gaeaFastRegist then takes over with the authorization object's
 * context and login listener. The screen name is also kept in the static
 * GaeaGameTwitterHttpAuthorizationObject.nick_name, where other code can read it. Every failure
 * path goes through fail().
 */
package com.welbetec.gaeagame.login.authorization.twitter;

import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.gaeagameaccount.dao.GaeaUserEntityRq;
import com.welbetec.gaeagame.lib.http.IHttpResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.login.GaeaGameAccountLoginManager;
import com.welbetec.gaeagame.login.GaeaGameLoginCenter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the OAuth access-token reply and turns it into a "twitter" fast registration; a malformed
 * reply or an I/O failure closes the dialogs and reaches the login listener as an error.
 */
class AccessTokenResultListener implements IHttpResultListener {
	private static final String TAG = "GaeaGameTwitterHttpAuthorizationObject";

	final GaeaGameTwitterHttpAuthorizationObject.TYWebViewClient client;
	
	AccessTokenResultListener(GaeaGameTwitterHttpAuthorizationObject.TYWebViewClient client){
		this.client = client;
	}

	@Override
	public void onComplete(String response) {

		GaeaLog.i(TAG, "access_token response received");

		// The authorization dialog is closed before parsing, so it is already closed when a bad
		// reply reaches fail().
		client.authorizationObject.dismiss();

	    // Rewrites the form-encoded reply as JSON: oauth_token=ab&user_id=42 becomes
	    // {"oauth_token":ab,"user_id":42}. Values stay unquoted, so this relies on org.json
	    // accepting unquoted strings and on no value containing = or &.
	    String strResult = ("{\""+response+"}").replaceAll("=", "\":").replaceAll("&", ",\"");
	    
	    GaeaLog.i(TAG, "strResult parsed");
	    
	    try {
			JSONObject jsonObject = new JSONObject(strResult);
			
			//twitter返回的 Access Token相关数据
			String oauthToken = jsonObject.getString("oauth_token");
			String oauthUserId = jsonObject.getString("user_id");
			String oauthTokenSecret = jsonObject.getString("oauth_token_secret");
			/**
			 * 获取用户的昵称
			 */
			GaeaGameTwitterHttpAuthorizationObject.nick_name = jsonObject.getString("screen_name");

			
			GaeaLog.i(TAG,"accessTokenUrl oauthToken received");
			GaeaLog.i(TAG,"accessTokenUrl oauthUserId:"+oauthUserId);
			GaeaLog.i(TAG,"accessTokenUrl oauthTokenSecret received");
			
			GaeaUserEntityRq gaeauserentityrq = new GaeaUserEntityRq();
			gaeauserentityrq.setType("twitter");
			gaeauserentityrq.setNick_name(GaeaGameTwitterHttpAuthorizationObject.nick_name);
			// The Twitter user id, not the token, is sent as the account name for fast
			// registration.
			gaeauserentityrq.setName(oauthUserId);
			
			GaeaGameAccountLoginManager.gaeaFastRegist(client.authorizationObject.getContext(), gaeauserentityrq, GaeaGameLoginCenter.dialogLoginCenter, client.authorizationObject.iTwitterLoginListener);
		} catch (JSONException e) {
			// A malformed reply closes the progress and authorization dialogs and is reported.
			fail();
			e.printStackTrace();
		}
	}

	private void fail() {
		GaeaGameUtil.dismissProgressDialog();
		client.authorizationObject.dismiss();
		// The listener may be null here; a failure then only closes the dialogs.
		if (client.authorizationObject.iTwitterLoginListener != null) {
			client.authorizationObject.iTwitterLoginListener.onError("twitter", "Network error", "");
		}
	}

	@Override
	public void onIOException(IOException e) {
		fail();
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e) {
		fail();
	}

	@Override
	public void onMalformedURLException(MalformedURLException e) {
		fail();
	}
	
}
