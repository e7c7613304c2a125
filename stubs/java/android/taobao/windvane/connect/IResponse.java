/*
 * Stand-in for the WindVane SDK's IResponse (not served by any registry): a response of the
 * network proxy.
 */
package android.taobao.windvane.connect;

import android.taobao.windvane.monitor.WVPerformanceMonitorInterface;

import java.util.HashMap;
import java.util.Map;

public class IResponse {
    public WVPerformanceMonitorInterface.NetStat mNetstat;
    private final Map<String, String> headers = new HashMap<String, String>();
    private int statusCode;
    private byte[] data;

    public int getStatusCode() {
        return statusCode;
    }

    public Map<String, String> getHeadersMap() {
        return headers;
    }

    public byte[] getData() {
        return data;
    }
}
