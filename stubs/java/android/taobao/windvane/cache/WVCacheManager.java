/*
 * Stand-in for the WindVane SDK's WVCacheManager (not served by any registry): no cache here, no
 * file is ever cached.
 */
package android.taobao.windvane.cache;

import android.os.Handler;

public class WVCacheManager {
    private static final WVCacheManager instance = new WVCacheManager();

    public static WVCacheManager getInstance() {
        return instance;
    }

    public WVWrapFileInfo getFromCache(String url) {
        return null;
    }

    public void downloadResource(String url, WVWrapFileInfo info, String refer) {
    }

    public boolean isSDCard() {
        return false;
    }

    public WVWrapFileInfo syncGetFromCache(String url, WVWrapFileInfo info, String refer, Handler handler) {
        return null;
    }
}
