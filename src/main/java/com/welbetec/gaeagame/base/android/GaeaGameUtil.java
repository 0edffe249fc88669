/*
 * Static helpers the SDK shares. They send loading-dialog requests as messages to GaeaGame's
 * handler, build a tips dialog on each call, and resolve a device id once and then store it. They
 * also look up package and screen details and handle strings for random tokens and full-width
 * text. Only showTipsDialog needs the single instance from getInstance; every other helper is
 * static.
 */
package com.welbetec.gaeagame.base.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.sqlite.GaeaGameSharedPreferencesUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.lib.util.MD5Util;

import java.security.SecureRandom;

/**
 * SDK 通用工具：进度框、提示框、设备与应用信息、字符串处理
 */
public class GaeaGameUtil {

    private static final String TAG = "GaeaGameUtil";
    /**
     * The 62 letters and digits that RandomString draws from.
     */
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static GaeaGameUtil instance;

    /**
     * Creates the single instance lazily; synchronized so that two first callers cannot create two
     * instances.
     */
    public static synchronized GaeaGameUtil getInstance() {
        if (instance == null) {
            instance = new GaeaGameUtil();
        }
        return instance;
    }

    /** Asks the SDK handler to show the loading dialog (message 3); a null text shows "loading". */
    public static void showProgressDialog(String text) {
        sendToHandler(3, text);
    }

    /** Asks the SDK handler to close the loading dialog (message 4). */
    public static void dismissProgressDialog() {
        sendToHandler(4, null);
    }

    /**
     * Sends nothing while GaeaGame.GaeaGameHandler is null, so show and dismiss requests made at
     * that point are lost.
     */
    private static void sendToHandler(int what, Object obj) {
        if (GaeaGame.GaeaGameHandler != null) {
            GaeaGame.GaeaGameHandler.sendMessage(Message.obtain(null, what, obj));
        }
    }

    public void showTipsDialog(Context context, String msg) {
        showTipsDialog(context, msg, null);
    }

    /**
     * A tips dialog; with a listener it has OK and cancel buttons, without one only OK.
     */
    public void showTipsDialog(Context context, String msg, final IGaeaDialogListener listener) {
        // No dialog is shown for an activity that is finishing, and no listener is called.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // The title and button texts come from string resources looked up by name, so they follow
        // the app's current language. The dialog is not cancelable, so only a button closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(GaeaGameRhelperUtil.getStringResIDByName(context, "dialog_title_1"))
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(GaeaGameRhelperUtil.getStringResIDByName(context, "dialog_button_ok"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (listener != null) {
                                    listener.clickPositiveCallback();
                                }
                            }
                        });
        if (listener != null) {
            builder.setNegativeButton(GaeaGameRhelperUtil.getStringResIDByName(context, "dialog_button_cancel"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            listener.clickNegativeCallback();
                        }
                    });
        }
        builder.create().show();
    }

    /**
     * The stored device id; the first time, the Google advertising id, else ANDROID_ID (when
     * allowed), else the SDK's own guid, which is then stored.
     */
    public static String getLocalDeviceId(Context context) {
        // Once an id is stored, it is returned as is, so a later change of advertising id or
        // ANDROID_ID does not change it. Example: with no stored id, an empty ad id and
        // isCollectAndroidID false, the code goes straight to the guid, which is stored and
        // returned from then on.
        String id = GaeaGameSharedPreferencesUtil.getDeviceID(context);
        if (id == null || id.length() == 0) {
            id = GaeaGameSharedPreferencesUtil.getGoogleAdid(context);
            // An empty string counts as missing at every step, the same as null.
            if ((id == null || id.length() == 0) && GaeaConfig.isCollectAndroidID) {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            if (id == null || id.length() == 0) {
                id = GaeaGameSharedPreferencesUtil.getGaeaGuid(context);
            }
            GaeaGameSharedPreferencesUtil.setDeviceID(context, id);
        }
        return id;
    }

    /** The Wi-Fi MAC address, or "" when unknown. */
    public static String getLocalMacAddress(Context context) {
        try {
            // Any exception here is logged and yields the empty string, as does a null service,
            // connection info or address.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                return info.getMacAddress();
            }
        } catch (Exception e) {
            GaeaLog.e(TAG, "mac: " + e);
        }
        return "";
    }

    public static boolean checkApkExist(Context context, String packageName) {
        // Null or empty names return false without asking the package manager.
        if (packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            // Only existence matters; the NameNotFoundException for a missing package is the false
            // case.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Null when the app's own package cannot be found; getVersionName then returns null and
     * getVersionCode returns 0.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            GaeaLog.e(TAG, e.toString());
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? null : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 rounds to the nearest value before the int cast truncates: 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5 px, and 10 dp gives 15.5, so 15 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenHight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Immersive full screen: hides the navigation and status bars. */
    public static void setAutoFullScreen(Window window) {
        if (window == null) {
            return;
        }
        // Sticky immersive mode: a swipe shows the bars briefly, then they hide again. A null
        // window is ignored.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Lower-case 32-char hex md5. */
    public static String md5(String text) {
        return MD5Util.MD5(text);
    }

    /** n random letters and digits. */
    public static String RandomString(int n) {
        // Each character is drawn independently from the 62 in CHARS; an n of 0 gives "", and a
        // negative n makes the StringBuilder throw.
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /** Full-width characters (and the ideographic space) to half-width. */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // The ideographic space is handled separately because it lies outside the full-width
            // block.
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    /** Replaces full-width brackets and punctuation with ASCII ones, and trims. */
    public static String StringFilter(String str) {
        // Each replace maps one character everywhere it occurs; only leading and trailing
        // whitespace is trimmed, after the replacements.
        return str.replace('【', '[').replace('】', ']').replace('『', '[').replace('』', ']')
                .replace('：', ':').replace('！', '!').trim();
    }
}
