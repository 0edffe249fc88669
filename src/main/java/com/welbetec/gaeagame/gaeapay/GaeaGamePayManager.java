/*
 * Sends two signed POST requests to the game server and reports the outcome to a listener supplied
 * by the caller. gaeaCreateOrderRequest combines GaeaGamePayInfo with the logged-in user's token
 * and the configured game id to create an order and get back its order number. gaeaGetGoodInfo
 * asks for a product's price, currency and name. Both build a sorted parameter map, sign it with
 * GaeaGameNetUtils.signParam, and get the reply asynchronously. A server code of 0 counts as
 * success; any other code, an IO error or a JSON read failure goes to onFail.
 */
package com.welbetec.gaeagame.gaeapay;

import android.content.Context;
import android.os.Message;
import android.support.annotation.Nullable;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.constant.GameURL;
import com.welbetec.gaeagame.base.android.model.GaeaUser;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.gaeapay.model.GaeaGamePayInfo;
import com.welbetec.gaeagame.lib.http.GaeaResponse;
import com.welbetec.gaeagame.lib.http.IResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GaeaGamePayManager {

    protected static final String TAG = "GaeaGamePayManager";

    // 创建订单
    public static void gaeaCreateOrderRequest(final Context context, final GaeaGamePayInfo payInfo, @Nullable final GaeaCreateOrderListioner gaeaCreateOrderListioner) {
        // A TreeMap iterates keys alphabetically, so signParam sees the parameters in the same
        // order on every call.
        Map<String, String> map = new TreeMap<String, String>();
        // The token is read from the user singleton at call time, so an order request depends on
        // the state of the current login.
        map.put("loginToken", GaeaUser.getInstance().loginToken);
        map.put("gameId", GaeaConfig.getGameID());
        map.put("goodId", payInfo.getProductId());
        map.put("serverId", payInfo.getServerId());
        map.put("roleId", payInfo.getRoleId());
        map.put("gameOrder", payInfo.getGameOrderNo());
        map.put("payExt", payInfo.getPayExt());
        map.put("payChannel", payInfo.getPayChannel());

        GaeaLog.e(TAG, "payInfo.getProductId(): " + payInfo.getProductId());
        // A weak reference lets the pending request finish without pinning the caller's context.
        final WeakReference<Context> contextRef = new WeakReference<Context>(context);
        GaeaGameNetUtils.asyncRequest(GameURL.getCreateOrderURL(), GaeaGameNetUtils.signParam(map), "POST", new IResultListener() {

            @Override
            public void onComplete(GaeaResponse gaeaResponse) {
                Message msg = new Message();
                HashMap<String, Object> params = new HashMap<String, Object>();
                msg.what = 5;
                params.put("context", contextRef.get());

                int code = gaeaResponse.getCode();
                GaeaLog.i(TAG, "codeStr=" + code);
                String message = gaeaResponse.getMessageCN();
                GaeaLog.e(TAG, gaeaResponse.getResponseString());
                GaeaLog.e(TAG, gaeaResponse.getMessageCN());
                // On code 0 the order number is read from the response's data object. If data is
                // not a JSONObject, is null, or lacks orderNo, the catch below turns that into
                // onFail carrying the exception's message.
                if (code == 0) { // 服务器接口交互成功
                    try {
                        JSONObject data = (JSONObject) gaeaResponse.getData();
                        String orderNo = data.getString("orderNo");
                        // This call sits inside the try, so if the listener's own onSuccess
                        // throws, the catch also calls onFail and the listener receives both.
                        gaeaCreateOrderListioner.onSuccess(message, orderNo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        GaeaLog.i(TAG, e.getMessage());
                        gaeaCreateOrderListioner.onFail(e.getMessage());
                    }
                } else {
                    // A non-zero server code is reported with the server's Chinese message text.
                    GaeaLog.i(TAG, message);
                    gaeaCreateOrderListioner.onFail(message);
                }
            }

            @Override
            public void onIOException(IOException e) {
            	// Network failures reach the listener with only the exception's message, which can
            	// be null.
            	gaeaCreateOrderListioner.onFail(e.getMessage());
            }
        });
    }

    /**
     * Unlike order creation, this request sends no login token; the caller supplies both ids.
     */
    public static void gaeaGetGoodInfo(String gameId, String goodId, final GaeaGetGoodInfoListioner gaeaGetGoodInfoListioner) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("gameId", gameId);
        map.put("goodId", goodId);

        GaeaGameNetUtils.asyncRequest(GameURL.geGoodInfoURL(), GaeaGameNetUtils.signParam(map), "POST", new IResultListener() {

            @Override
            public void onIOException(IOException e) {
                gaeaGetGoodInfoListioner.onFail(e.getMessage());
            }

            @Override
            public void onComplete(GaeaResponse response) {
                int code = response.getCode();
                GaeaLog.i(TAG, "codeStr=" + code);
                String message = response.getMessageCN();
                GaeaLog.e(TAG, response.getResponseString());
                GaeaLog.e(TAG, response.getMessageCN());
                try {
                    // On success, all three fields are read as strings; a missing price, currency
                    // or name raises JSONException, which is reported through onFail.
                    if (code == 0) {
                        JSONObject data = (JSONObject) response.getData();
                        GaeaLog.i(TAG, "data=" + data.toString());
                        String price = data.getString("price");
                        gaeaGetGoodInfoListioner.onSuccess(response.getMessageCN(),price,data.getString("currency"),data.getString("name"));
                    } else {
                        gaeaGetGoodInfoListioner.onFail(response.getMessageCN());
                        GaeaLog.i(TAG, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    gaeaGetGoodInfoListioner.onFail(e.getMessage());
                }
            }
        });
    }

    /**
     * Callback for order creation; onSuccess carries the server-assigned order number.
     */
    public interface GaeaCreateOrderListioner {

        public void onSuccess(String message, String orderNo);


        public void onFail(String message);
    }

    /**
     * Callback for product lookup; price is passed through as the server's string, unparsed.
     */
    public interface GaeaGetGoodInfoListioner {

        public void onSuccess(String message, String price,String currency,String name);

        public void onFail(String message);
    }

}
