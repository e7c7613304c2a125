/*
 * Stand-in for the WindVane SDK's WVWebChromeClient (not served by any registry): a
 * WebChromeClient with the file chooser hook that screens override.
 */
package android.taobao.windvane.webview;

import android.content.Context;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

public class WVWebChromeClient extends WebChromeClient {
    protected final Context mContext;

    public WVWebChromeClient(Context context) {
        mContext = context;
    }

    /** A page's file input; the screen that shows the page picks the file, here none. */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        uploadMsg.onReceiveValue(null);
    }
}
