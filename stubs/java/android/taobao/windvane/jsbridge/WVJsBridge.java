/*
 * Stand-in for the WindVane SDK's JS bridge (not served by any registry): the object a page
 * reaches as window.__windvane__. call(plugin, action, params, callbackId) runs the plugin's
 * action on the main thread with a WVCallBackContext that answers the page. PAGE_SIDE is the
 * page's half: window.WindVane.call(plugin, action, params, onSuccess, onFailure).
 */
package android.taobao.windvane.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.taobao.windvane.webview.WVWebView;
import android.webkit.JavascriptInterface;

public class WVJsBridge {
    public static final String NAME = "__windvane__";
    public static final String PAGE_SIDE = "window.WindVane=window.WindVane||{id:0,calls:{},"
            + "call:function(o,m,p,s,f){var i=++this.id;this.calls[i]=[s,f];"
            + "__windvane__.call(o,m,JSON.stringify(p||{}),''+i);},"
            + "answer:function(i,k,d){var c=this.calls[i];delete this.calls[i];if(c&&c[k])c[k](d);},"
            + "onSuccess:function(i,d){this.answer(i,0,d);},onFailure:function(i,d){this.answer(i,1,d);},"
            + "fireEvent:function(n,d){document.dispatchEvent(new CustomEvent(n,{detail:d}));}};";

    private final WVWebView webView;
    private final Handler main = new Handler(Looper.getMainLooper());

    public WVJsBridge(WVWebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void call(final String plugin, final String action, final String params, final String callbackId) {
        main.post(new Runnable() {
            @Override
            public void run() {
                WVCallBackContext callback = new WVCallBackContext(webView, callbackId);
                WVApiPlugin target = WVPluginManager.createPlugin(plugin);
                if (target == null || !target.execute(action, params, callback)) {
                    WVResult result = new WVResult();
                    result.setResult("HY_NO_HANDLER");
                    callback.error(result);
                }
            }
        });
    }
}
