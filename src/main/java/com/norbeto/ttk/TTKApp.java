/*
 * Application subclass that exposes its context statically and lazily builds the shared Model. At
 * startup it initializes CNSDK and the crash handler. It also keeps a wasInBackground flag driven
 * by a one-shot timer. getAppContext and getModel depend on onCreate having run first.
 */
package com.norbeto.ttk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import milavan.cpsdk.CNSDK;

import com.norbeto.ttk.manager.CrashHandler;
import com.norbeto.ttk.model.Model;
import com.norbeto.ttk.model.TTKException;

import java.util.Timer;
import java.util.TimerTask;

public class TTKApp extends Application {

	private final static String TAG = "TTKApp";
    private static Context context;
    private static Model model;
    
    private String picName;
    
    public void setPicName(String picName) {
		this.picName = picName;
	}
    
    public String getPicName() {
		return picName;
	}
    
    private boolean initGuoG = false;
    public void setInitGuoG(boolean initGuoG) {
		this.initGuoG = initGuoG;
	}
    
    public boolean isInitGuoG() {
		return initGuoG;
	}

    public static Context getAppContext() {
        return context;
    }

    /**
     * If the Model constructor throws TTKException, the error is logged and null is returned;
     * model stays null, so the next call tries again.
     */
    public static synchronized Model getModel() {
        if (null == model) {
            try {
                model = new Model(context);
            } catch (TTKException e) {
                Log.e(TAG, "Failed to init App", e);
            }
        }
        return model;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = this.getApplicationContext();
        
        CNSDK.instance().init(context, "YOUR_APP_KEY", "YOUR_APP_SECRET");
        CrashHandler.getInstance().init(this);
    }
    
    private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;
    private Timer mActivityTransitionTimer;
    private TimerTask mActivityTransitionTimerTask;
    public boolean wasInBackground;

    /**
     * If stopActivityTransitionTimer is not called within 2000 ms, the task sets wasInBackground
     * to true on the Timer's own thread.
     */
    public void startActivityTransitionTimer() {
        this.mActivityTransitionTimer = new Timer();
        this.mActivityTransitionTimerTask = new TimerTask() {
            public void run() {
            	TTKApp.this.wasInBackground = true;
            }
        };

        this.mActivityTransitionTimer.schedule(mActivityTransitionTimerTask,
                MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    /**
     * Always resets wasInBackground to false, so read the flag before calling this. Example: start
     * at 0 ms and stop at 500 ms cancels the task, and the flag stays false. Stop at 2500 ms finds
     * the flag true, then clears it.
     */
    public void stopActivityTransitionTimer() {
        if (this.mActivityTransitionTimerTask != null) {
            this.mActivityTransitionTimerTask.cancel();
        }

        if (this.mActivityTransitionTimer != null) {
            this.mActivityTransitionTimer.cancel();
        }

        this.wasInBackground = false;
    }

}
