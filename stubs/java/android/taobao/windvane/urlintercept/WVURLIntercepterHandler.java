/*
 * Stand-in for the WindVane SDK's WVURLIntercepterHandler (not served by any registry): it takes
 * the URLs a page is about to load that the app handles itself.
 */
package android.taobao.windvane.urlintercept;

import android.content.Context;
import android.webkit.WebView;

public interface WVURLIntercepterHandler {
    /** True when the app took the URL, so the page does not load it. */
    boolean doURLIntercept(Context context, WebView view, String url);
}
