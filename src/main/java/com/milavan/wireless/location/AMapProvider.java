/*
 * Adapts the AMap location library to LocationProvider. activate registers a listener that asks
 * for updates every 2000 ms. Each update becomes either a CNGeoLocation2D success or a LocateFail
 * failure on the stored callback, and onLocFinish always follows. The callback field is inherited,
 * so activate must run before any update is handled. deactivate detaches the listener, and destroy
 * also releases the proxy.
 */
package com.milavan.wireless.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

class AMapProvider extends LocationProvider {

    private LocationManagerProxy mAMapManager; // 高德地图
    private AMapLocationListener mAMapListener; // 高德监听器

    private static final float DEFAULT_LOCATE_ACCURACY = 10.0F; // 判定定位精度
    private static final long DEFAULT_LOCATE_RATE = 2000L; // 主动定位时间间隔

    public AMapProvider(Context context) {
        this.mContext = context;
        // 初始化高德类
        mAMapManager = LocationManagerProxy.getInstance(mContext);
    }

    /**
     * A null callback returns without requesting any updates. Each call builds and stores a new
     * listener, so deactivate removes only the most recent registration.
     */
    public void activate(LocationCallback callback, long cacheTime) {
        if (callback == null) {
            return;
        }
        this.mCallBack = callback;
        // 初始化高德回调
        mAMapListener = new AMapLocationListenerImpl();
        // 初始化定位器
        mAMapManager.requestLocationData("lbs",
                DEFAULT_LOCATE_RATE, DEFAULT_LOCATE_ACCURACY, mAMapListener);
    }

    public void deactivate() {
        if (mAMapListener != null) {
            mAMapManager.removeUpdates(mAMapListener);
        }
    }

    /**
     * Removes the listener first, then releases the proxy obtained in the constructor.
     */
    public void destroy() {
        deactivate();
        mAMapManager.destroy();
    }

    private class AMapLocationListenerImpl implements AMapLocationListener {
        /**
         * Plain android.location updates are ignored; only AMapLocation updates are reported.
         */
        public void onLocationChanged(Location location) {
        }

        /**
         * Success needs a non-null location and an AMap error code of 0; anything else is reported
         * as LocateFail. onLocFinish runs in both cases, and CNLocationManager then deactivates
         * this provider, so a request ends after its first update.
         */
        public void onLocationChanged(AMapLocation location) {
            if (location != null
                    && location.getAMapException().getErrorCode() == 0) {
                CNGeoLocation2D fix = new CNGeoLocation2D(location
                        .getLongitude(), location.getLatitude());
                fix.accuracy = location.getAccuracy();
                mCallBack.onLocSuccess(fix);
            } else {
                mCallBack.onLocFail(CNLocateError.LocateFail);
            }
            mCallBack.onLocFinish();
        }

        public void onProviderDisabled(String arg0) {

        }

        public void onProviderEnabled(String arg0) {

        }

        public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

        }
    }
}
