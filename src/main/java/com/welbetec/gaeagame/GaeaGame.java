/*
 * A static entry point for the game, which forwards each call to the base SDK, login, pay, share
 * or utility classes and keeps no state of its own. One of the init overloads must run first: it
 * initializes the base SDK and then GaeaGamePay, casting the context to Activity. The host
 * activity's onActivityResult must call gaeaOnActivityResult, which passes one result on to pay,
 * share and the base SDK in that order.
 */
package com.welbetec.gaeagame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Window;

import com.facebook.CallbackManager;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.GameUtils;
import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.gaeapay.GaeaGamePay;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.login.GaeaGameLogin;
import com.welbetec.gaeagame.share.GaeaGameShare;

public class GaeaGame {
    /**
     * Used only for the debug log line in gaeaPay.
     */
    private static final String TAG = GaeaGame.class.getSimpleName();


    /**
     * 设置是否收集androidId
     */
    @Deprecated
    public static void setCollectAndroidID(boolean b) {
        // Only delegates to the base SDK's setting of the same name.
        com.welbetec.gaeagame.base.android.GaeaGame.setCollectAndroidID(b);
    }

    /**
     * The body is empty, so the flag has no effect; debug logging is set up by GaeaSDKApplication
     * through initDebugLogging.
     */
    @Deprecated
    public static void enableDebugLogging(boolean enabled) {
    }

    /**
     * 初始化SDK
     *
     * @param context  ----上下文
     */
    public static void init(Context context, IGaeaCallbackListener listener) {
        // The cast requires an Activity; an Application context throws ClassCastException after
        // the base SDK init has already run.
        com.welbetec.gaeagame.base.android.GaeaGame.init(context, listener);
        GaeaGamePay.init((Activity) context);
    }

    /**
     * 初始化SDK
     *
     * @param context  ----上下文
     */
    public static void init(Context context, String appId, String appKey, IGaeaCallbackListener listener) {
        // Same order and same Activity requirement as the other overload, with an explicit appId
        // and appKey.
        com.welbetec.gaeagame.base.android.GaeaGame.init(context, appId, appKey, listener);
        GaeaGamePay.init((Activity)context);
    }

    /**
     * 显示登录中心
     */
    public static void showGaeaLoginCenter(Context context, IGaeaLoginCenterListener loginCenterListener) {
        // Login goes through the GaeaGameLogin singleton rather than the base SDK class.
        GaeaGameLogin.getInstance().showGaeaLoginCenter(context, loginCenterListener);
    }

    /**
     * 当前是否登录
     */
    public static boolean isLogin() {
        return com.welbetec.gaeagame.base.android.GaeaGame.isLogin();
    }

    /**
     * 创建用户中心
     */
    public static void createUserCenter(Context context, String uid, String appId, String appKey, String language){
        com.welbetec.gaeagame.base.android.GaeaGame.createUserCenter(context,uid,appId,appKey,language);
    }

    /**
     * 调起支付
     */
    public static void gaeaPay(Context activity, String serverId, String roleId, String partnerOrderId, String productId, String extInfo, IGaeaCallbackListener callbackListener) {
            // The product id is logged before delegating; the outcome is reported through
            // callbackListener.
            GaeaLog.d(TAG, ">>>>>>>>>>>>, gaeaPay.productId: " + productId);
        GaeaGamePay.gaeaPay(activity,serverId,roleId,partnerOrderId,productId,extInfo,callbackListener);
    }

    /**
     * WebPage Pay
     */
    public static void gaeaWebPay(Context activity,String serverId,String roleId,String partnerOrderId,String productId){
        // The web payment takes no listener, so no result comes back through this call.
        GaeaGamePay.gaeaWebPay(activity,serverId,roleId,partnerOrderId,productId);
    }

    /**
     * 设置语言
     */
    public static void setLanguage(Context context, String languageCode) {
        com.welbetec.gaeagame.base.android.GaeaGame.setLanguage(context, languageCode);
    }

    /**
     * 设置游戏Id
     */
    public static void setGameId(String gameId) {
        com.welbetec.gaeagame.base.android.GaeaGame.setGameId(gameId);
    }

    /**
     * 分享相关
     */
    public static void shareFBLink(final Activity activity, final String uri, final IGaeaCallbackListener shareListener) {
        // Share calls are passed unchanged to GaeaGameShare; only the link and Bitmap variants
        // take a listener.
        GaeaGameShare.shareFBLink(activity, uri, shareListener);
    }

    public static void shareFBPhoto(final Activity activity, final Bitmap bitMap, final IGaeaCallbackListener shareListener) {
        GaeaGameShare.shareFBPhoto(activity, bitMap, shareListener);
    }

    public static void shareFBPhoto(final Activity activity, final Uri uri) {
        GaeaGameShare.shareFBPhoto(activity, uri);
    }

    public static void shareFBVideo(final Activity activity, final Uri filePath) {
        GaeaGameShare.shareFBVideo(activity, filePath);
    }

    /**
     * Instagram
     */

    public static void shareInsPhoto(final Activity activity, final Uri photoUri) {
        GaeaGameShare.shareInsPhoto(activity, photoUri);
    }

    public static void shareInsVideo(final Activity activity, final Uri videoUri) {
        GaeaGameShare.shareInsVideo(activity, videoUri);
    }

    public static void sharePhoto(final Activity activity, final Uri photoUri) {
        GaeaGameShare.sharePhoto(activity, photoUri);
    }

    public static void shareVideo(final Activity activity, final Uri videoUri) {
        GaeaGameShare.shareVideo(activity, videoUri);
    }

    /**
     * 在原Activity的onActivityResult()中调用
     */

    public static void gaeaOnActivityResult(Context activity, int requestCode, int resultCode, Intent data) {
        // Passes a null CallbackManager, which reaches the base SDK as null.
        gaeaOnActivityResult(activity, requestCode, resultCode, data, null);
    }

    /**
     * Every result goes to all three handlers whatever its requestCode; callbackManager is passed
     * only to the base SDK.
     */
    public static void gaeaOnActivityResult(Context activity, int requestCode, int resultCode, Intent data, CallbackManager callbackManager) {
        GaeaGamePay.onActivityResult(activity, requestCode, resultCode, data);
        GaeaGameShare.gaeaOnActivityResult(activity,requestCode,resultCode,data);
        com.welbetec.gaeagame.base.android.GaeaGame.gaeaOnActivityResult(activity, requestCode, resultCode, data,callbackManager);
    }

    /**
     * 创建loading对话框
     */
    public static Dialog createLoadingDialog(Context context, String message){
        return GameUtils.createLoadingDialog(context,message);
    }

    /**
     * Resolves through GaeaGameRhelperUtil, not FaceBookRhelperUtil.
     */
    public static int getDrawableResIDByName(Context context, String name) {
        return GaeaGameRhelperUtil.getDrawableResIDByName(context,name);
    }

    public static int getStringResIDByName(Context context, String name) {
        return GaeaGameRhelperUtil.getStringResIDByName(context,name);
    }

    /**
     * The argument is a Window even though the parameter is named rootView.
     */
    public static void setAutoFullScreen(Window rootView) {
        GaeaGameUtil.setAutoFullScreen(rootView);
    }

    /**
     * 广告通知接口
     */
    public static void gaeaAdPlayGame(Context context, String appId, String appKey, String neteaseUid, String adId){
        // The ad notification is forwarded with neteaseUid unchanged.
        com.welbetec.gaeagame.base.android.GaeaGame.gaeaAdPlayGame(context, appId, appKey, neteaseUid, adId);
    }

    public static void verifyLanguage() {
        com.welbetec.gaeagame.base.android.GaeaGame.verifyLanguage();
    }
}
