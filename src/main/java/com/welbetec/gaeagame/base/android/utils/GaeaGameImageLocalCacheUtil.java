/*
 * Stores and loads bitmaps as files, named by the caller, inside
 * GaeaGameImageUtil.IMAGE_CACHE_DIR. A read returns null when no such file exists.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片本地文件缓存（GaeaGameImageUtil.IMAGE_CACHE_DIR 下）
 */
public class GaeaGameImageLocalCacheUtil {

    private static final String TAG = "GaeaGameImageLocalCache";

    public static Bitmap getBitmapFromLocal(String name) {
        File file = new File(GaeaGameImageUtil.IMAGE_CACHE_DIR, name);
        return file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public static void setBitmapToLocal(String name, Bitmap bitmap) {
        File file = new File(GaeaGameImageUtil.IMAGE_CACHE_DIR, name);
        // Creates the cache directory on the first write. If that fails, the stream open below
        // throws and the exception is logged.
        file.getParentFile().mkdirs();
        // A name ending in .png, in any letter case, is saved as PNG so transparency is kept. Any
        // other name is saved as JPEG at quality 100.
        Bitmap.CompressFormat format = name.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        } catch (Exception e) {
            GaeaLog.exception(TAG, e);
        }
    }
}
