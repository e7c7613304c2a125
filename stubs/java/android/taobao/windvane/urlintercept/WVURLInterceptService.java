/*
 * Stand-in for the WindVane SDK's WVURLInterceptService (not served by any registry): it holds
 * the one handler that WVWebViewClient asks about each URL before it is loaded.
 */
package android.taobao.windvane.urlintercept;

public class WVURLInterceptService {
    private static WVURLIntercepterHandler handler;

    public static void registerWVURLInterceptHandler(WVURLIntercepterHandler interceptHandler) {
        handler = interceptHandler;
    }

    public static WVURLIntercepterHandler getWVURLInterceptHandler() {
        return handler;
    }
}
