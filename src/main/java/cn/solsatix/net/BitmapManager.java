/*
 * Builds one ImageLoader for the whole process on RequestManager's request queue and backs it with
 * an LruCache of bitmaps keyed by URL, so every getImageLoader caller shares both the queue and
 * the cache; only the application context is kept.
 */
package cn.solsatix.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * One ImageLoader on RequestManager's queue, with an in-memory cache of bitmaps.
 */
public class BitmapManager {
    private static BitmapManager sInstance;
    private final ImageLoader mImageLoader;

    public static synchronized BitmapManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BitmapManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private BitmapManager(Context context) {
        // A quarter of the memory this process may use, counted in kilobytes.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 4);
        // The limit and sizeOf use one unit, kilobytes. With a 64 MB heap limit the budget is
        // 67108864 / 1024 / 4 = 16384 KB, and a 100 by 100 ARGB_8888 bitmap (40000 bytes) counts
        // as 39 KB, so about 420 of them fit before the least recently used are evicted.
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
        // The ImageCache adapter passes lookups and stores straight through to the LruCache.
        mImageLoader = new ImageLoader(RequestManager.getInstance(context).getRequestQueue(),
                new ImageLoader.ImageCache() {
                    @Override
                    public Bitmap getBitmap(String url) {
                        return cache.get(url);
                    }

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        cache.put(url, bitmap);
                    }
                });
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
