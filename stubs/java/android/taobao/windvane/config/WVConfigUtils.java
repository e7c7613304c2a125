/*
 * Stand-in for the WindVane SDK's WVConfigUtils (not served by any registry): no config is ever
 * due for an update here.
 */
package android.taobao.windvane.config;

public class WVConfigUtils {
    public static boolean isNeedUpdate(boolean isBoot, String spName, String keyPrefix) {
        return false;
    }
}
