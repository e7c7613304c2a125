/*
 * Reads device values fresh on every call; deviceID needs CNSDK to hold an application context.
 */
package milavan.util;

import android.os.Build;
import android.provider.Settings;

import milavan.cpsdk.CNSDK;

/**
 * The device's id and system version, as sent to the order platform.
 */
public class Environment {

    public static String deviceID() {
        return Settings.Secure.getString(CNSDK.instance().getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String version() {
        // The release string, such as "8.1.0", not the API level.
        return Build.VERSION.RELEASE;
    }
}
