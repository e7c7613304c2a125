/*
 * Stand-in for the WindVane SDK's TaoLog (not served by any registry): android.util.Log, always
 * on.
 */
package android.taobao.windvane.util;

import android.util.Log;

public class TaoLog {
    public static boolean getLogStatus() {
        return true;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
