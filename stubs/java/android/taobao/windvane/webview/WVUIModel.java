/*
 * Stand-in for the UI model of the WindVane SDK's WVWebView (not served by any registry): it
 * shows a plain error page in its WebView.
 */
package android.taobao.windvane.webview;

public class WVUIModel {
    private final WVWebView webView;

    WVUIModel(WVWebView webView) {
        this.webView = webView;
    }

    public void loadErrorPage() {
        webView.loadDataWithBaseURL(null, "<html><body><p>页面加载失败，请稍后重试</p></body></html>", "text/html",
                "utf-8", null);
    }
}
