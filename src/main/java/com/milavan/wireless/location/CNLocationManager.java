/*
 * Process-wide entry point for one-shot location requests. locating creates a token and a new
 * AMapProvider for each request and records the pair in a Hashtable. It then activates the
 * provider with a callback that posts success or failure to the caller's listener on the main
 * looper. When the provider reports finish, the callback deactivates it and drops the token, which
 * makes isLocateFinished return true. cancelLocating does the same earlier, without notifying the
 * listener.
 */
package com.milavan.wireless.location;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;
import java.util.Map;

public class CNLocationManager {

	private static CNLocationManager mInstance;
	private Application mAppContext;
	private Handler mMainHandler;

	private static final long DEFAULT_TIMEOUT = 5000;

	private Map<CNLocateToken, LocationProvider> mLocationTasks;

	/**
	 * The Application argument is used only when no instance exists yet; later calls return the
	 * existing manager whatever they pass.
	 */
	public static synchronized CNLocationManager getInstance(Application context) {
		if (mInstance == null) {
			mInstance = new CNLocationManager(context);
		}

		return mInstance;
	}

	private CNLocationManager(Application appContext) {
		this.mMainHandler = new Handler(Looper.getMainLooper());
		this.mLocationTasks = new Hashtable<CNLocateToken, LocationProvider>(5);
		this.mAppContext = appContext;
	}

	public CNLocateToken startLocating() {
		return locating(null, DEFAULT_TIMEOUT);
	}

	public CNLocateToken startLocating(CNLocationListener listener) {
		return startLocating(listener, DEFAULT_TIMEOUT, true);
	}

	public CNLocateToken startLocating(CNLocationListener listener,
			long timeout, boolean allowCacheLocation) {
		return locating(listener, timeout);
	}

	/**
	 * A null token throws NullPointerException, because Hashtable rejects null keys.
	 */
	public void cancelLocating(CNLocateToken token) {
		if (mLocationTasks.containsKey(token)) {
			LocationProvider usedLocationProvider = mLocationTasks.get(token);
			usedLocationProvider.deactivate();
			mLocationTasks.remove(token);
		}
	}

	public boolean isLocateFinished(CNLocateToken token) {
		return !mLocationTasks.containsKey(token);
	}

	/**
	 * Clearing mInstance lets the next getInstance build a fresh manager. A Throwable from any
	 * step ends the method silently, before the later steps run.
	 */
	public void destroy() {
		try {
			if (mLocationTasks.size() != 0) {
				for (LocationProvider lp : mLocationTasks.values()) {
					lp.destroy();
				}
				mLocationTasks.clear();
			}
			mAppContext = null;
			mInstance = null;
		} catch (Throwable ex) {

		}
	}

	private CNLocateToken locating(final CNLocationListener listener,
			long timeout) {
		final CNLocateToken locateToken = new CNLocateToken();
		final LocationProvider locationProvider = new AMapProvider(mAppContext);
		// The token is registered before activate, so it already counts as unfinished if the
		// provider reports at once.
		mLocationTasks.put(locateToken, locationProvider);
		locationProvider.activate(new LocationCallback() {

			@Override
			public void onLocSuccess(final CNGeoLocation2D location) {
				if (listener != null) {
					mMainHandler.post(new Runnable() {
						public void run() {
							listener.onLocateSuccess(location);
						}
					});
				}
			}

			@Override
			public void onLocStart() {
			}

			@Override
			public void onLocFinish() {
				locationProvider.deactivate();
				mLocationTasks.remove(locateToken);
			}

			@Override
			public void onLocFail(final CNLocateError errorCode) {
				if (listener != null) {
					mMainHandler.post(new Runnable() {
						public void run() {
							listener.onLocateFail(errorCode);
						}
					});
				}
			}

			@Override
			public void onLocCancel() {
			}
		}, timeout);
		return locateToken;
	}
}
