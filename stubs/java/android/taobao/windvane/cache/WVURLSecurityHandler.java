/*
 * Stand-in for the WindVane SDK's WVURLSecurityHandler (not served by any registry): checks
 * cached URLs.
 */
package android.taobao.windvane.cache;

public interface WVURLSecurityHandler {
}
