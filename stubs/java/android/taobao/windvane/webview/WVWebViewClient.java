/*
 * Stand-in for the WindVane SDK's WVWebViewClient (not served by any registry): before a URL is
 * loaded it asks the handler registered with WVURLInterceptService, and on each finished page it
 * adds the page's half of the JS bridge.
 */
package android.taobao.windvane.webview;

import android.content.Context;
import android.taobao.windvane.jsbridge.WVJsBridge;
import android.taobao.windvane.urlintercept.WVURLInterceptService;
import android.taobao.windvane.urlintercept.WVURLIntercepterHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WVWebViewClient extends WebViewClient {
    protected final Context mContext;

    public WVWebViewClient(Context context) {
        mContext = context;
    }

    /** True when the registered handler took the URL, so the page does not load it. */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        WVURLIntercepterHandler handler = WVURLInterceptService.getWVURLInterceptHandler();
        return handler != null && handler.doURLIntercept(mContext, view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        view.evaluateJavascript(WVJsBridge.PAGE_SIDE, null);
    }
}
