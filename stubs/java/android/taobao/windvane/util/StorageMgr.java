/*
 * Stand-in for the WindVane SDK's StorageMgr (not served by any registry): whether external
 * storage is mounted.
 */
package android.taobao.windvane.util;

import android.os.Environment;

public class StorageMgr {
    public static boolean checkSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
