/*
 * Builds signed request parameters and runs HTTP requests on short-lived threads. signParam merges
 * a fixed set of client parameters with the caller's in a sorted map, joins the non-empty ones as
 * key=value&, appends the signing key and stores the lower-case MD5 as "sign". The URL builders
 * encode that signed map as a query string, and the asyncRequest overloads call
 * GaeaHttpUtil.openUrl on a new thread and report to the listener on that thread.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GameUtils;
import com.welbetec.gaeagame.base.android.constant.GaeaGameHttpConstant;
import com.welbetec.gaeagame.base.android.constant.NetConstant;
import com.welbetec.gaeagame.base.android.model.GaeaUser;
import com.welbetec.gaeagame.lib.http.GaeaHttpUtil;
import com.welbetec.gaeagame.lib.http.GaeaResponse;
import com.welbetec.gaeagame.lib.http.IHttpResultListener;
import com.welbetec.gaeagame.lib.http.IResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;
import java.util.TreeMap;

/*
 * 描述：http请求网络方法类
 */
public class GaeaGameNetUtils {
    private static final String TAG = "NetUtils";
    /**
     * Built once on first use and then reused, so the language and client version are those read
     * at that moment; public, so other code can reset it.
     */
    public static Map<String,String> commonParametersInstance = null;

    private static Map<String,String> getCommonParametersInstance(){

        if(commonParametersInstance==null){
            // A TreeMap keeps keys sorted, so the signed string has the same order on every call.
            commonParametersInstance = new TreeMap<String,String>();
            commonParametersInstance.put("channel", NetConstant.GAEA_CHANNEL);
            commonParametersInstance.put("language",GaeaConfig.getLanguage());
            commonParametersInstance.put("clientOs","Android");
            commonParametersInstance.put("sdkVersion",GaeaConfig.GAEASDK_VERSION_NAME);
            commonParametersInstance.put("clientVersion", GaeaConfig.getClientVersion());

        }
        return  commonParametersInstance;

    }

    public static Map<String,String> signParam(Map<String, String> customParams) {

        StringBuilder builder = new StringBuilder();
        // A fresh map per call keeps caller values out of the shared one; caller values override
        // common keys with the same name.
        Map<String, String> commonParams = new TreeMap<String, String>();
        //获取默认参数

        commonParams.putAll(getCommonParametersInstance());
        if (customParams != null) {
            commonParams.putAll(customParams);
        }
        for (String key : commonParams.keySet()) {
            try {

                // An incoming "sign" is left out of the signed string and is overwritten below.
                if ("sign".equals(key)) {
                    continue;
                }
                String value = commonParams.get(key);
                // Null or empty values are left out of the signed string but stay in the returned
                // map.
                if (!TextUtils.isEmpty(value)) {
                    value.trim();
                    builder.append(key + "=" + value + "&");
                }
            }catch(Exception e){
                e.printStackTrace();
            }

        }
        GaeaLog.i(TAG,"signParam "+builder);
        // With only a=1 and b=2, the hashed text is "a=1&b=2&key=" followed by the signing key.
        commonParams.put("sign", GameUtils.md5_32(builder + "key=" + NetConstant.GAEA_SIGN_KEY).toLowerCase());
        return  commonParams;
    }

    public static String getGetUrl(String url, Map<String, String> customParams) {
        return url + "?" + GaeaHttpUtil.encodeUrl(signParam(customParams));
    }

    public static String getUcUrlParams(String url,Map<String, String> params) {
        if(params==null){
            params = new TreeMap<String, String>();
        }
        // The caller's map is modified in place, and loginToken is signed along with the rest.
        params.put("loginToken", GaeaUser.getInstance().loginToken);
        return url + "?" + GaeaHttpUtil.encodeUrl(signParam(params));
    }

   public static void asyncRequest(final String requestUrl, final Bundle parameters, final String httpMethod, final IHttpResultListener requestListener) {
       // Adds gameVersionCode to the caller's Bundle, which must be non-null, for every URL except
       // the three Twitter token and authorize URLs.
       if(!requestUrl.equals(GaeaGameHttpConstant.twitterRequestForTokenUrl)&&!requestUrl.equals(GaeaGameHttpConstant.twitterAuthorizeUrl)&&!requestUrl.equals(GaeaGameHttpConstant.twitterAccessTokenUrl))
      {
          parameters.putString("gameVersionCode", GaeaConfig.getClientVersion());
      }
        // An empty URL only logs, and the listener is never called.
        if (requestUrl.equals("")) {
            GaeaLog.d(TAG, "Async request url is empty.");
        } else {
            Thread asyncRequstThread = new Thread() {

                public void run() {
                    // Gives the worker a looper so listeners can create handlers or toasts on it;
                    // loop() then runs what they have queued so far and returns, so the thread ends.
                    Looper.prepare();
                    try {
                        String response = GaeaHttpUtil.openUrl(requestUrl, httpMethod, parameters, "",GaeaConfig.GAEASDK_VERSION_NAME);
                        // Listener callbacks run on this worker thread, not the main thread.
                        requestListener.onComplete(response);
                    } catch (MalformedURLException e) {
                        GaeaLog.d(TAG, "MalformedURLException:" + e.getMessage());
                        requestListener.onError(e);
                    } catch (IOException e) {
                        GaeaLog.d(TAG, "IOException:" + e.getMessage());
                        requestListener.onError(e);
                    }
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            };
            asyncRequstThread.start();
        }
    }

    /**
     * Unlike the Bundle overload, this one adds no gameVersionCode and wraps the response in a
     * GaeaResponse.
     */
    public static void asyncRequest(final String requestUrl, final Map<String, String> parameters, final String httpMethod, final IResultListener requestListener) {
        if (requestUrl.equals("")) {
            GaeaLog.d(TAG, "Async request url is empty.");
        } else {
            Thread asyncRequstThread = new Thread() {

                public void run() {
                    Looper.prepare();
                    try {
                        String response = GaeaHttpUtil.openUrl(requestUrl, httpMethod, parameters, "",GaeaConfig.GAEASDK_VERSION_NAME);
                        GaeaLog.d(TAG, "response: " + response);
                        GaeaResponse responseObject=new GaeaResponse(response);
                        requestListener.onComplete(responseObject);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        GaeaLog.e(TAG, "onFileNotFoundException:" + e.getMessage());
                        GaeaGameToastUtil.ShowLongInfo( GaeaGameStringUtil.resIdtoString("network_error")+","+ e.getMessage());
                        requestListener.onIOException(e);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        GaeaLog.e(TAG, "MalformedURLException:" + e.getMessage());
                        GaeaGameToastUtil.ShowLongInfo(GaeaGameStringUtil.resIdtoString("network_error")+","+ e.getMessage());
                        requestListener.onIOException(e);
                    } catch (IOException e) {
                        e.printStackTrace();
                        GaeaLog.e(TAG, "IOException:" + e.getMessage());
                        GaeaGameToastUtil.ShowLongInfo(GaeaGameStringUtil.resIdtoString("network_error")+","+ e.getMessage());
                        requestListener.onIOException(e);
                    }
                    // The same quit-then-loop order as the Bundle overload, so queued work runs
                    // and the thread ends.
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            };
            asyncRequstThread.start();
        }
    }
}
