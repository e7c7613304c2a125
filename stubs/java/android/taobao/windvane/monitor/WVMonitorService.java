/*
 * Stand-in for the WindVane SDK's WVMonitorService (not served by any registry): no performance
 * monitor here.
 */
package android.taobao.windvane.monitor;

public class WVMonitorService {
    public static WVPerformanceMonitorInterface getPerformanceMonitor() {
        return null;
    }
}
