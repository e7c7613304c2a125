/*
 * Finishes the given activity after 5 minutes with no reported activity. A single Runnable on a
 * main-looper Handler is cancelled and posted again on every onActivity, so only one countdown is
 * ever pending. onPause and shutdown cancel it, and onResume starts a full 5 minutes again.
 */
package milavan.capture;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scanner after five minutes without activity, so the camera is not left on.
 */
public class InactivityTimer {
    /**
     * 5 × 60 × 1000 = 300,000 ms.
     */
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    /**
     * Bound to the main looper, so finish() runs on the UI thread whichever thread calls
     * onActivity.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            activity.finish();
        }
    };

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        // The countdown starts as soon as the timer is built.
        onActivity();
    }

    /** Something happened: the five minutes start again. */
    public void onActivity() {
        // Cancelling first keeps a single pending finish, so each call restarts the full delay
        // instead of adding a second one.
        handler.removeCallbacks(finish);
        handler.postDelayed(finish, INACTIVITY_DELAY_MS);
    }

    public void onResume() {
        onActivity();
    }

    public void onPause() {
        handler.removeCallbacks(finish);
    }

    public void shutdown() {
        handler.removeCallbacks(finish);
    }
}
