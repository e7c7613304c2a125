/*
 * Stand-in for the WindVane SDK's WVServerConfig (not served by any registry): no server config
 * here, and the URL cache off.
 */
package android.taobao.windvane.config;

public class WVServerConfig {
    public static boolean CACHE = false;

    public static boolean updateGlobalConfig(String content) {
        return false;
    }
}
