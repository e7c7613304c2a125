/*
 * Lets a module page close, open, reload signed in or dial by loading a special address, so the
 * page needs no native code of its own. The WebView client passes each address to doURLIntercept.
 * A true return means the load was consumed, and false lets the WebView load it normally. The view
 * given to the constructor is used only when the calling context is not itself an IWVWebviewView.
 */
package milavan.cpsdk;

import android.content.Context;
import android.net.Uri;
import android.taobao.windvane.urlintercept.WVURLIntercepterHandler;
import android.webkit.WebView;

import milavan.util.Constants;

/**
 * Turns the addresses a module page loads for the web screen's own actions into its calls; any
 * other address loads as usual. Each is a page of the module's H5 hosts (Constants.H5_HOST_*),
 * http or https:
 * <ul>
 * <li>/webview/close: finishPage(), the screen closes;</li>
 * <li>/webview/open?url=&lt;address&gt;&amp;title=&lt;title&gt;: gotoUrlPage(title, url), the
 * address opens as a new page;</li>
 * <li>/webview/loginsuccess: loginSuccess(), the page's first address loads again, signed in;</li>
 * <li>/webview/dial?phone=&lt;number&gt;[&amp;sms=true]: showDialogDial(phone, sms), the number is
 * called, or with sms=true the courier picks calling or texting it.</li>
 * </ul>
 * Each acts on the page that asked (the screen WVWebViewClient hands in as the context), else on
 * the page the handler was made with.
 */
public class WVURLIntercepterHandlerImp implements WVURLIntercepterHandler {
    /**
     * Fallback target, used whenever the context passed in is not an IWVWebviewView.
     */
    private final IWVWebviewView view;

    public WVURLIntercepterHandlerImp(IWVWebviewView view) {
        this.view = view;
    }

    @Override
    public boolean doURLIntercept(Context context, WebView webView, String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // The host is checked first, so any other host returns false and loads untouched. An
        // address with no host also returns false, because getHost gives null.
        if (!Constants.H5_HOST_ONLINE.equals(host) && !Constants.H5_HOST_PRERELEASE.equals(host)
                && !Constants.H5_HOST_DAILY.equals(host)) {
            return false;
        }
        String path = uri.getPath();
        IWVWebviewView page = context instanceof IWVWebviewView ? (IWVWebviewView) context : view;
        if ("/webview/close".equals(path)) {
            page.finishPage();
        } else if ("/webview/open".equals(path)) {
            page.gotoUrlPage(uri.getQueryParameter("title"), uri.getQueryParameter("url"));
        } else if ("/webview/loginsuccess".equals(path)) {
            page.loginSuccess();
        } else if ("/webview/dial".equals(path)) {
            // Only the exact lowercase value "true" turns SMS on, so sms=TRUE or a missing
            // parameter gives false. A missing phone reaches the screen as null.
            page.showDialogDial(uri.getQueryParameter("phone"), "true".equals(uri.getQueryParameter("sms")));
        } else {
            // A module host with an unknown path is not consumed; for example, /webview/other
            // loads as an ordinary page.
            return false;
        }
        return true;
    }
}
