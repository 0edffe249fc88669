package com.welbetec.gaeagame.base.android.adstrack;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.constant.GameURL;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.base.android.utils.GaeaGameToastUtil;
import com.welbetec.gaeagame.lib.http.GaeaResponse;
import com.welbetec.gaeagame.lib.http.IResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Sends the SDK init request and reports its outcome through GaeaGame.INIT_LISTENER, which must be
 * set before init is called.
 */
public class PassportRequest {
	private static final String TAG = "PassportRequest";

	// Delivers init results (what 0 = success, 1 = failure) to the init listener on the main thread
	private static final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				GaeaGame.INIT_LISTENER.onSuccess((String) msg.obj);
			} else {
				GaeaGame.INIT_LISTENER.onError(-1, (String) msg.obj);
			}
		}
	};

	static Handler getHandler() {
		return handler;
	}

	/**
	 * Every outcome, including transport failure, ends in exactly one onSuccess or onError call
	 * with code -1.
	 */
	public static void init() {
		// A TreeMap keeps the parameters in key order, so signParam always sees them in the same
		// sequence.
		Map<String, String> param = new TreeMap<String, String>();
		param.put("gameId", GaeaConfig.getGameID());
		String gataDeviceid = GaeaGameUtil.getLocalDeviceId(GaeaGame.CONTEXT);
		// Init fails right away here instead of sending a request without a udid.
		if (gataDeviceid == null) {
			throw new NullPointerException("GataDeviceid is null");
		}
		param.put("udid", gataDeviceid);
		// Milliseconds since the epoch as a decimal string, e.g. "1700000000000".
		param.put("timestamp", System.currentTimeMillis() + "");
		GaeaGameNetUtils.asyncRequest(GameURL.getInitURL(), GaeaGameNetUtils.signParam(param),
				"POST", new IResultListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onComplete(GaeaResponse response) {
						if (response.getSuccess()) {
							Object returnObj = response.getData();
							GaeaLog.i(TAG, response.getResponseString());
							if (returnObj != null && returnObj instanceof JSONObject) {
								GaeaLog.i(TAG, response.getData().toString());			
								// Success is reported only when the returned configuration is
								// accepted; a JSON body that is rejected still counts as failure.
								if (GaeaConfig.setConfigurationParameters((JSONObject)response.getData())) {
									GaeaGame.INIT_LISTENER.onSuccess("Init Success");
								} else {
									GaeaGame.INIT_LISTENER.onError(-1, "Init Failure");
								}
							} else {
								GaeaGame.INIT_LISTENER.onError(-1, response.getMessage());
							}
						} else {
							// The server's Chinese message is shown to the user, while the
							// listener receives getMessage().
							GaeaGameToastUtil.ShowShortInfo(response.getMessageCN());
							GaeaGame.INIT_LISTENER.onError(-1, response.getMessage());
						}
					}

					@Override
					public void onIOException(IOException e) {						
						GaeaGame.INIT_LISTENER.onError(-1, e.getMessage());
					}

				});
	}

}
