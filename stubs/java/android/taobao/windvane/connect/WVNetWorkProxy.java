/*
 * Stand-in for the WindVane SDK's WVNetWorkProxy (not served by any registry): no network proxy
 * here.
 */
package android.taobao.windvane.connect;

import android.content.Context;

import java.util.Map;

public class WVNetWorkProxy {
    private static final WVNetWorkProxy instance = new WVNetWorkProxy();

    /** A network proxy's calls. */
    public interface Proxy {
        boolean isSupportSpdy(Context context, String url);

        IResponse getWebResourceResponse(Context context, String url, Map<String, String> headers, boolean sync,
                                         boolean post, int type);

        void resetStat(String url);
    }

    public static WVNetWorkProxy getInstance() {
        return instance;
    }

    public Proxy getNetWorkProxy() {
        return null;
    }
}
