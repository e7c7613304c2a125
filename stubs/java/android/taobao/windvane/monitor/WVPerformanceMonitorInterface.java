/*
 * Stand-in for the WindVane SDK's WVPerformanceMonitorInterface (not served by any registry): a
 * page and resource load monitor.
 */
package android.taobao.windvane.monitor;

import java.util.Map;

public interface WVPerformanceMonitorInterface {
    /** A connection's statistics. */
    class NetStat {
    }

    void didResourceStartLoadAtTime(String url, long time);

    void didResourceFinishLoadAtTime(String url, long time);

    void didGetResourceStatusCode(String url, int code, int fromType, Map<String, String> headers, NetStat netStat);

    void didGetPageStatusCode(String url, int code, int fromType, String a, String b, String c,
                              Map<String, String> headers, NetStat netStat);
}
