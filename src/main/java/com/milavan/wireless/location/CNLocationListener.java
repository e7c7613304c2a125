/*
 * Public per-request callbacks; CNLocationManager delivers success and failure on the main thread.
 */
package com.milavan.wireless.location;

public interface CNLocationListener {
	abstract void onLocateSuccess(CNGeoLocation2D location);
	abstract void onLocateFail(CNLocateError errorCode);
	abstract void onLocateCancel();
}
