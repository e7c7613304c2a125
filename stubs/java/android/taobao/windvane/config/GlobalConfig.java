/*
 * Stand-in for the WindVane SDK's GlobalConfig (not served by any registry): the application
 * context, set by whoever starts the SDK.
 */
package android.taobao.windvane.config;

import android.content.Context;

public class GlobalConfig {
    public static Context context;
}
