/*
 * Stand-in for the WindVane SDK's WVWebView (not served by any registry): a WebView with
 * JavaScript on and the JS bridge (WVJsBridge) that hands a page's calls to the registered
 * plugins.
 */
package android.taobao.windvane.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.taobao.windvane.jsbridge.WVJsBridge;
import android.webkit.WebView;

public class WVWebView extends WebView {
    private final WVUIModel uiModel = new WVUIModel(this);
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 402) { // the page failed to load
                uiModel.loadErrorPage();
            }
        }
    };

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WVWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new WVJsBridge(this), WVJsBridge.NAME);
    }

    public Handler getWVHandler() {
        return handler;
    }

    public WVUIModel getWvUIModel() {
        return uiModel;
    }
}
