/*
 * Entry point for in-game payments. gaeaPay builds a GaeaGamePayInfo, maps the configured channel
 * number to a channel name and a payment class loaded by reflection, then calls that class's
 * startPurCharse; a channel with no class instead fetches the product price and opens
 * GaeaGamePurchaseActivity. additionalOrders and onActivityResult follow the same reflection
 * pattern, choosing classes by bits of the channel number or by request code. init must run first
 * to copy the configured channel, and the listener kept in gaeaPayListener is shared with the web
 * payment path until gaeaSDKonDestory clears it.
 */
package com.welbetec.gaeagame.gaeapay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.base.android.constant.GameURL;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.gaeapay.model.GaeaGamePayInfo;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;

public class GaeaGamePay {

    /**
     * Set by each gaeaPay call that gets past the login check and read by gaeaWebPay for its
     * errors; null before any such call and after gaeaSDKonDestory.
     */
    public static  IGaeaCallbackListener gaeaPayListener;
    private static String TAG = GaeaGamePay.class.getSimpleName();

    public static void init(Context context) {

        // Must run before any payment call; until then PAY_CHANNEL holds only the default in
        // GaeaGamePayConstant.
        GaeaGamePayConstant.PAY_CHANNEL = GaeaConfig.PAY_CHANNEL;
    }

    public static void gaeaPay(final Context context, String _serverId, String _roleId, String _gameOrderNo, String _productId,
                               String _payExt, final IGaeaCallbackListener listener) {

        GaeaLog.e(TAG, "支付开始");
        GaeaLog.e("gaeaPay", "GaeaConfigInfo.PAY_CHANNEL: " + GaeaGamePayConstant.PAY_CHANNEL);
        //如果还没有登陆成功，不能支付
        if (!GaeaGame.isLogin()) {
            listener.onError(-1, "未登录，初始化失败");
            return;
        }
        GaeaGamePay.gaeaPayListener = listener;
        // With channel id 15 and a developer product id configured, the caller's product id is
        // replaced.
        if (GaeaConfig.pay_channel_id==15 && !TextUtils.isEmpty(GaeaConfig.developer_product_id)){
            _productId = GaeaConfig.developer_product_id;
        }
        //获取支付信息
        final GaeaGamePayInfo finalPayInfo = new GaeaGamePayInfo();
        finalPayInfo.setServerId(_serverId);
        finalPayInfo.setRoleId(_roleId);
        finalPayInfo.setGameOrderNo(_gameOrderNo);
        finalPayInfo.setProductId(_productId);
        finalPayInfo.setPayExt(_payExt);
        String className = "";
        // Matches exact values only: a combined value such as 9 hits no case and leaves className
        // empty, which sends the call down the price-lookup path below.
        switch (GaeaGamePayConstant.PAY_CHANNEL) {
            case 1:
                finalPayInfo.setPayChannel("google");
                className = "com.welbetec.gaeagame.googlepay.GaeaGoogleInAppPurchaseV3";
                break;
            case 2:
                finalPayInfo.setPayChannel("mycard");
                className = "com.welbetec.gaeagame.mycard.GaeaMyCardPay";
                break;
            case 8:
                finalPayInfo.setPayChannel("onestore");
                className = "com.welbetec.gaeagame.onestore.GaeaOneStorePay";
                break;
            case 4:
                finalPayInfo.setPayChannel("dgdpay");
                className = "com.welbetec.gaeagame.dgdpay.GaeaDgdPay";
                break;
            case 16:
                finalPayInfo.setPayChannel("bluepay");
                className = "com.welbetec.gaeagame.bluepay.GaeaGameBluePay";
                break;
            default:
                break;
        }

        if (GaeaGamePayConstant.PAY_CHANNEL==16){
            // For channel 16 the payExt must be a decimal integer such as "12"; anything else
            // throws NumberFormatException here, outside the try, straight to the caller.
            finalPayInfo.setPayChannelId(Integer.valueOf(_payExt));
        }

        if (!TextUtils.isEmpty(className)) {
            try {
                // Each channel class needs a public (Activity, String) constructor and a public
                // startPurCharse(GaeaGamePayInfo). The context must be an Activity, and any
                // failure, including a class missing from the build, reaches the listener as
                // onError(-1, message).
                Class choise = Class.forName(className);
                Constructor<?> constructor = choise.getConstructor(Activity.class, String.class);
                Object object = constructor.newInstance((Activity) context, finalPayInfo.getPayChannel());
                Method method = choise.getMethod("startPurCharse", GaeaGamePayInfo.class);
                method.invoke(object, finalPayInfo);
            } catch (Exception e) {
                e.printStackTrace();
                listener.onError(-1, e.getMessage());
            }
        } else {
            //获取道具价格
            GaeaGamePayManager.gaeaGetGoodInfo(GaeaConfig.getGameID(), _productId, new GaeaGamePayManager.GaeaGetGoodInfoListioner() {
                @Override
                public void onSuccess(String productId, String productPrice, String productCurrency, String productName) {
                    finalPayInfo.setProductPrice(productPrice);
                    finalPayInfo.setProductCurrency(productCurrency);
                    finalPayInfo.setProductName(productName);
                    Intent intent = new Intent(context, GaeaGamePurchaseActivity.class);
                    intent.putExtra("gaeaPayInfo", finalPayInfo);
                    context.startActivity(intent);
                }

                @Override
                public void onFail(String msg) {
                    listener.onError(-1, msg);
                }
            });
        }
    }

    /**
     * web支付
     */
    public static void gaeaWebPay(final Context context, String _roleId, String _roleName, String _serverId, String _payExt) {
        GaeaLog.e(TAG, "web 支付开始");
        GaeaLog.e("gaeaPay", "GaeaConfigInfo.PAY_CHANNEL: " + GaeaGamePayConstant.PAY_CHANNEL);
        //如果还没有登陆成功，不能支付
        if (!GaeaGame.isLogin()) {
            // The listener used here is whichever one an earlier gaeaPay stored, so if there is
            // none the failure is silent.
            if (gaeaPayListener != null) {
                gaeaPayListener.onError(-1, "未登录，初始化失败");
            }
            return;
        }
        // A TreeMap keeps the parameters in key order when they are turned into the URL.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("loginToken", GaeaGame.LOGIN_AUTH_TOKEN);
        params.put("gameId", GaeaConfig.game_id);
        params.put("roleId", _roleId);
        params.put("roleName", _roleName);
        params.put("serverId", _serverId);
        params.put("pay_ext", _payExt);
        String url = GaeaGameNetUtils.getUcUrlParams(GameURL.getWebPayURL(), params);
        GaeaLog.i(TAG, "gaeaWebPay url : " + GameURL.getWebPayURL());
        GaeaGamePayWebDialog payWebDialog = GaeaGamePayWebDialog.newInstance(context, url);
        payWebDialog.show();

    }

    /**
     * 补单相关
     *
     * @param context
     */
    public static void additionalOrders(final Context context) {
        GaeaLog.e(TAG, "补单开始");
        // Uses bit tests, so combined values trigger more than one class: 9 (1|8) runs google and
        // then onestore, while 2 runs neither.
        if ((GaeaGamePayConstant.PAY_CHANNEL & 1) > 0) {
            String className = "com.welbetec.gaeagame.googlepay.GaeaGoogleInAppPurchaseV3";
            additionalOrder(className, context, "google");
        }
        if ((GaeaGamePayConstant.PAY_CHANNEL & 8) > 0) {
            String className = "com.welbetec.gaeagame.onestore.GaeaOneStorePay";
            additionalOrder(className, context, "onestore");
        }
    }

    //发补单
    private static void additionalOrder(String className, final Context context, String payChannel) {
        if (!TextUtils.isEmpty(className)) {
            // Reflection failures are only printed, and the caller receives no notice of them.
            try {
                Class choise = Class.forName(className);
                Constructor<?> constructor = choise.getConstructor(Activity.class, String.class);
                Object object = constructor.newInstance((Activity) context, payChannel);
                Method method = choise.getMethod("startReplacementOrders");
                method.invoke(object);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * 处理结果响应
     *
     * @param context
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(final Context context, int requestCode, int resultCode, Intent data) {
        try {
            String className = "";
            String payChannel = "";
            // Only request codes 1001, 2002 and 9999 choose a class; any other code leaves
            // className empty and does nothing. Each result is delivered to a new instance of the
            // channel class.
            switch (requestCode) {
                case 1001: {
                    className = "com.welbetec.gaeagame.googlepay.GaeaGoogleInAppPurchaseV3";
                    payChannel = "google";
                }
                break;
                case 2002: {
                    className = "com.welbetec.gaeagame.onestore.GaeaOneStorePay";
                    payChannel = "onestore";
                }
                break;
                case 9999: {
                    className = "com.welbetec.gaeagame.mycard.GaeaMyCardPay";
                    payChannel = "mycard";
                }
                break;
            }
            if (!TextUtils.isEmpty(className)) {
                Class choise = Class.forName(className);
                Constructor<?> constructor = choise.getConstructor(Activity.class, String.class);
                Object object = constructor.newInstance((Activity) context, payChannel);
                Method method = choise.getMethod("onActivityResult", Context.class, int.class, int.class, Intent.class);
                method.invoke(object, context, requestCode, resultCode, data);
            }
        } catch (Exception e) {
            // The exception ends here: getStackTrace returns the trace without printing it, so the
            // caller sees nothing.
            e.getStackTrace();
        }
    }

    //页面销毁
    public static void gaeaSDKonDestory(Context context) {
        // Clears only the stored listener, so a later gaeaWebPay failure reports to no one.
        gaeaPayListener = null;
    }
}
