/*
 * Stand-in for the WindVane SDK's WVWebViewFragment (not served by any registry): a fragment that
 * makes a WVWebView, applies the two clients given to it, loads its URL argument and goes back in
 * the page history on back.
 */
package android.taobao.windvane.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.taobao.windvane.webview.WVWebChromeClient;
import android.taobao.windvane.webview.WVWebView;
import android.taobao.windvane.webview.WVWebViewClient;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class WVWebViewFragment extends Fragment {
    public static final String URL = "URL";

    private WVWebView webView;
    private WVWebChromeClient chromeClient;
    private WVWebViewClient webViewClient;

    public WVWebViewFragment() {
    }

    public WVWebViewFragment(Activity activity) {
    }

    public void setWebchormeClient(WVWebChromeClient client) {
        chromeClient = client;
    }

    public void setWebViewClient(WVWebViewClient client) {
        webViewClient = client;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WVWebView(getActivity());
        if (chromeClient != null) {
            webView.setWebChromeClient(chromeClient);
        }
        webView.setWebViewClient(webViewClient != null ? webViewClient : new WVWebViewClient(getActivity()));
        String url = getArguments() == null ? null : getArguments().getString(URL);
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }

    public WebView getWebView() {
        return webView;
    }

    /** Goes back a page if there is one; false when the page history is at its start. */
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }
}
