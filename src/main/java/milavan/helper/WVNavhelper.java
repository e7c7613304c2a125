/*
 * Opens WVWebviewActivity for a URL. It passes the URL under the WindVane fragment's URL key and
 * sets the intent data to a fixed custom-scheme URI.
 */
package milavan.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.taobao.windvane.fragment.WVWebViewFragment;

import milavan.cpsdk.WVWebviewActivity;

/**
 * 封装页面跳转
 */
public class WVNavhelper {
    public static void gotoWVWebView(Context cxt, String url){
            Bundle bundle = new Bundle();
            bundle.putString(WVWebViewFragment.URL, url);
            Intent in = new Intent();
            in.setClass(cxt, WVWebviewActivity.class);
            in.putExtras(bundle);
            in.setData(Uri.parse("cp://webview"));
            // No new-task flag is added, so cxt should be an Activity.
            cxt.startActivity(in);
    }


    public static void gotoWVWebView(Context cxt, String url, String title){
        Bundle bundle = new Bundle();
        bundle.putString(WVWebViewFragment.URL, url);
        // Builds the same intent as the two-argument form, plus a title extra for the page.
        bundle.putString("title", title);
        Intent in = new Intent();
        in.setClass(cxt, WVWebviewActivity.class);
        in.putExtras(bundle);
        in.setData(Uri.parse("cp://webview"));
        cxt.startActivity(in);
    }
}
