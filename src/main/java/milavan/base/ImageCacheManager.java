/*
 * Gives the module one Volley ImageLoader, created on first use. It runs on CNSDK's request queue
 * and keeps decoded bitmaps in a memory LRU cache keyed by URL. CNSDK.init must run before the
 * first getInstance, because the loader takes the request queue at construction.
 */
package milavan.base;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import milavan.cpsdk.CNSDK;

import com.android.volley.toolbox.ImageLoader;

/**
 * The module's image loader: Volley's, on the module's request queue, with the last pictures kept
 * in memory.
 */
public class ImageCacheManager {
    private static ImageCacheManager instance;
    private final ImageLoader imageLoader;

    private ImageCacheManager() {
        // The 4 MiB limit is counted in bytes because sizeOf returns each bitmap's byte count. A
        // 1000×1000 ARGB_8888 bitmap takes 4,000,000 bytes, so it nearly fills the cache alone,
        // and older entries are evicted first.
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        imageLoader = new ImageLoader(CNSDK.instance().requestQueue(), new ImageLoader.ImageCache() {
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

    /**
     * Synchronized, so threads racing on the first call still get a single instance.
     */
    public static synchronized ImageCacheManager getInstance() {
        if (instance == null) {
            instance = new ImageCacheManager();
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
