/*
 * Handles Twitter's request-token reply by rewriting the form-encoded body into JSON and keeping
 * the token secret in a static field of GaeaGameTwitterHttpRequest. It then starts the authorize
 * request with the token, the secret and the flag given at construction. Every callback first
 * closes the progress dialog.
 */
package com.welbetec.gaeagame.base.android.apilogin.twitterhttp;

import com.welbetec.gaeagame.lib.http.IHttpResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

final class TwitterTokenListener implements IHttpResultListener {

	final int flag;

	TwitterTokenListener(int twitterFlag) {
		flag = twitterFlag;
	}

	@Override
	public void onComplete(String response) {

		// 关闭等待对话框
		GaeaGameTwitterHttpRequest.dismissProgress();

		// The three steps turn a query string into JSON. For example,
		// oauth_token=ab&oauth_token_secret=cd becomes {"oauth_token":ab,"oauth_token_secret":cd},
		// and org.json accepts the unquoted values.
		String strResult = "{\"" + response + "}";
		strResult = strResult.replaceAll("=", "\":");
		strResult = strResult.replaceAll("&", ",\"");
		GaeaLog.i("GaeaGameTwitterHttpRequest",
				"twitterRequestForTokenUrl response received");
		JSONObject rootObject;
		try {
			rootObject = new JSONObject(strResult);
			String oauthTokenForRequestToken = rootObject
					.getString("oauth_token");
			// The secret is written to the shared static field and also passed directly to the
			// authorize call.
			GaeaGameTwitterHttpRequest.oauthSecretForRequestToken = rootObject
					.getString("oauth_token_secret");
			// 获取验证码页面
			GaeaGameTwitterHttpRequest.twitterAuthorizeRequest(
					oauthTokenForRequestToken,
					GaeaGameTwitterHttpRequest.oauthSecretForRequestToken, flag);
		} catch (JSONException e) {
			// 关闭等待对话框
			GaeaGameTwitterHttpRequest.dismissProgress();
			// On a parse failure the flow stops here and the share listener hears onError.
			e.printStackTrace();
			GaeaGameTwitterHttpRequest.shareListener.onError(-1, response);
		}

	}

	@Override
	public void onMalformedURLException(MalformedURLException e) {

		// 关闭等待对话框
		GaeaGameTwitterHttpRequest.dismissProgress();
		e.printStackTrace();

	}

	@Override
	public void onIOException(IOException e) {

		// 关闭等待对话框
		GaeaGameTwitterHttpRequest.dismissProgress();
		e.printStackTrace();
		// String.valueOf turns a null exception message into the text "null".
		GaeaGameTwitterHttpRequest.shareListener.onError(-1, String.valueOf(e.getMessage()));

	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e) {

		// 关闭等待对话框
		GaeaGameTwitterHttpRequest.dismissProgress();
		e.printStackTrace();

	}

}
