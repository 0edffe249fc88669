/*
 * Keeps recently used bitmaps in memory, keyed by string and bounded by total size in kilobytes.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存（最大内存的 1/8）
 */
public class GaeaGameImageLruCacheUtils {

    private final LruCache<String, Bitmap> cache;

    public GaeaGameImageLruCacheUtils() {
        // The budget in KB is an eighth of the heap limit. For example, a 256 MB max heap gives
        // 262144 KB / 8 = 32768 KB.
        int kb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(kb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Cost is measured in KB to match the budget unit. It is at least 1, so very small
                // bitmaps still count toward the limit.
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // An entry already cached under the key is kept, not replaced.
        if (key != null && bitmap != null && cache.get(key) == null) {
            cache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return key == null ? null : cache.get(key);
    }

    public void clearCache() {
        cache.evictAll();
    }
}
