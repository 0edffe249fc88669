/*
 * Builds the SDK's loading dialog from resources found by name and reads application meta-data
 * from the manifest, returning null on any failure; md5_32 passes through to MD5Util.
 */
package com.welbetec.gaeagame.base.android;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.lib.util.MD5Util;

/**
 * 加载框、Manifest meta-data 与 md5 工具
 */
public class GameUtils {

    private static final String TAG = "GameUtils";

    /** A loading dialog (layout com_gaeagame_loading) showing msg. */
    public static Dialog createLoadingDialog(Context context, String msg) {
        // The layout, text view and style are looked up by name at run time, so they must exist in
        // the app's resources.
        View view = LayoutInflater.from(context).inflate(
                GaeaGameRhelperUtil.getLayoutResIDByName(context, "com_gaeagame_loading"), null);
        TextView tip = (TextView) view.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "tv_loading_msg"));
        tip.setText(msg);
        Dialog dialog = new Dialog(context, GaeaGameRhelperUtil.getStyleIdByName(context, "Translucent_NoTitle"));
        // Not cancelable, so the back key does not close it; the caller must show and dismiss it.
        dialog.setCancelable(false);
        dialog.setContentView(view);
        return dialog;
    }

    /** The application meta-data value of that key, or null. */
    public static Object getAppMetaData(Context context, String key) {
        // Any exception, not only a missing package, is logged and yields null, as does an app
        // with no meta-data bundle.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.get(key);
        } catch (Exception e) {
            GaeaLog.e(TAG, "meta-data " + key + ": " + e);
            return null;
        }
    }

    public static String getApplicationMetaData(Context context, String key) {
        Object value = getAppMetaData(context, key);
        // toString lets non-string values, such as integer meta-data, come back as text.
        return value == null ? null : value.toString();
    }

    public static String md5_32(String text) {
        return MD5Util.md5_32(text);
    }
}
