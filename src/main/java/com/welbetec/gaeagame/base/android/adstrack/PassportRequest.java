/*
 * Starts SDK initialisation by posting a signed gameId, device id and timestamp to the init URL.
 * InitResultListener then reports back through this class's handler, which calls
 * GaeaGame.INIT_LISTENER on the main thread.
 */
package com.welbetec.gaeagame.base.android.adstrack;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.constant.GameURL;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;

import java.util.Map;
import java.util.TreeMap;

public class PassportRequest {
	private static final String TAG = "PassportRequest";

	// Delivers init results (what 0 = success, 1 = failure) to the init listener on the main thread
	private static final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				GaeaGame.INIT_LISTENER.onSuccess((String) msg.obj);
			} else {
				// Every failure reaches the listener as error code -1, along with the message
				// string that InitResultListener put in msg.obj.
				GaeaGame.INIT_LISTENER.onError(-1, (String) msg.obj);
			}
		}
	};

	static Handler getHandler() {
		return handler;
	}

	public static void init() {
		// A TreeMap keeps its keys sorted, so the parameters reach signParam in the order gameId,
		// timestamp, udid.
		Map<String, String> param = new TreeMap<String, String>();
		param.put("gameId", GaeaConfig.getGameID());
		String gataDeviceid = GaeaGameUtil.getLocalDeviceId(GaeaGame.CONTEXT);
		// Throwing here stops init before any request is sent, so neither listener callback fires.
		if (gataDeviceid == null) {
			throw new NullPointerException("GataDeviceid is null");
		}
		param.put("udid", gataDeviceid);
		param.put("timestamp", System.currentTimeMillis() + "");
		GaeaGameNetUtils.asyncRequest(GameURL.getInitURL(), GaeaGameNetUtils.signParam(param),
				"POST", new InitResultListener());
	}

}
