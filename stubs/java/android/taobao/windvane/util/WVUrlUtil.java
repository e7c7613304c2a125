/*
 * Stand-in for the WindVane SDK's WVUrlUtil (not served by any registry): tells pages and images
 * by their path's extension.
 */
package android.taobao.windvane.util;

public class WVUrlUtil {
    private static String path(String url) {
        String path = url == null ? "" : url.toLowerCase();
        int query = path.indexOf('?');
        return query < 0 ? path : path.substring(0, query);
    }

    public static boolean isHtml(String url) {
        return path(url).endsWith(".html") || path(url).endsWith(".htm");
    }

    public static boolean isImg(String url) {
        return path(url).matches(".*\\.(png|jpe?g|gif|webp)$");
    }
}
