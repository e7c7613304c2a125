/*
 * Stand-in for the AMap location SDK (not served by a registry): a fix is handed on as an
 * AMapLocation.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
