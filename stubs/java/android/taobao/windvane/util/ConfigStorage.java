/*
 * Stand-in for the WindVane SDK's ConfigStorage (not served by any registry): values kept in the
 * named preferences of GlobalConfig.context.
 */
package android.taobao.windvane.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.taobao.windvane.config.GlobalConfig;

public class ConfigStorage {
    private static SharedPreferences preferences(String name) {
        return GlobalConfig.context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void putLongVal(String name, String key, long value) {
        preferences(name).edit().putLong(key, value).apply();
    }

    public static void putStringVal(String name, String key, String value) {
        preferences(name).edit().putString(key, value).apply();
    }

    public static String getStringVal(String name, String key) {
        return preferences(name).getString(key, null);
    }
}
