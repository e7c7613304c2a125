/*
 * Stand-in for the WindVane SDK's WVURLCacheInterface (not served by any registry): a URL cache.
 */
package android.taobao.windvane.cache;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.util.Map;

public interface WVURLCacheInterface {
    boolean isCacheEnabled(String url);

    boolean isOpenURLCache();

    void updateCacheRule();

    WebResourceResponse getCache(WebView view, String url, String refer);

    Map<String, WVURLCaCheRuleData> getCacheRule();

    boolean isNeedupdateCacheRule(boolean isBoot);
}
