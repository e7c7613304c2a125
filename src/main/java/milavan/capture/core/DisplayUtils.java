/*
 * Static helpers that read screen size and orientation from the resources' DisplayMetrics, and the
 * status bar height from the platform's dimension resource.
 */
package milavan.capture.core;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * The screen's size, orientation and status bar.
 */
public class DisplayUtils {

    public static Point getScreenResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // These are the metrics of the resources, which can leave out areas such as a navigation
        // bar.
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getScreenOrientation(Context context) {
        Point size = getScreenResolution(context);
        // Orientation is decided by size alone, and a square screen counts as landscape.
        return size.x < size.y ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The status bar's height in pixels, 0 when the system names none. */
    public static int getBarHeight(Context context) {
        // getIdentifier returns 0 when no such resource exists, which is why a 0 height is
        // returned in that case.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
