/*
 * Stand-in for the WindVane SDK's ZipAppUtils (not served by any registry): no offline packages
 * here.
 */
package android.taobao.windvane.packageapp.zipapp.utils;

public class ZipAppUtils {
    public static String getLocPathByUrl(String url) {
        return null;
    }
}
