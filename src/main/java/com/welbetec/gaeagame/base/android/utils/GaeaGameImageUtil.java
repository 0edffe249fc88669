/*
 * Loads images by URL, trying a memory LRU cache, then a local file cache, then the network, all
 * keyed by the MD5 of the URL plus its file extension. One singleton owns the LRU cache and hands
 * it to the network loader, so downloaded images fill the same cache. onDestroy drops the
 * singleton, so the next getInstance builds fresh caches.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.graphics.Bitmap;

import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;

public class GaeaGameImageUtil
{
    /**
     * Evaluated when the class loads, so GaeaGame.CONTEXT must be set first; Android returns null
     * from getExternalCacheDir when external storage is unavailable.
     */
    public static final String IMAGE_CACHE_DIR =  GaeaGame.CONTEXT.getExternalCacheDir().getAbsolutePath();
    private static final String TAG="GaeaGameImageUtil";

    private static GaeaGameImageUtil instance = null;
    private GaeaGameImageLruCacheUtils lruCacheUtils;
    private GaeaGameImageNetCacheUtil imageNetCacheUtil;
    private GaeaGameImageUtil(){
        lruCacheUtils = new GaeaGameImageLruCacheUtils();
        imageNetCacheUtil = new GaeaGameImageNetCacheUtil(lruCacheUtils);
    }

    /**
     * Synchronized so that threads calling at the same moment share a single instance.
     */
    public static synchronized GaeaGameImageUtil getInstance(){
        if(instance == null){
            instance = new GaeaGameImageUtil();
        }
        return instance;
    }

    public Bitmap getLocalImage(String imageUrl){
        if(imageUrl!=null && !imageUrl.isEmpty()){
            String bitName = getImageName(imageUrl);
            GaeaLog.i(TAG,"imageUrl1===="+imageUrl);
            GaeaLog.i(TAG,"bitName1===="+bitName);
            GaeaLog.i(TAG,"imagePath1===="+IMAGE_CACHE_DIR);
            // A memory hit returns at once; a disk hit is copied into memory so the next lookup
            // skips the disk.
            Bitmap bitmap = lruCacheUtils.getBitmapFromMemCache(bitName);

            if (bitmap != null) {
                GaeaLog.i(TAG,"从内存获取的图片1");
                return bitmap;
            }else{
                Bitmap localImage = GaeaGameImageLocalCacheUtil.getBitmapFromLocal(bitName);
                if(localImage!=null){
                    GaeaLog.i(TAG,"从本地获取的图片1");
                    lruCacheUtils.addBitmapToMemoryCache(bitName,localImage);
                    return localImage;
                }else{
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * On a cache hit the callback runs at once on the calling thread; on a miss it runs later on
     * the main thread after the download. For a null or empty URL it is never called.
     */
    public void getLocalImage(final String imageUrl, final InterfaceBitmap interfaceBitmap){
        if(imageUrl!=null && !imageUrl.isEmpty()){
            Bitmap bitmap = getLocalImage(imageUrl);
            if(bitmap != null){
                interfaceBitmap.getDataOfBitmap(imageUrl,bitmap);
            }else{
                GaeaLog.i(TAG,"从网络获取的图片2");
                getNetImage(imageUrl,interfaceBitmap);
            }
        }
    }

    /**
     * Warms the cache: it downloads only when neither cache has the image, and no callback is
     * told.
     */
    public void initImageCache(String imageUrl){
        if(getLocalImage(imageUrl)==null){
            getNetImage(imageUrl);
        }
    }

    private void getNetImage(String url, InterfaceBitmap interfaceBitmap){
        imageNetCacheUtil.getBitmapFromNet(url,interfaceBitmap);
    }

    private void getNetImage(String url){
        imageNetCacheUtil.getBitmapFromNet(url);
    }
    // 获取图片名
    public String getImageName(String url)
    {
        String bitName = null;
        if (!GaeaGameStringUtil.isEmpty(url)) {
            // 取图片的扩展名 (from the last path segment only; none when it has no dot)
            String fileType = url.lastIndexOf(".") > url.lastIndexOf("/") ? url.substring(url.lastIndexOf("."), url.length()) : "";
            GaeaLog.i(TAG,"fileType===="+fileType);
            // The same URL always maps to the same name, for example MD5 of ".../pic.png" plus
            // ".png", while ".../v1.2/pic" gets no extension because its last dot is before the
            // last slash.
            bitName = GaeaGameUtil.md5(url) + fileType;

        }
        return bitName;
    }

    /**
     * Empties the memory cache but leaves files on disk.
     */
    public void onDestroy(){
        if(lruCacheUtils != null){
            lruCacheUtils.clearCache();
            lruCacheUtils = null;
        }

        imageNetCacheUtil = null;
        instance = null;
    }
}
