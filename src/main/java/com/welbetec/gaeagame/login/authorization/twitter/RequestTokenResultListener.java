/*
 * Handles the first leg of the Twitter OAuth flow. The request-token reply is rewritten into JSON
 * the same way as the access-token reply, and its secret is kept in the static
 * GaeaGameTwitterHttpRequest.oauthSecretForRequestToken. twitterAuthorizeRequest then continues
 * with the token, that secret and the caller's flag. Any parse or I/O failure closes the progress
 * dialog and reports "Network error" to the login listener.
 */
package com.welbetec.gaeagame.login.authorization.twitter;

import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.lib.http.IHttpResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

final class RequestTokenResultListener implements IHttpResultListener {

	private static final String TAG = "GaeaGameTwitterHttpRequest";

	/**
	 * Passed through unchanged to twitterAuthorizeRequest; this class does not read it.
	 */
	final int flag;
	/**
	 * Called without a null check on every failure path, so it must not be null.
	 */
	final IGaeaLoginCenterListener gaeaLoginListener;

	RequestTokenResultListener(
			int flag,
			IGaeaLoginCenterListener iGaeaLoginCenterListner) {
		this.flag = flag;
		this.gaeaLoginListener = iGaeaLoginCenterListner;
	}

	@Override
	public void onComplete(String response) {

		// Dismissed before parsing, so the progress dialog is gone whether the flow continues or
		// fails.
		GaeaGameUtil.dismissProgressDialog();

		String strResult = ("{\"" + response + "}").replaceAll("=", "\":").replaceAll("&", ",\"");
		
		GaeaLog.i(TAG, "twitterRequestForTokenUrl strResult parsed");
		try {
			JSONObject jsonObject = new JSONObject(strResult);
			String oauthToken = jsonObject.getString("oauth_token");
			GaeaGameTwitterHttpRequest.oauthSecretForRequestToken = jsonObject.getString("oauth_token_secret");

			GaeaGameTwitterHttpRequest.twitterAuthorizeRequest(oauthToken, GaeaGameTwitterHttpRequest.oauthSecretForRequestToken, flag);
			
		} catch (JSONException e) {
			GaeaGameUtil.dismissProgressDialog();

			e.printStackTrace();
			// A parse failure and the I/O failures below all reach the login listener.
			gaeaLoginListener.onError("twitter", "Network error", "");
		}
	}

	public void onFileNotFoundException(FileNotFoundException e) {
		GaeaGameUtil.dismissProgressDialog();

		e.printStackTrace();
		gaeaLoginListener.onError("twitter", "Network error", "");
	};

	public void onIOException(IOException e) {
		GaeaGameUtil.dismissProgressDialog();

		e.printStackTrace();
		gaeaLoginListener.onError("twitter", "Network error", "");
	};

	public void onMalformedURLException(MalformedURLException e) {
		GaeaGameUtil.dismissProgressDialog();

		e.printStackTrace();
		gaeaLoginListener.onError("twitter", "Network error", "");
	};
}
