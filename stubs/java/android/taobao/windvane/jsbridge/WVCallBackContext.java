/*
 * Stand-in for the WindVane SDK's WVCallBackContext (not served by any registry): it answers the
 * page call it was made for through the page's WebView (window.WindVane.onSuccess/onFailure), on
 * the main thread.
 */
package android.taobao.windvane.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.taobao.windvane.webview.WVWebView;

import org.json.JSONObject;

public class WVCallBackContext {
    private final WVWebView webView;
    private final String callbackId;

    public WVCallBackContext(WVWebView webView, String callbackId) {
        this.webView = webView;
        this.callbackId = callbackId;
    }

    public static void fireEvent(WVWebView webView, String event, String data) {
        run(webView, "window.WindVane&&window.WindVane.fireEvent(" + JSONObject.quote(event) + ","
                + JSONObject.quote(data) + ")");
    }

    private static void run(final WVWebView webView, final String script) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }

    private void answer(String kind, String json) {
        run(webView, "window.WindVane&&window.WindVane." + kind + "(" + JSONObject.quote(callbackId) + "," + json + ")");
    }

    public void success() {
        success(new WVResult());
    }

    /** The answer's data, as JSON text. */
    public void success(String json) {
        answer("onSuccess", json == null || json.isEmpty() ? "{}" : json);
    }

    public void success(WVResult result) {
        result.setResult("HY_SUCCESS");
        answer("onSuccess", result.toJsonString());
    }

    public void error(WVResult result) {
        answer("onFailure", result.toJsonString());
    }
}
