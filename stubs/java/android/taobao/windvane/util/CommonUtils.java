/*
 * Stand-in for the WindVane SDK's CommonUtils (not served by any registry): a MIME type test; no
 * phone is taken for a low-end one.
 */
package android.taobao.windvane.util;

public class CommonUtils {
    public static boolean isHtml(String mimeType) {
        return mimeType != null && mimeType.toLowerCase().startsWith("text/html");
    }

    public static boolean isLowendPhone() {
        return false;
    }
}
