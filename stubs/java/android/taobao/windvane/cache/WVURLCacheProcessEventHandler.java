/*
 * Stand-in for the WindVane SDK's WVURLCacheProcessEventHandler (not served by any registry):
 * hears the URL cache's work.
 */
package android.taobao.windvane.cache;

public interface WVURLCacheProcessEventHandler {
}
