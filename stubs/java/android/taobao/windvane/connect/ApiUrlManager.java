/*
 * Stand-in for the WindVane SDK's ApiUrlManager (not served by any registry): no config server
 * here.
 */
package android.taobao.windvane.connect;

public class ApiUrlManager {
    public static String getConfigUrl(String file, String version) {
        return null;
    }
}
