/*
 * Static entry point of the SDK. Either init overload checks its arguments and stores the host
 * context and callback listener in static fields. It then runs configuration, URL host, sign key
 * and operation setup in that fixed order, and ends by reading the advertising ID and starting the
 * passport request. The other methods read the shared statics CONTEXT, INIT_LISTENER and
 * GaeaGameHandler, so init must run first. Host activities forward their lifecycle calls to the
 * gaeaSDKon methods, which act only when the caller's class matches the stored context's class;
 * onResume reapplies the language and onDestory clears the statics and calls the login, share and
 * pay modules' gaeaSDKonDestory by reflection.
 */
package com.welbetec.gaeagame.base.android;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.facebook.CallbackManager;
import com.welbetec.gaeagame.base.android.adstrack.PassportRequest;
import com.welbetec.gaeagame.base.android.constant.GameURL;
import com.welbetec.gaeagame.base.android.constant.NetConstant;
import com.welbetec.gaeagame.base.android.dao.GaeaGameDBDao;
import com.welbetec.gaeagame.base.android.model.GaeaUser;
import com.welbetec.gaeagame.base.android.utils.AdvertisingIdClient;
import com.welbetec.gaeagame.base.android.utils.GaeaGameADUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameCheckConfigUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameHandlerManageUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameImageUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaZKToast;
import com.welbetec.gaeagame.base.android.view.GaeaGameUserCenterActivity;
import com.welbetec.gaeagame.base.gaeagameaccount.notice.GaeaGameGaeaLoginNotice;
import com.welbetec.gaeagame.base.sqlite.GaeaGameSharedPreferencesUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GaeaGame {

    private static final String TAG = "GaeaGame";
    /**
     * Set by init and cleared in gaeaSDKonDestory; the lifecycle methods compare against its
     * class, and verifyLanguage dereferences it, so a call before init ends in its catch block.
     */
    public static Context CONTEXT;
    /**
     * Receives onError(-1, ...) when applying a language fails; it is null before init and after
     * destroy, which is why those error paths check it first.
     */
    public static IGaeaCallbackListener INIT_LISTENER;
    /**
     * Turned on by initDebugLogging, or by the four-argument init when GaeaLog's debug flag is
     * set.
     */
    public static boolean isShowLog = false;// 默认不打印日志
    /**
     * Emptied of pending callbacks and messages and then nulled in gaeaSDKonDestory.
     */
    public static Handler GaeaGameHandler;
    public static boolean isConfigCollectAndroidID = true;
    
    public static String LOGIN_AUTH_DATA = "";
    public static String LOGIN_AUTH_USERID = "";
    public static String LOGIN_AUTH_TOKEN = "";
    
    /**
     * Callback shape for a login result: a result code and message plus the user ID and access
     * token.
     */
    public interface IGaeaLoginListener {
        public abstract void onComplete(int code, String message, String userID, String accessToken);
    }

    /**
     * 快速初始化接口
     * 
     * @param context:Activity实例
     * @param listener:回调接口
     */
    public static void init(Context context, IGaeaCallbackListener listener) {
    	GaeaConfig.getVersionName();
        // Each failed check throws NullPointerException with the same message. This overload takes
        // no game ID, so one must already be in GaeaConfig, for example through setGameId.
        if (context == null)
            throw new NullPointerException("parameters is null or empty");
        if (GaeaGameStringUtil.isEmpty(GaeaConfig.game_id))
            throw new NullPointerException("parameters is null or empty");
        if (listener == null)
            throw new NullPointerException("parameters is null or empty");
        // Runs before the statics are assigned, so if it throws, CONTEXT and INIT_LISTENER keep
        // whatever values they held before.
        GaeaGameHandlerManageUtil.GaeaGame_HandlerManage(context);//初始化handler
        INIT_LISTENER = listener;
        CONTEXT = context;
        //1.打印版本
        GaeaLog.i(TAG, "Init SDK:V2.4.0");
        //2.初始化基础参数信息与Manifest修改的信息
        GaeaConfig.setInitParameters();
        //3.初始化地址信息
        GameURL.initGameURLHost();
        //4.初始化Sign key
        NetConstant.initSignKeyAndChannel();
        //5.操作配置参数
        GaeaConfig.initOperationConfig();//初始化SDK功能信息
        // 6.获取AdvertisingIdClient参数
        getGoogleAdid(context);
    }

    /**
     * 开放初始化接口（支持自定义语言设置）
     * @param context:Activity实例
     * @param language:多语言设置，支持同步SDK语言
     * @param gameId:游戏ID
     * @param listener:回调接口
     */
    public static void init(Context context, String language, String gameId, IGaeaCallbackListener listener) {
    	GaeaConfig.getVersionName();
        if (context == null)
            throw new NullPointerException("parameters is null or empty");
        // Unlike the two-argument init, the game ID comes from the argument, but setGameId only
        // stores it when GaeaConfig has none yet, so an ID that is already configured wins.
        if (GaeaGameStringUtil.isEmpty(gameId))
            throw new NullPointerException("parameters is null or empty");
        if (listener == null)
            throw new NullPointerException("parameters is null or empty");
        
        GaeaGameHandlerManageUtil.GaeaGame_HandlerManage(context);//初始化handler
        
        // setLanguage runs before INIT_LISTENER is assigned, so a failure there is reported to the
        // listener from an earlier init, if there is one, not to this call's listener.
        setLanguage(context,language);//设置语言
        setGameId(gameId);//设置gameid
        INIT_LISTENER = listener;
        CONTEXT = context;

        // For these two game IDs a progress dialog is shown before setup starts; nothing in this
        // method dismisses it, and gaeaSDKonDestory calls dismissProgressDialog.
        if ("1020006".equals(GaeaConfig.game_id)||"1420006".equals(GaeaConfig.game_id)){
            GaeaGameUtil.showProgressDialog(null);
        }
        //1.打印SDK版本
        GaeaLog.i(TAG, "Init SDK:V2.4.0");
        //2.初始化基础参数信息与Manifest修改的信息
        GaeaConfig.setInitParameters();
        //3.初始化地址信息
        GameURL.initGameURLHost();
        //4.初始化Sign key
        NetConstant.initSignKeyAndChannel();
        //5.设置Debug模式
        if(GaeaLog.getDebugFlag(context)){
        	// Logging is only switched on here, never off, so a false flag leaves isShowLog at its
        	// earlier value.
        	isShowLog=GaeaLog.getDebugFlag(context);
            GaeaLog.setLoggingEnabled(isShowLog);
        }
        //6.操作配置参数
        GaeaConfig.initOperationConfig();//初始化SDK功能信息
        // 7.获取AdvertisingIdClient参数
        getGoogleAdid(context);
    }

    /**
     * The passport request always follows. When no device ID is stored, it runs on a new thread
     * after the advertising ID lookup; otherwise it runs at once on the calling thread.
     */
    private static void getGoogleAdid(final Context context) {
        if (GaeaGameSharedPreferencesUtil.getDeviceID(context) == null) {
            new Thread(new Runnable() {
                public void run() {
                    // The worker thread gets its own Looper so code started from
                    // PassportRequest.init() can create Handlers on it. Looper.loop() below runs
                    // what they have queued so far and returns, so this thread then ends.
                    Looper.prepare();
                    try {
                        // The lookup runs off the caller's thread; the catch below takes any
                        // exception it throws, so PassportRequest.init still runs when it fails.
                        AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        if(adInfo!=null) {
                            String advertisingId = adInfo.getId();
                            boolean optOutEnabled = adInfo.isLimitAdTrackingEnabled();
                            GaeaLog.i(TAG, "advertisingId: " + advertisingId);
                            GaeaLog.i(TAG, "optOutEnabled: " + optOutEnabled);
                            // An empty ID stores nothing, so any earlier stored ID and flag stay;
                            // the ID and the limit-tracking flag are only ever saved together.
                            if (!advertisingId.isEmpty()) {
                                GaeaGameSharedPreferencesUtil.setGoogleAdid(context, advertisingId);
                                // The stored flag is isLimitAdTrackingEnabled, so true means ad
                                // tracking is limited.
                                GaeaGameSharedPreferencesUtil.setAdidIsEnabled(context, optOutEnabled);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 调用获取passport接口
                    PassportRequest.init();
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            }).start();
        }else{
            // 调用获取passport接口
            PassportRequest.init();
        }
    }

    /**
     * Either the stored debug setting or GaeaLog's flag turns logging on and also writes the
     * manifest configuration out as JSON; with neither set, isShowLog keeps its value instead of
     * being reset to false.
     */
    public static void initDebugLogging(Context context) {
        // Debug 日志
        if (GaeaGameSharedPreferencesUtil.getDebug(context) || GaeaLog.getDebugFlag(context)) {
            isShowLog = true;
            GaeaLog.setLoggingEnabled(true);
            GaeaGameCheckConfigUtil.setManifestConfigToJson(context);
        }
    }

    /**
     * 设置gameId，仅在尚未设置gameId时生效
     * @param game_id:游戏ID
     */
    public static void setGameId(String game_id) {
        // Empty input throws before anything is stored. Once an ID is set, later calls do nothing:
        // after setGameId("A"), setGameId("B") still leaves "A".
        if (GaeaGameStringUtil.isEmpty(game_id))
            throw new NullPointerException("The parameter 'gameId' cannot be an empty string.");

        if (GaeaGameStringUtil.isEmpty(GaeaConfig.game_id)) {
            GaeaConfig.game_id = game_id;
        }
    }

    /**
     * 设置语言接口
     *
     * @param language:语言值
     *                可支持语言：
     *                    en
     *                    de-DE
     *                    es-ES
     *                    fr-FR
     *                    id-ID
     *                    it-IT
     *                    ja-JP
     *                    ko-KR
     *                    pt-BR
     *                    ru-RU
     *                    th-TH
     *                    tr-TR
     *                    vi-VN
     *                    zh-CN
     *                    zh-Hant-TW
     *                其他值按英文处理
     */
    public static void setLanguage(Context context,String language) {
        if (context == null)
            throw new NullPointerException("The parameter 'context' cannot be an empty string.");
        if (GaeaGameStringUtil.isEmpty(language))
            throw new NullPointerException("The parameter 'language' cannot be an empty string.");
        // Stored before the try, so GaeaConfig keeps the requested value even when applying the
        // locale fails.
        GaeaConfig.language=language;
        try {
            Resources resources = context.getResources();
            Configuration config = resources.getConfiguration();
            DisplayMetrics dm = resources.getDisplayMetrics();
            GaeaLog.i("setLanguage",language);
            // Several codes map to a locale with only a language part, so "es-ES" becomes es while
            // "pt-BR" keeps BR, and "id-ID" uses Java's legacy Indonesian code "in". Any unlisted
            // value, including a different case such as "EN", falls back to English.
            if (language.equals("en")) {
                config.locale = Locale.ENGLISH;
            } else if (language.equals("de-DE")) {
                config.locale = Locale.GERMAN;
            } else if (language.equals("es-ES")) {
                config.locale = new Locale("es");
            } else if (language.equals("fr-FR")) {
                config.locale = Locale.FRENCH;
            } else if (language.equals("id-ID")) {
                config.locale = new Locale("in");
            } else if (language.equals("it-IT")) {
                config.locale = Locale.ITALIAN;
            } else if (language.equals("ja-JP")) {
                config.locale = Locale.JAPANESE;
            } else if (language.equals("ko-KR")) {
                config.locale = Locale.KOREAN;
            } else if (language.equals("pt-BR")) {
                config.locale = new Locale("pt", "BR");
            } else if (language.equals("ru-RU")) {
                config.locale = new Locale("ru");
            } else if (language.equals("th-TH")) {
                config.locale = new Locale("th");
            } else if (language.equals("tr-TR")) {
                config.locale = new Locale("tr");
            } else if (language.equals("vi-VN")) {
                config.locale = new Locale("vi");
            } else if (language.equals("zh-CN")) {
                config.locale = Locale.CHINA;
            }else if (language.equals("zh-Hant-TW")) {
                config.locale = Locale.TRADITIONAL_CHINESE;
            } else {
                config.locale = Locale.ENGLISH;
            }
            // Setting the JVM default as well as the resource configuration means code using
            // Locale.getDefault() and Android resource lookups both follow the chosen language.
            Locale.setDefault(config.locale);
            GaeaLog.i("setLanguage",config.locale.toString());
            // The changed configuration is written back to the resources with the current display
            // metrics, and the layout cache is flushed afterwards.
            resources.updateConfiguration(config, dm);
            resources.flushLayoutCache();
            // Only an existing common parameter map is updated; when it is null the language is
            // not copied into it.
            if(GaeaGameNetUtils.commonParametersInstance != null)
                GaeaGameNetUtils.commonParametersInstance.put("language",language);
        } catch (Exception e) {
            if(INIT_LISTENER!=null)
                INIT_LISTENER.onError(-1,"Set Language fail");
            e.printStackTrace();
        }
    }

    //验证用户语言设置
    public static void verifyLanguage() {
        try {
        	//第一步获取Resource
        	Resources resources = CONTEXT.getResources();
            //第二步获取设置
            Configuration config = resources.getConfiguration();
            GaeaLog.i("verifyLanguage",GaeaConfig.getLanguage());
            // The check compares Locale.toString() with the stored code: for "en" both print "en"
            // and nothing happens, but if getLanguage() returns "zh-CN", the locale prints
            // "zh_CN", so setLanguage runs again on every call.
            if (!config.locale.toString().equals(GaeaConfig.getLanguage())) {
                setLanguage(CONTEXT,GaeaConfig.getLanguage());
            }
        } catch (Exception e) {
            if(INIT_LISTENER!=null)
            	INIT_LISTENER.onError(-1, "Set Language fail");
            e.printStackTrace();
        }
    }

    @Deprecated
    public static void setCollectAndroidID(boolean isConfigCollectAndroidID) {

    }

    /**
     * Only the Facebook CallbackManager receives the result; with a null manager the call just
     * logs.
     */
    public static void gaeaOnActivityResult(Context context, int requestCode, int resultCode, Intent data, CallbackManager callbackManager) {
        GaeaLog.i(TAG, "OnActivityResult执行");
        if (callbackManager != null) {
            //转交给Facebook回调处理
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }
    
    public static void createUserCenter(Context context, String serverId,
                                        String serverName, String roleId, String roleName){
        // All five arguments must be non-null, and every string must also be non-empty; otherwise
        // it throws before anything is stored.
        if (context == null)
            throw new NullPointerException("parameters is null or empty");
        if (GaeaGameStringUtil.isEmpty(serverId))
            throw new NullPointerException("parameters is null or empty");
        if (GaeaGameStringUtil.isEmpty(serverName))
            throw new NullPointerException("parameters is null or empty");
        if (GaeaGameStringUtil.isEmpty(roleId))
            throw new NullPointerException("parameters is null or empty");
        if (GaeaGameStringUtil.isEmpty(roleName))
            throw new NullPointerException("parameters is null or empty");

        // The four values are kept in NetConstant before the URL is built, so they stay set after
        // this call returns.
        NetConstant.serverId = serverId;
        NetConstant.serverName = serverName;
        NetConstant.roleId = roleId;
        NetConstant.roleName = roleName;

        Map<String, String> paramMap = new HashMap<String, String>();

        paramMap.put("gameId",GaeaConfig.getGameID());
        if(NetConstant.serverId != null)
        paramMap.put("serverId",NetConstant.serverId);
        if(NetConstant.serverName != null)
        paramMap.put("serverName",NetConstant.serverName);
        if(NetConstant.roleId != null)
        paramMap.put("roleId",NetConstant.roleId);
        if(NetConstant.roleName != null)
        paramMap.put("roleName", NetConstant.roleName);


        // The game, server and role values are added as parameters to the user-center URL, which
        // the activity below receives in its "url" extra.
        String url = GaeaGameNetUtils.getUcUrlParams(GameURL.getUserCenterURL(),paramMap);
        GaeaLog.i(TAG,"createUserCenter url : "+url);
            Intent intent = new Intent(context,
                    GaeaGameUserCenterActivity.class);
            intent.putExtra("url", url);
            context.startActivity(intent);
    }

    public static boolean isLogin() {
        // Logged in means the GaeaUser singleton holds a loginToken that is neither null nor
        // empty.
        return GaeaUser.getInstance().loginToken != null && !(GaeaUser.getInstance()
        .loginToken.equals("")) ;
    }

    /**
     * 支持使用广告来记录事件
     *
     * @param context:activity实例化
     * @param eventName:事件名称
     * @param category:事件种类
     * @param action:事件行为
     * @param label:事件结果
     */
    public static void gaeaAdPlayGame(Context context, String eventName,
                                      String category, String action, String label) {
        // Logs the event name and passes all four values through unchanged to GaeaGameADUtil.
        GaeaLog.i(TAG, "mobileAppTracker GaeaAdPlayGamer  "
                + eventName);
        GaeaGameADUtil.setCustomEvent(context, eventName, category, action,
                label);
    }

    /**
     * 以下方法为SDK依赖生命周期方法，需在宿主应用对应的生命周期中调用。
     *
     * @param context
     */
    public static void gaeaSDKonCreate(Context context) {
        // Class identity is compared, not instance identity, so a new instance of the same
        // activity class also passes; with CONTEXT set, a null context throws NullPointerException
        // here.
        if (null != CONTEXT && CONTEXT.getClass() == context.getClass()) {
            GaeaLog.i(TAG, "GaeaSDK onActivityCreate执行");
        }
    }

    public static void gaeaSDKonStart(Context context) {
        if (null != CONTEXT && CONTEXT.getClass() == context.getClass()) {
            GaeaLog.i(TAG, "GaeaSDK onActivityStart执行");
        }
    }

    public static void gaeaSDKonResume(Context context) {
        if (null != CONTEXT && CONTEXT.getClass() == context.getClass()) {
            GaeaLog.i(TAG, "GaeaSDK onActivityResume执行");
            // Resume is the only hook besides destroy that does more than log: it reapplies the
            // stored language through verifyLanguage.
            verifyLanguage();
        }
    }


    public static void gaeaSDKonPause(Context context) {
        if (null != CONTEXT && CONTEXT.getClass() == context.getClass()) {
            GaeaLog.i(TAG, "GaeaSDK onActivityPause执行");
        }
    }

    public static void gaeaSDKonStop(Context context) {

        if (null != CONTEXT && CONTEXT.getClass() == context.getClass()) {
            GaeaLog.i(TAG, "GaeaSDK onActivityStop执行");
        }
    }

    public static void gaeaSDKonDestory(Context context) {
        // Any other activity class, or a call after CONTEXT has been cleared, returns at once, so
        // the teardown below runs only while an init is in effect.
        if (null != CONTEXT && CONTEXT.getClass() == context.getClass()) {
            GaeaLog.i(TAG, "GaeaSDK onActivityDestory执行");
        }else {
            return;
        }
        try {
            // These static references are dropped here, so code that reads them sees null until
            // they are set again.
            GaeaGameNetUtils.commonParametersInstance = null;
            GaeaUser.getInstance();
            GaeaUser.gaeaUserInstance = null;

            //关闭读取框
            GaeaGameUtil.dismissProgressDialog();
            GaeaZKToast.onDestroy();

            //Handler
            if (GaeaGame.GaeaGameHandler != null) {
                GaeaGame.GaeaGameHandler.removeCallbacksAndMessages(null);// 清空Handler消息队列
                GaeaGame.GaeaGameHandler = null;
            }
            //清空通知listener
            GaeaGameGaeaLoginNotice.onDestroy();
            GaeaGameHandlerManageUtil.onDestroy();
            GaeaGameImageUtil.getInstance().onDestroy();
            //数据库
            GaeaGameDBDao.getInstance(context).onDestroy();
            //删除sp
            GaeaGameSharedPreferencesUtil.spInstance = null;
            //注销实例
            CONTEXT = null;
            INIT_LISTENER = null;
            //注销功能类实例
            ///LOGIN
            try {
                // The optional modules are reached by reflection, so this class needs no
                // compile-time dependency on them; if a module class is absent, Class.forName
                // throws and only that block is skipped.
                Class<?> loginClass = Class.forName("com.welbetec.gaeagame.login.GaeaGameLogin");
                // Login is reached through its getInstance method, invoked with a null target, and
                // gaeaSDKonDestory is then called on the returned object.
                Method m = loginClass.getDeclaredMethod("getInstance");
                Object object = m.invoke(null);
                Method mGaeaGameLogin = loginClass.getDeclaredMethod("gaeaSDKonDestory", Context.class);
                mGaeaGameLogin.invoke(object, context);
            } catch (Exception e) {
                e.getStackTrace();
            }

            //SHARE
            try {
                Class<?> shareClass = Class.forName("com.welbetec.gaeagame.share.GaeaGameShare");
                Method mGaeaGameShare = shareClass.getDeclaredMethod("gaeaSDKonDestory", Context.class);
                // Share and pay have gaeaSDKonDestory invoked with a null target, as a static
                // method on the class itself.
                mGaeaGameShare.invoke(null, context);
            } catch (Exception e) {
                e.getStackTrace();
            }

            //PAY
            try {
                Class<?> payClass = Class.forName("com.welbetec.gaeagame.gaeapay.GaeaGamePay");
                Method mGaeaGamePay = payClass.getDeclaredMethod("gaeaSDKonDestory", Context.class);
                mGaeaGamePay.invoke(null, context);
            } catch (Exception e) {
                e.getStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
