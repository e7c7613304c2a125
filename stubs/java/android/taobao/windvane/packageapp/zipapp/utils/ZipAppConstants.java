/*
 * Stand-in for the WindVane SDK's ZipAppConstants (not served by any registry): an offline
 * package's states and update types.
 */
package android.taobao.windvane.packageapp.zipapp.utils;

public class ZipAppConstants {
    public static final int UNINSTALLED = 0;
    public static final int NEWEST = 1;
    public static final int FORCE_ONLINE = 2;
    public static final int FORCE_UPDATE = 3;
}
