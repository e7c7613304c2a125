/*
 * Stand-in for the AMap location SDK's LocationManagerProxy: a small working replacement that
 * hands on to android.location.LocationManager. "lbs" (AMap's network location) is the network
 * provider; any other name is a LocationManager provider. Fixes arrive on the main looper; a
 * provider that is off or a missing permission arrives there too, as a fix with an error code.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.core.AMapLocException;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, LocationListener> listeners =
            new HashMap<AMapLocationListener, LocationListener>();

    private LocationManagerProxy(Context context) {
        locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    /** A proxy of its own for each caller, so destroy ends only that caller's updates. */
    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public synchronized void requestLocationData(String provider, long minTime, float minDistance,
                                                 final AMapLocationListener listener) {
        final String name = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
        LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new AMapLocation(location));
            }

            @Override
            public void onProviderDisabled(String p) {
                listener.onProviderDisabled(p);
            }

            @Override
            public void onProviderEnabled(String p) {
                listener.onProviderEnabled(p);
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
                listener.onStatusChanged(p, status, extras);
            }
        };
        try {
            if (!locationManager.isProviderEnabled(name)) {
                fail(name, listener);
                return;
            }
            // minTime goes to LocationManager as given, so the AMap SDK's -1 for a single fix is
            // not turned into a one-shot request here.
            locationManager.requestLocationUpdates(name, minTime, minDistance, forward, Looper.getMainLooper());
            listeners.put(listener, forward);
        } catch (RuntimeException e) { // no permission, or no such provider
            fail(name, listener);
        }
    }

    private void fail(final String provider, final AMapLocationListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(new AMapLocation(provider, AMapLocException.ERROR_CODE_FAILURE_LOCATION));
            }
        });
    }

    public synchronized void removeUpdates(AMapLocationListener listener) {
        LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            locationManager.removeUpdates(forward);
        }
    }

    public synchronized void destroy() {
        for (LocationListener forward : listeners.values()) {
            locationManager.removeUpdates(forward);
        }
        listeners.clear();
    }
}
