/*
 * Downloads a bitmap over HTTP on an AsyncTask worker thread, then on the main thread passes it to
 * the caller's callback and stores it in the memory cache given to the constructor and in the
 * local file cache, under the name GaeaGameImageUtil derives from the URL. Each request starts its
 * own task; the callback field is shared between calls, so each task copies it when created.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class GaeaGameImageNetCacheUtil {
    // 内存缓存工具类的对象
    private GaeaGameImageLruCacheUtils mMemoryCacheUtils;
    private static final String TAG="GaeaGameImageNetCacheUtil";
    /**
     * The memory cache is shared with GaeaGameImageUtil, which reads it before asking the network,
     * so downloads land where later lookups look.
     */
    public GaeaGameImageNetCacheUtil(GaeaGameImageLruCacheUtils memoryCacheUtils)
    {
        this.mMemoryCacheUtils = memoryCacheUtils;
    }
    /**
     * The callback for the next task; each task keeps the one set when it was made.
     */
    private InterfaceBitmap interfaceBitmap;
    public void getBitmapFromNet(String url, InterfaceBitmap interfaceBitmap){
            // The field must be set before the task is constructed, because the task copies it in
            // a field initializer; in the other order this task would get the previous callback.
            this.interfaceBitmap = interfaceBitmap;
            new BitmapTask().execute(url);
    }

    /**
     * Clears any earlier callback, so no callback is told about this URL.
     */
    public void getBitmapFromNet(String url){
        GaeaLog.i(TAG,"getBitmapFromNet url===="+url);
        this.interfaceBitmap = null;
        new BitmapTask().execute(url);
    }
    /**
     * AsyncTask就是一个封装了Thread和Handler的类
     *
     *
     * 三个泛型类型分别代表“启动任务执行的输入参数”、“后台任务执行的进度”、“后台计算结果的类型”。
     * 在特定场合下，并不是所有类型都被使用，如果没有被使用，可以用java.lang.Void类型代替。
     */
    class BitmapTask extends AsyncTask<Object, Void, Bitmap> {
        /**
         * Set on the worker thread in doInBackground and read in onPostExecute, which AsyncTask
         * runs after the background step ends.
         */
        private String url;
        /**
         * Copied when the task is created, so a later call that replaces the outer field cannot
         * redirect this task's result.
         */
        private final InterfaceBitmap interfaceBitmap = GaeaGameImageNetCacheUtil.this.interfaceBitmap;

        // 后台耗时操作，存在于子线程中
        @Override
        protected Bitmap doInBackground(Object... params)
        {
            url = (String) params[0];
            GaeaLog.i(TAG,"GaeaGameImageNetCacheUtil url===="+url);
            return downLoadBitmap(url);
        }

        // 更新进度，可在主线程中直接使用
        @Override
        protected void onProgressUpdate(Void[] values)
        {
            super.onProgressUpdate(values);
        }

        // 当后台操作结束时，此方法将会被调用，计算结果将做为参数传递到此方法中，直接将结果显示到UI组件上。
        @Override
        protected void onPostExecute(Bitmap result)
        {
            try {
                // The callback also gets a null result when the download or decode failed, so
                // callbacks must accept null.
                if (interfaceBitmap != null) {
                    interfaceBitmap.getDataOfBitmap(url, result);
                }
                // Only successful downloads are cached; the key is null only for an empty URL.
                if (result != null) {
                    String key = GaeaGameImageUtil.getInstance().getImageName(url);
                    if(key!=null) {
                        // 设置内存缓存和本地缓存
                        mMemoryCacheUtils.addBitmapToMemoryCache(key, result);
                        GaeaGameImageLocalCacheUtil.setBitmapToLocal(key, result);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    // 读取网络图片
    private Bitmap downLoadBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            URL mURL = new URL(url);
            // 利用HttpURLConnection对象,我们可以从网络中获取网页数据.
            conn = (HttpURLConnection) mURL.openConnection();
            // 设置连接和读取超时时间为50秒
            conn.setConnectTimeout(50 * 1000);
            conn.setReadTimeout(50 * 1000);
            // 设置请求方式为get
            conn.setRequestMethod("GET");

            // 判断请求Url是否成功
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            Bitmap bitmap = null;
            // With inSampleSize 2 a 400x300 image decodes as 200x150, a quarter of the pixels, and
            // ARGB_4444 stores each at 2 bytes, so it takes 60,000 bytes.
            BitmapFactory.Options options = new BitmapFactory.Options();

            //采样率，
            options.inSampleSize = 2;// 1表示不缩放，值越大，图像越小
            //摘要：
            //     用给定的配置创建位图时的最佳选择（如果指定）。 如果指定了此配置，系统会对此位图的像素进行解码。 如果传递为空，则将为此位图选择自适应配置。
            options.inPreferredConfig = Bitmap.Config.ARGB_4444 ;// 默认是Bitmap.Config.ARGB_8888

            // decodeStream returns null when the body is not a decodable image, and that null
            // reaches the callback.
            bitmap = BitmapFactory.decodeStream(conn.getInputStream(), null, options);
            return bitmap;
        } catch (IOException e)
        {
            // An I/O failure is printed and falls through to the final return null.
            e.printStackTrace();
        } finally
        {
            // 将链接关闭
            if (conn != null){
                // Runs on every path, including the early return for a non-200 status.
                conn.disconnect();
            }
        }

        return null;

    }
}
