/*
 * No-op CNLocationListener, so callers can subclass it and override only the callbacks they need.
 */
package com.milavan.wireless.location;

public class CNSimpleLocationListener implements CNLocationListener {
	@Override
	public void onLocateSuccess(CNGeoLocation2D location) {
	}

	@Override
	public void onLocateFail(CNLocateError errorCode) {
	}

	@Override
	public void onLocateCancel() {
	}
}
