/*
 * Stores small SDK settings and identifiers in one private SharedPreferences file, which is opened
 * lazily and cached in a static field so every method works on the same instance. Each setter
 * writes a single key and commits synchronously, and each getter reads that key with its own
 * default. The values kept are a once-per-day notice date, policy and debug flags, a device id, a
 * locally generated GUID, an advertising id with its enabled flag, a boolean saved under
 * GAEA_BINDOGID, and arbitrary caller-keyed strings.
 */
package com.welbetec.gaeagame.base.sqlite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welbetec.gaeagame.base.android.utils.GaeaGameDateUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.util.Date;
import java.util.UUID;

/**
 * 工具类（可公用）
 */
@SuppressLint("LongLogTag")
public class GaeaGameSharedPreferencesUtil {

    private static final String TAG = "GaeaGameSharedPreferencesUtil";
    private static final String READER_PREFERENCE = "accesstoken_preference";
    /**
     * Despite its wording, this key holds the date the notice dialog was last shown, as written by
     * setNoticeDialogShow.
     */
    private static final  String SHOW_NOTICEDIALOG_TODAY= "monthly_payment_amount";
    public static SharedPreferences spInstance;

    public static SharedPreferences getSharedPreferences(Context context) {
        // The first context passed decides which instance is cached; later calls reuse it whatever
        // context they pass.
        if (spInstance == null) {
            spInstance = context
                    .getSharedPreferences(READER_PREFERENCE, Context.MODE_PRIVATE);
        }
        return spInstance;
    }
    // 提示信息每天只显示一次
    public  static void  setNoticeDialogShow(Context context, Date dateDialog){

        GaeaLog.i(TAG, "SharedPreferences setNoticeDialogShow:" + GaeaGameDateUtil.dateToString(context,dateDialog));
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        // The date is stored as the string from GaeaGameDateUtil.dateToString, and
        // getNoticeDialogShow later hands that same string to isToday, so both helpers must agree
        // on the format.
        editor.putString(SHOW_NOTICEDIALOG_TODAY,GaeaGameDateUtil.dateToString(context,dateDialog));
        editor.commit();
    }
    public  static boolean getNoticeDialogShow(Context context){
        // Fallback used when no date has been saved yet; it lies in the past, so it does not count
        // as today.
        String date_value="1979-01-01";
        SharedPreferences sp = getSharedPreferences(context);
        date_value = sp.getString(SHOW_NOTICEDIALOG_TODAY,date_value);
        GaeaLog.i(TAG,"SharedPreferences getNoticeDialogShow:"+date_value);
        GaeaLog.i(TAG,"SharedPreferences getNoticeDialogShow:"+GaeaGameDateUtil.isToday(date_value));
        // True means the dialog should be shown: a stored date of yesterday gives true, a date
        // saved earlier today gives false.
        return !GaeaGameDateUtil.isToday(date_value);
    }

    public static void setPolicyShow(Context context, boolean show){
        GaeaLog.i(TAG, "SharedPreferences setPolicyShow:" + show);
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("SHOW_POLICY",show);
        // 設定データを保存します
        editor.commit();
    }

    public static boolean getPolicyShow(Context context){
        SharedPreferences sp = getSharedPreferences(context);
        // Defaults to true, so the policy keeps showing until setPolicyShow(context, false) has
        // been committed.
        boolean show = sp.getBoolean("SHOW_POLICY", true);
        GaeaLog.i(TAG, "SharedPreferences getPolicyShow:" + show);
        return show;
    }

    // 获取DEVICEID
    public static String getDeviceID(Context context) {
        GaeaLog.i(TAG, "获取deviceID");
        SharedPreferences sp = getSharedPreferences(context);
        // Null when nothing was ever saved, because setDeviceID never stores an empty value.
        String deviceID = sp.getString("GAEA_DEVICE_ID", null);
        GaeaLog.i(TAG, "获取deviceID ===> " + deviceID);
        return deviceID;
    }

    /**
     * 设置DEVICEID
     * @param context
     */
    public static void setDeviceID(Context context, String deviceID) {
        GaeaLog.i(TAG, "保存deviceID");
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        // An empty or null id returns early, leaving any earlier value in place; the editor opened
        // above is dropped without a commit.
        if (TextUtils.isEmpty(deviceID))
            return;
        editor.putString("GAEA_DEVICE_ID", deviceID);
        // 設定データを保存します
        editor.commit();
    }

    //GAEA_GUID相关
    /**
     * 设置GAEA_GUID
     * @param context
     */
    public static void setGaeaGuid(Context context, String deviceID) {
        GaeaLog.i(TAG, "保存Guid");
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        // The same empty check as setDeviceID, so a blank GUID never overwrites a stored one.
        if (TextUtils.isEmpty(deviceID))
            return;
        editor.putString("GAEA_GUID", deviceID);
        // 設定データを保存します
        editor.commit();
    }

    // 获取GAEA_GUID，没有时生成并保存
    public static String getGaeaGuid(Context context) {
        GaeaLog.i(TAG, "获取Guid");
        SharedPreferences sp = getSharedPreferences(context);
        String deviceID = sp.getString("GAEA_GUID", null);
        // The first call generates a random UUID and saves it, so later calls return that same
        // value until the app's data is cleared.
        if (deviceID == null) {
            //创建Guid
            deviceID = UUID.randomUUID().toString();
            setGaeaGuid(context, deviceID);
        }
        GaeaLog.i(TAG, "获取Guid ===> " + deviceID);
        return deviceID;
    }

    //GOOGLE_ADID相关
    /**
     * 设置GOOGLE_ADID
     * @param context
     */
    public static void setGoogleAdid(Context context, String adid) {
        GaeaLog.i(TAG, "保存adid");
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        // A blank advertising id is ignored and any earlier one is kept.
        if (TextUtils.isEmpty(adid))
            return;
        editor.putString("GOOGLE_ADID", adid);
        editor.commit();
    }

    public static String getGoogleAdid(Context context) {
        GaeaLog.i(TAG, "获取adid");
        SharedPreferences sp = getSharedPreferences(context);
        String adid = sp.getString("GOOGLE_ADID", null);
        GaeaLog.i(TAG, "获取adid ===> " + adid);
        return adid;
    }

    // GOOGLE_ADID_ISENABLED
    public static void setAdidIsEnabled(Context context, boolean available) {
        GaeaLog.i(TAG, "保存adid_isEnabled");
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("GOOGLE_ADID_ISENABLED", available);
        editor.commit();
    }

    public static boolean getAdidIsEnabled(Context context) {
        GaeaLog.i(TAG, "获取adid_isEnabled");
        SharedPreferences sp = getSharedPreferences(context);
        // Defaults to true when the flag was never stored.
        boolean adidisEnabled = sp.getBoolean("GOOGLE_ADID_ISENABLED", true);
        GaeaLog.i(TAG, "获取adid_isEnabled ===> " + adidisEnabled);
        return adidisEnabled;
    }

    // GAEA_BINDOGID
    public static void setBingoGid(Context context, boolean bindgid) {
        GaeaLog.i(TAG, "保存bingogid");
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("GAEA_BINDOGID", bindgid);
        editor.commit();
    }

    public static boolean getBingoGid(Context context) {
        GaeaLog.i(TAG, "获取bingogid");
        SharedPreferences sp = getSharedPreferences(context);
        // Also defaults to true when never stored.
        boolean bindgid = sp.getBoolean("GAEA_BINDOGID", true);
        GaeaLog.i(TAG, "获取bindogid ===> " + bindgid);
        return bindgid;
    }





    // 保存是否是debug模式
    public static void setDebug(Context context, boolean debug) {
        GaeaLog.i(TAG, "setDebug debug : " + debug);
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("GAEA_DEBUG", debug);
        editor.commit();
    }
    // 获取是否是debug模式
    public static boolean getDebug(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        // Debug mode is off unless setDebug(context, true) was committed earlier.
        boolean debug = sp.getBoolean("GAEA_DEBUG", false);
        GaeaLog.i(TAG, "getDebug  debug : " + debug);
        return debug;
    }

    // 保存数据
    public static void setString(Context context, String key, String value) {
        GaeaLog.i(TAG, "setString  key : " + key + ", value : " + value);
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        // Unlike the typed setters, a null value is passed straight through; for
        // SharedPreferences, putString with null removes the key.
        editor.putString(key, value);
        editor.commit();
    }
    // 获取数据
    public static String getString(Context context, String key) {
        SharedPreferences sp = getSharedPreferences(context);
        // A missing key yields an empty string rather than null, so callers cannot tell an unset
        // key from one saved as empty.
        String value = sp.getString(key, "");
        GaeaLog.i(TAG, "getString  key : " + key + ", value : " + value);
        return value;
    }
}
