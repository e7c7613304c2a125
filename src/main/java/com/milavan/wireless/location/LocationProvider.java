package com.milavan.wireless.location;

import android.content.Context;

/**
 * Base for location back ends. Subclasses set mContext and store the callback on activate.
 */
abstract class LocationProvider {
    protected LocationCallback mCallBack; // 定位的回调
    protected Context mContext;

    /**
     * Activate the location listener
     *
     * @param cb
     *            The LocationListener callback i.e. Locate LocateCallback object
     * @param timeout
     *            Locate timeout
     */
    public abstract void activate(LocationCallback cb, long timeout);

    /**
     * Stops delivering updates; the provider may be activated again afterwards.
     */
    public abstract void deactivate();

    /**
     * Releases the provider for good and must also deactivate it.
     */
    public abstract void destroy();
}
