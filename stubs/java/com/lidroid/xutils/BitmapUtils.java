/*
 * Stand-in for the xUtils image loader (not served by a registry): loads a picture from a URL or
 * a file into an ImageView, off the main thread, keeping it in the memory and disk caches it is
 * told to use.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {
    /**
     * Without a sizeOf override, this LruCache holds up to 32 bitmaps whatever their size, whereas
     * the xUtils memory cache is sized in bytes.
     */
    private static final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(32);
    private final File diskCache;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean diskCacheEnabled;
    private boolean memoryCacheEnabled;

    public BitmapUtils(Context context) {
        diskCache = new File(context.getCacheDir(), "xbitmap");
    }

    public void configDiskCacheEnabled(boolean enabled) {
        diskCacheEnabled = enabled;
    }

    public void configMemoryCacheEnabled(boolean enabled) {
        memoryCacheEnabled = enabled;
    }

    public void clearCache() {
        memory.evictAll();
        File[] files = diskCache.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public void display(final ImageView view, final String uri) {
        if (uri == null || uri.isEmpty()) {
            return;
        }
        Bitmap cached = memoryCacheEnabled ? memory.get(uri) : null;
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setTag(uri);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri);
                if (bitmap == null) {
                    return;
                }
                if (memoryCacheEnabled) {
                    memory.put(uri, bitmap);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    private Bitmap load(String uri) {
        if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
            return BitmapFactory.decodeFile(uri.startsWith("file://") ? uri.substring(7) : uri);
        }
        File cached = new File(diskCache, Integer.toHexString(uri.hashCode()));
        if (diskCacheEnabled && cached.exists()) {
            return BitmapFactory.decodeFile(cached.getPath());
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            try {
                InputStream in = connection.getInputStream();
                if (!diskCacheEnabled) {
                    return BitmapFactory.decodeStream(in);
                }
                diskCache.mkdirs();
                FileOutputStream out = new FileOutputStream(cached);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
                return BitmapFactory.decodeFile(cached.getPath());
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
