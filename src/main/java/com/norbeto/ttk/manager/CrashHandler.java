/*
 * A single shared instance is installed by init as the process-wide handler. On a crash it logs
 * the thread name and stack, then passes the crash to whichever handler was the default before
 * init.
 */
package com.norbeto.ttk.manager;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception before the default handler ends the app.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Skips when already installed, so a second init doesn't record this handler as its own
        // predecessor.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "Uncaught exception in " + thread.getName(), ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
