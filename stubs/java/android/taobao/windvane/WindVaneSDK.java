/*
 * Stand-in for the WindVane SDK's WindVaneSDK (not served by any registry): no URL cache is set
 * up here.
 */
package android.taobao.windvane;

import android.content.Context;

public class WindVaneSDK {
    public static void initURLCache(Context context, String cacheDir, int cacheType) {
    }
}
